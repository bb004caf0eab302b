package net.belrolix.lib;

import android.media.MediaPlayer;

/**
 * Defers a start() made before preparation finishes until onPrepared, then plays.
 */
public class MediaPlayerEx extends MediaPlayer {
	//
	// 準備完了前に start() が呼ばれた場合は、onPrepared() で再生を開始する
	//
	
	boolean bPrepared = false;
	/**
	 * Set when start() arrives before preparation finishes; onPrepared consumes it.
	 */
	boolean bReqPlay = false;
	boolean bPreparing = false;
	boolean bPlayedBefore_OnPause = false;
	
	@Override
	public void prepareAsync() {
		super.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				bPrepared = true;
				bPreparing = false;
				if( bReqPlay ) {
					mp.start();
					bReqPlay = false;
				}
			}
		});
		bPreparing = true;
		super.prepareAsync();
	}
	
	@Override
	public void start() {
		if( bPrepared ) {
			super.start();
			bReqPlay = false;
		} else {
			bReqPlay = true;
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		// A stopped player has to be prepared again, so a later start() waits for the next
		// prepareAsync.
		bPrepared = false;
		bReqPlay = false;
	}
	
	/**
	 * Remembers whether playback was running or pending, so OnResume restarts it; a pending start
	 * waits for the resume, and only a stopped player is prepared again.
	 */
	public void OnPause() {
		boolean b_playing = false;
		if( bReqPlay ) { b_playing = true; bReqPlay = false; }
		if( super.isPlaying() ) {
			this.stop();
			b_playing = true;
		}
		if( b_playing ) bPlayedBefore_OnPause = true;
	}
	public void OnResume() {
		if( bPlayedBefore_OnPause ) {
			if( !bPrepared && !bPreparing ) this.prepareAsync();
			this.start();
		}
		bPlayedBefore_OnPause = false;
	}
	public boolean isPlayedBeforeOnPause() { return bPlayedBefore_OnPause; }
}
