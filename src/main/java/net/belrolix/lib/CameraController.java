/*
 * Holds one Android Camera, opened by setup, which picks the preview size, starts the preview and
 * installs a callback that keeps the newest preview buffer in mFrame. The callback thread and
 * sendToNative share mFrame under the mSignal lock, and sendToNative copies that reference into
 * mPreFrame when it has changed. start, stop and restart act only on a camera that is already
 * open. release stops and frees it, so setup can open it again.
 */
package net.belrolix.lib;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public class CameraController {
	static CameraController instance = null;
	public static CameraController GetCameraController() {
		if (instance == null) {
			instance = new CameraController();
			
		}
		return instance;
	}

    Camera mCamera;
    byte[] mFrame;
    
    Handler mainHandler;
    Handler glHandler;
    
    boolean isStarted=false;
    int mFrameWidth=0,mFrameHeight=0;
    private CameraController(){
    }
    public int getFrameWidth() { return mFrameWidth; }
    public int getFrameHeight() { return mFrameHeight; }
    public void restart(){
    	if( mCamera != null && isStarted) {
    		start();
    	}
    }
    public boolean setup(){
    	try {
    		// Releasing first lets setup be called again: any camera already held is stopped and
    		// freed before Camera.open claims it anew.
    		release();
            mCamera = Camera.open();
            setupCameraParameter();
            // Keep the latest preview frame for the native side.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            
            	
            	public void onPreviewFrame(byte[] data, Camera camera) {
            		synchronized(mSignal) 
            		{
                        mFrame = data;
                    }
    	    	}
            });


        }
    	catch (Throwable t)
    	{
    		Log.e("Belrolix",t.toString());
    		release();
    	}
    	return (mCamera!=null);
    }
    void setupCameraParameter()
    {
    	if (mCamera != null)
    	{
    		Camera.Parameters params = mCamera.getParameters();
        	List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        	double frameSize = 700;
        	{
        		mFrameWidth = -1;
        		mFrameHeight = -1;
        		// Picks the supported size whose height is closest to 700. With heights 480, 720
        		// and 1080 the gaps are 220, 20 and 380, so 720 wins. On a tie the strict
        		// comparison keeps the earlier size, and with an empty list both dimensions stay
        		// -1.
        		double sizeDiff = Double.MAX_VALUE;
        		for (Camera.Size size : sizes) {
        			if (Math.abs(size.height-frameSize)< sizeDiff) {
        				mFrameWidth = size.width;
        				mFrameHeight = size.height;
        				sizeDiff = Math.abs(size.height-frameSize);
        			}
        		}
        	}
    		
    		params.setPreviewSize(this.getFrameWidth(), this.getFrameHeight());
    		mCamera.setParameters(params);     
    		// The preview already starts here, without setting isStarted.
    		mCamera.startPreview();
			
    	}
    }
    public boolean start()
    {
    	
    	boolean res=false;
    	if (mCamera !=null)
    	{

    		mCamera.startPreview();
        	
        	res=true;
        	isStarted = true;
    	}


		return res;
    }
    //Memory management
    public void release(){
    	try {
	    	if (mCamera != null)
	    	{
	        	this.stop();
	    		mCamera.release();
	    		mCamera = null;
	    	}
    	}
		catch (Throwable t)
		{
			Log.e("Belrolix",t.toString());
		}
    }
    public void stop(){
    	try {
	    	if (mCamera != null)
	    	{
	        	
	    		mCamera.stopPreview();
	    	}
    	}
		catch (Throwable t)
		{
			Log.e("Belrolix",t.toString());
		}
    }
    
    
    
    byte[] mPreFrame;
    /**
     * Initialised as part of the instance, so it exists before setup installs the callback that
     * locks on it.
     */
    Object mSignal=new Object();
    
    public void sendToNative(){
			synchronized (mSignal){
				if(mFrame != mPreFrame ){
					mPreFrame=mFrame;
				}
			}	
    }
}
