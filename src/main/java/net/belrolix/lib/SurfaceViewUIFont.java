/*
 * Renders single characters of the system font into OpenGL textures. The holder of a transparent
 * SurfaceView is used only to obtain a Canvas, which is then pointed at an off-screen 32x32
 * bitmap. Surface callbacks store the holder in a static field and flag it ready, and until then
 * the rendering methods draw nothing and return texture id 0. The rendering methods and the
 * destroy callback share the class lock, so the holder cannot be cleared mid-glyph. GL calls here
 * need a current GL context on the calling thread.
 */
package net.belrolix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.IntBuffer;

public class SurfaceViewUIFont extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Static, so the ready flag and the holder are shared by every instance of this view.
	 */
	protected static boolean isReady = false;
	protected static SurfaceHolder mHolder;
	
	public SurfaceViewUIFont(Context context) {
		super(context);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
 		setFocusable(false);
        
        Util.Log.i("Belrolix", "SurfaceViewUIFont created");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized(this) {
			mHolder = holder;
			setReady(true);
		}
	    Util.Log.i("Belrolix", "SurfaceViewUIFont.surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized(this) {
			mHolder = holder;
			setReady(true);
		}
		Util.Log.i("Belrolix", "SurfaceViewUIFont.surfaceChanged: format = "+format + ", width = "+width + ", height = "+height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The class lock waits out a glyph being drawn by the static rendering methods.
		synchronized(SurfaceViewUIFont.class) {
			setReady(false);
			mHolder = null;
		}
	    Util.Log.i("Belrolix", "SurfaceViewUIFont.surfaceDestroyed");
	}

	protected static synchronized boolean getReady() { return isReady; }
	protected static synchronized void setReady(boolean bReady) { isReady = bReady; }
	
	/**
	 * Width is measureText of the string and height is the font line spacing for the same paint;
	 * returns null if measuring throws.
	 */
	public static PointF CSystemUIFont_GetGlyphSize(float fontSize, String ch) {
		PointF ret = null;
		try {
			Paint paint = newPaint_CSystemUIFont(fontSize);
			float width = paint.measureText(ch);
			float height = paint.getFontSpacing();
			ret = new PointF( width, height );
		}
		catch(Exception e) {
            Util.Log.e("Belrolix", "CSystemUIFont_GetGlyphSize: "+e.getMessage());
		}
		Util.Log.i( "Belrolix", "CSystemUIFont_GetGlyphSize: "+ret );
		
		return ret;
	}

	public static synchronized int CSystemUIFont_Rendering(float fontSize, String ch) {
		int textureId = 0;
		if( !getReady() ) {
            Util.Log.i("Belrolix", "CSystemUIFont_Rendering: not ready");
		} else {
			SurfaceHolder holder = mHolder;
			Canvas canvas = null;
			Bitmap bitmap = null;
			boolean bOK = true;
			try {
                // Fixed at 32x32 pixels, so any part of a glyph beyond that is cut off.
                bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
                Paint paint = newPaint_CSystemUIFont(fontSize);
               	// The locked surface canvas is redirected onto the bitmap so the glyph lands in
               	// the bitmap; the finally block still posts the canvas back to release the surface
               	// lock.
               	canvas = holder.lockCanvas();
                canvas.setBitmap(bitmap);
                drawText(canvas, paint, ch);
			} catch (Exception e) {
			    bOK = false;
	            Util.Log.e("Belrolix", "CSystemUIFont_Rendering: "+e.getMessage());
			} finally {
				if( canvas != null ) holder.unlockCanvasAndPost(canvas);
			}
			if( bOK ) {
				try {
				    // ビットマップをテクスチャにする
				   	IntBuffer textureIds = IntBuffer.allocate(1);
				   	GLES20.glGenTextures(1, textureIds);
				   	logGlError("CSystemUIFont_Rendering: glGenTextures err=");
				   	textureId = textureIds.get(0);
				   	// The bitmap is uploaded, then recycled; if the upload throws, the id already
				   	// generated is still returned.
				   	bitmapToTex(bitmap, textureId);
					bitmap.recycle();
			    } catch (Exception e) {
			    	Util.Log.e("Belrolix", "CSystemUIFont_Rendering 2: "+e.getMessage());
			    }
				Util.Log.i( "Belrolix", "CSystemUIFont_Rendering: ch = "+ch + ", textureId = "+textureId );
			}
		}
		return textureId;
	}

	// 1文字ずつテクスチャを生成し、そのIDの配列を返す
	public static synchronized int[] CSystemUIFont_RenderingString(float fontSize, String str) {
        int num_ch = str.length();
		int[] texIds_ret = new int[num_ch];
      if( !getReady() ) {
            Util.Log.i("Belrolix", "CSystemUIFont_RenderingString: not ready");
		} else {
			SurfaceHolder holder = mHolder;
			Canvas canvas = null;
			try {
				// All ids are generated first. The single bitmap is cleared and redrawn for each
				// character, and texImage2D copies it into the texture before the next draw.
				GLES20.glGenTextures(num_ch, texIds_ret, 0);
	            Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
	            Paint paint = newPaint_CSystemUIFont(fontSize);
	            String ch;
	            int ch_no = 0;
	           	canvas = holder.lockCanvas();
	            canvas.setBitmap(bitmap);
	            while( ch_no < num_ch ) {
		            ch = str.substring( ch_no, ch_no+1 );
		            drawText(canvas, paint, ch);
                    bitmapToTex(bitmap, texIds_ret[ch_no]);
		            ch_no++;
	            }
                bitmap.recycle();
			} catch(Exception e) {
	            Util.Log.e("Belrolix", "CSystemUIFont_RenderingString: "+e.getMessage());
			} finally {
				if( canvas != null ) holder.unlockCanvasAndPost(canvas);
			}
            Util.Log.i("Belrolix", "CSystemUIFont_RenderingString: "+
                    "str = '"+str+"', length = "+str.length()+", codePointCount = "+str.codePointCount(0, str.length()));
		}
		return texIds_ret;
	}
	protected static void drawText(Canvas canvas, Paint paint, String ch) {
	    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	    // The baseline sits at minus the ascent so the glyph top touches y = 0; an ascent of -24
	    // puts the baseline at y = 24.
	    float drawY = -paint.ascent();
	   	canvas.drawText(ch, 0, drawY, paint);			
	}
	protected static void bitmapToTex(Bitmap bitmap, int textureId) {
	    int TEXTURE_2D = GLES20.GL_TEXTURE_2D;
    	GLES20.glBindTexture(TEXTURE_2D, textureId);
    	logGlError("CSystemUIFont_Rendering: glBindTexture err=");
    	GLUtils.texImage2D(TEXTURE_2D, 0, bitmap, 0);
    	logGlError("CSystemUIFont_Rendering: texImage2D err=");
    	// No mipmaps are made, so the min filter must be a non-mipmap mode or the texture is
    	// incomplete; edges are clamped, and the binding is cleared afterwards.
    	GLES20.glTexParameterf(TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
    	GLES20.glTexParameterf(TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
    	GLES20.glTexParameterf(TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE ); 
    	GLES20.glTexParameterf(TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
    	GLES20.glBindTexture(TEXTURE_2D, 0);
	}
	protected static void logGlError(String prefix) {
	    // Checked only in debuggable builds; glGetError also clears the flag it returns.
	    if( Util.isDebuggable() ) {
            int gl_err = GLES20.glGetError();
            if( gl_err != 0 ) Util.Log.i("Belrolix", prefix+gl_err);
	    }
	}
	protected static Paint newPaint_CSystemUIFont(float fontSize) {
        // White anti-aliased text drawn with synthetic bold.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG );
       	paint.setColor(Color.WHITE);
	    paint.setTextSize(fontSize);
	    return paint;
	}
}
