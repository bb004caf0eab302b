/*
 * Measures two rolling averages of wall-clock milliseconds: how long each start()-to-end() span
 * takes, and the gap from one end() to the next start(). Each average comes from an AverageInfo
 * ring buffer holding the latest averageDataMax samples, and end() counts down mLogInterval calls
 * between log lines. Calls are expected in start, end order, and reset() discards all samples and
 * restarts the countdown.
 */
package net.belrolix.lib;

class MyTimer {
    public String mName = "myTimer";
    protected long mStartTime, mEndTime;
    protected AverageInfo mAverageInfo_StartEnd, mAverageInfo_Interval;
    protected int mLogInterval;
    protected int mLogIntervalCount;
    
    MyTimer(int averageDataMax, int logInterval) {
        reset(averageDataMax, logInterval);
    }
    public void reset(int averageDataMax, int logInterval) {
        mStartTime = mEndTime = 0;
        mAverageInfo_StartEnd = new AverageInfo(averageDataMax);
        mAverageInfo_Interval = new AverageInfo(averageDataMax);
        mLogInterval = logInterval;
        mLogIntervalCount = mLogInterval;
    }
    public void start() {
        long current = System.currentTimeMillis();
        // A zero mEndTime means end() has not run yet, so the first start() records no gap.
        if( mEndTime != 0 ) mAverageInfo_Interval.put(current - mEndTime);
        mStartTime = current;
    }
    public void end() {
        long current = System.currentTimeMillis();
        if( mStartTime != 0 ) mAverageInfo_StartEnd.put(current - mStartTime);
        mEndTime = current;
        // A logInterval of zero or less never reaches the decrement, so nothing is logged; with 3,
        // every third end() logs and rearms the count.
        if( mLogIntervalCount > 0 ) {
            mLogIntervalCount--;
            if( mLogIntervalCount == 0 ) {
                outLog();
                mLogIntervalCount = mLogInterval;
            }
        }
    }
    protected void outLog() {
        Util.Log.i("-timer-",
                mName+": ave["+mLogInterval+"] proc/ "+mAverageInfo_StartEnd.getAverage()+
                " interval/ "+mAverageInfo_Interval.getAverage());
    }
        
    static class AverageInfo {
        protected long[] mTimeArray;
        protected int mTimeArrayDataNum, mTimeArrayNextIndex;
        
        AverageInfo(int dataMax) {
            reset(dataMax);
        }
        public void reset(int dataMax) {
            mTimeArray = new long[dataMax];
            mTimeArrayDataNum = mTimeArrayNextIndex = 0;
        }
        public void put(long time) {
            // Ring buffer write: with dataMax 3 and puts of 10, 20, 30, 40 the array becomes [40,
            // 20, 30], the next index is 1 and the count stays at 3.
            mTimeArray[mTimeArrayNextIndex++] = time;
            mTimeArrayNextIndex %= mTimeArray.length;
            if( mTimeArrayDataNum < mTimeArray.length ) mTimeArrayDataNum++;
        }
        public double getAverage() {
            double ave = 0;
            if( mTimeArrayDataNum != 0 ) {
                // Only the filled slots are averaged, so zero slots past mTimeArrayDataNum are
                // ignored before the buffer wraps; an empty buffer gives 0.
                double ratio = 1.0/mTimeArrayDataNum;
                for( int num=0; num<mTimeArrayDataNum; num++ ) {
                    ave += ratio * mTimeArray[num];
                }
            }
            return ave;
        }
    }
}
