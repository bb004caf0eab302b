package hk.com.milelix.klee;

import android.app.Activity;
import android.util.DisplayMetrics;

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
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		return densityDpi;
	}
		

	/** 取得螢幕密度
	 x軸的dpi
	*/
public float getXDpi()
{
	DisplayMetrics dm = activity.getResources().getDisplayMetrics();
	float Xdpi = dm.xdpi;
	return Xdpi;
}
	/** 取得螢幕密度
	 y軸的dpi
	*/
public float getYDpi()
{
	DisplayMetrics dm = activity.getResources().getDisplayMetrics();
	float Ydpi = dm.ydpi;
	return Ydpi;
}
	
	public static ScreenSize getInstance(Activity activity)
	{
		if (instance == null) {

			synchronized (ScreenSize.class) {
				if (instance == null)
				{
					instance = new ScreenSize(activity);
				}
			}
		}
	return instance;
	}

		
	

}
