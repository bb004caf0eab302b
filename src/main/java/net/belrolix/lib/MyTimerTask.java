/*
 * Timer task that asks the attached GLSurfaceView to render a frame each time it runs; with no
 * view set, a run does nothing.
 */
package net.belrolix.lib;

import android.opengl.GLSurfaceView;

import java.util.TimerTask;

//GL再描画タイマー
class MyTimerTask extends TimerTask {
	private GLSurfaceView glview = null;

	public void setView(GLSurfaceView view) {
		this.glview = view;
	}
	public void resetView() {
		this.glview = null;
	}
	public void run() {
		if( this.glview != null ) {
			this.glview.requestRender();
		}
	}
}
