package com.milelix.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The floating member button over the game: it opens the member page, and can be dragged when
 * isCanMove.
 */
public class MainButton {
	private static final int DRAG_SLOP = 10;
	private static Button mButton;

	/**
	 * Adds the button, Iconwidth x Iconheight, at the bottom left of the activity's content inside
	 * the given padding.
	 */
	public static void MemberButton(final Activity activity, boolean isCanMove, int Iconheight, int Iconwidth,
			int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		FrameLayout layer = new FrameLayout(activity);
		layer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		mButton = new Button(activity);
		mButton.setText("Member");
		mButton.setTextColor(Color.WHITE);
		mButton.setBackgroundColor(0xFF1565C0);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Funmilyframework.OpenMemberWeb(activity);
			}
		});
		if (isCanMove) {
			mButton.setOnTouchListener(new View.OnTouchListener() {
				float mDownX, mDownY, mStartX, mStartY;
				boolean mMoved;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						mDownX = event.getRawX();
						mDownY = event.getRawY();
						mStartX = v.getTranslationX();
						mStartY = v.getTranslationY();
						mMoved = false;
						return true;
					case MotionEvent.ACTION_MOVE:
						float dx = event.getRawX() - mDownX;
						float dy = event.getRawY() - mDownY;
						mMoved = mMoved || Math.abs(dx) + Math.abs(dy) > DRAG_SLOP;
						v.setTranslationX(mStartX + dx);
						v.setTranslationY(mStartY + dy);
						return true;
					case MotionEvent.ACTION_UP:
						if (!mMoved) {
							v.performClick();
						}
						return true;
					}
					return false;
				}
			});
		}
		layer.addView(mButton, new FrameLayout.LayoutParams(Iconwidth, Iconheight, Gravity.LEFT | Gravity.BOTTOM));
		activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts a dragged button back in its place, which is on screen whatever the new size.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		if (mButton != null) {
			mButton.setTranslationX(0);
			mButton.setTranslationY(0);
		}
	}
}
