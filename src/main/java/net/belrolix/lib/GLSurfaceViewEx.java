/*
 * A GLSurfaceView that draws through a RendererEx only when a render is requested, and keeps its
 * EGL context across pause. It passes touch events to Util.ReceiveTouchEvent, and calls
 * Native.Pause or Native.Resume after the base class has paused or resumed.
 */
package net.belrolix.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GLSurfaceViewEx extends GLSurfaceView {
	private static String TAG = "-GL-";
	private int GLESVERSION = 1;

	public GLSurfaceViewEx(Context context) {
		super(context);
		Util.Log.i(TAG, "GLSurfaceViewEx.GLSurfaceViewEx(context)");
		init(context, GLESVERSION);

	}

	public GLSurfaceViewEx(Context context, int glversion) {
		super(context);
		Util.Log.i(TAG, "GLSurfaceViewEx.GLSurfaceViewEx()");
		init(context,glversion);

	}

	private void init(Context context, int glversion) {
		Util.Log.i(TAG, "GLSurfaceViewEx.init()");
		GLESVERSION = glversion;
		// GLSurfaceView requires the client version to be set before setRenderer, so it is set
		// first.
		setEGLContextClientVersion(GLESVERSION);

		//ColorPixel format change that allows alpha channel.
		boolean use32BitColor = false;
		// The constant false disables this, so the default EGL config and surface format are used.
		if( use32BitColor ){
			setEGLConfigChooser(8, 8, 8, 8, 16, 8);
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}

		//Next, this reserves an egl context. This is important when application goes background.
		setPreserveEGLContextOnPause(true);
		
		//Finally, set custom renderer.
	    mRenderer = new RendererEx();
	    setRenderer(mRenderer);
	    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public RendererEx mRenderer;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Util.ReceiveTouchEvent( event );
		// Short pause after forwarding the touch event.
		try {
			// Blocks the UI thread for 16 ms on each touch event, about one frame at 60 Hz.
			Thread.sleep(16);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Returning true consumes every touch event.
		return true;
	}	
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		Util.Log.i(TAG, "GLSurfaceViewEx.dispatchKeyEvent");
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPause()
	{
		Util.Log.i(TAG, "GLSurfaceViewEx.onPause(): " + getPreserveEGLContextOnPause() );
		super.onPause();
		Native.Pause();
	}
	@Override
	public void onResume()
	{
		Util.Log.i(TAG, "GLSurfaceViewEx.onResume(): " + getPreserveEGLContextOnPause() );
		super.onResume();
		Native.Resume();
	}
}
