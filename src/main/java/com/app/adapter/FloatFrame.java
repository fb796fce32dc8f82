/*
 * A button that plays or pauses the given video on each tap. It starts with the label 播放, and
 * after each tap the label names the action the next tap will take.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;

import com.app.util.ApplicationUtil;

/**
 * 视频就绪后的悬浮控制条：点击在播放和暂停之间切换
 */
public class FloatFrame extends Button {

	public FloatFrame(Context context, final FullScreenVideoView video, final MediaController mediaController,
			ApplicationUtil app) {
		super(context);
		setText("播放");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (video.isPlaying()) {
					video.pause();
					setText("播放");
				} else {
					video.start();
					setText("暂停");
				}
			}
		});
	}
}
