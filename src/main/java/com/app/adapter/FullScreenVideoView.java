/*
 * A VideoView that takes all the space its parent offers. It calls an optional listener after each
 * start or pause, including the calls made when a FloatFrame is tapped.
 */
package com.app.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满所给空间的VideoView，播放和暂停时通知监听者
 */
public class FullScreenVideoView extends VideoView {
	private PlayPauseListener playPauseListener;

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 returns the spec size for exact or at-most specs and 0 for
		// unspecified ones, so an exact 1080x600 spec measures 1080x600 whatever the video's
		// aspect.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		playPauseListener = listener;
	}

	@Override
	public void start() {
		super.start();
		// The listener hears about the change only after the superclass call, and only if one was
		// set.
		if (playPauseListener != null) {
			playPauseListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (playPauseListener != null) {
			playPauseListener.onPause();
		}
	}

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}
}
