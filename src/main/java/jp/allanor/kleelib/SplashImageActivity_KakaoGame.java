/*
 * Splash variant with its own layout that waits 3000 ms before moving on.
 */
package jp.allanor.kleelib;

public class SplashImageActivity_KakaoGame extends SplashImageActivity{

	@Override
	protected int contentViewResourceID() {
		return R.layout.activity_splash_image_kakaogame;
	}

	@Override
	protected int timeoutMilliseconds() {
		return 3000;
	}

}
