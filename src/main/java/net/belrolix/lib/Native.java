/*
 * Static JNI entry points into the native engine, with both shared libraries loaded once when the
 * class is first used. RendererEx drives the engine through these calls from its surface
 * callbacks: Initialize, Resize and Render.
 */
package net.belrolix.lib;

import android.util.Log;

@SuppressWarnings("unused")
public class Native
{
	static {
		// A load failure is only logged, so the class still initializes, and later native calls
		// then fail with UnsatisfiedLinkError.
		try {
			// GNU-STLの動的リンクライブラリを読み込む
			System.loadLibrary("gnustl_shared");
			Log.i("Belrolix", "GNU STL Library Loaded");

			// jniproxy.so を読み込む
			System.loadLibrary("jniproxy");
			Log.i("Belrolix", "Proxy Loaded");
		}
		catch(Throwable e) {
			Log.e("Belrolix", e.toString());
		}
	}
	
	public static native void Initialize(String resourcePath, String assetsCopyPath, int width, int height, int error);

	// ポーズからの復帰
	public static native void Resume();

	// ゲームの終了
	public static native void Done();

	// 最初のアプリケーション読み込み要求
	public static native void LoadApp(String ApplicationPath);

	// 画面タッチ
	public static native void TouchDown(int x, int y);
	public static native void TouchMove(int x, int y);
	public static native void TouchUp(int x, int y);
	public static native void OnEditorAction(String text, int actionId, int charNum);
	public static native void OnEditorConfirm(String text, int actionId);

	// ゲームの一時停止
	public static native void Pause();

	// フレーム描画
	public static native void Render();

	// キャンバスサイズ変更
	public static native void Resize(int w, int h);
}
