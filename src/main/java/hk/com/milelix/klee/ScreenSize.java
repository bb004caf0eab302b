/*
 * Process-wide singleton that reads display width, height and density values through an Activity.
 * The first Activity passed to getInstance is kept. Later calls return that same object and ignore
 * their argument, so every reading comes from the first Activity's window and resources.
 */
package hk.com.milelix.klee;

import android.app.Activity;

public class ScreenSize
{
	private static ScreenSize instance;
	private Activity activity;
	private ScreenSize(Activity activity)
	{
		this.activity = activity;
	}
	
	
	/** 取得畫面的寬*/
	public int getScreenWidth()
	{
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	
	/** 取得畫面的高*/
	public int getScreenHeight()
	{
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	
	/** 取得螢幕密度
	120dpi = 0.75
	160dpi = 1 (default)
	240dpi = 1.5
	*/
	public int getDensityDpi()
	{
		return activity.getResources().getDisplayMetrics().densityDpi;
	}
		

	/** 取得螢幕密度
	 x軸的dpi
	*/
public float getXDpi()
{
	return activity.getResources().getDisplayMetrics().xdpi;
}
	/** 取得螢幕密度
	 y軸的dpi
	*/
public float getYDpi()
{
	return activity.getResources().getDisplayMetrics().ydpi;
}
	
	public static ScreenSize getInstance(Activity activity)
	{
		if (instance == null) {

			synchronized (ScreenSize.class) {
				// Checked again under the lock so two threads racing on first use do not each
				// construct one.
				if (instance == null)
				{
					instance = new ScreenSize(activity);
				}
			}
		}
	return instance;
	}

		
	

}
