/*
 * GLSurfaceView renderer that passes the GL thread's surface events to the native engine. Surface
 * creation initializes the engine with the resource paths and size, a size change resizes it, and
 * each frame renders and then runs queued events. resourcepath, assetsCopyPath, width and height
 * must be set before the surface is created.
 */
package net.belrolix.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RendererEx implements GLSurfaceView.Renderer {

	static final String TAG = "-GL-";
	Context context;
	Handler handler;
	int cnt=0; //debug用カウンタ

	String resourcepath;
	String assetsCopyPath;
	String libpath;
	int width;
	int height;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	Util.Log.i(TAG, "RendererEx.onSurfaceCreated()");
    	Util.Log.i("Belrolix", "public void onSurfaceCreated(GL10 gl, EGLConfig config) ");

		Util.Log.i( "Belrolix", resourcepath );
		Util.Log.i( "Belrolix", assetsCopyPath );
    	
        Native.Initialize(resourcepath, assetsCopyPath, width, height, 0);
    	
    	// Tells the main activity that native setup has finished, once Initialize has returned.
    	Util.mainActivity.setOnceinitialized();
    	
    	Util.log_heap_info( "onSurfaceCreated" );
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
		Util.Log.i(TAG, "RendererEx.onSurfaceChanged():" + w + ", " + h);
		Util.Log.i("Belrolix", "public void onSurfaceChanged(GL10 gl, int w, int h) ");
		Util.Log.i("Belrolix", "w=" + w + ", h=" + h );

		// Stored so that a later Initialize, when the surface is re-created, gets the current
		// size.
		width = w;
		height = h;
    	
    	Native.Resize(w, h);
    	
    	Util.log_heap_info( "onSurfaceChanged" );
    }
    
	static FloatBuffer makeFloatBuffer(float[] arr) {
		Util.Log.i(TAG, "RendererEx.makeFloatBuffer()");
		// Four bytes per float in native byte order, as GL expects for direct buffers; the
		// position is reset to 0 so that reads start at the first value.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
    	// Render and event processing run under Util.mDrawFrameSync, so other threads holding that
    	// lock cannot interleave with a frame.
    	synchronized( Util.mDrawFrameSync ) {
    		Native.Render();
        	
    		// イベント処理
    		Util.RunEvent(handler, context);
    	}
    }
}
