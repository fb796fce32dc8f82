/*
 * A centred white-text label for video loading. Type 1 gives the blue loading look and text, and
 * any other value, not only 2, gives the red failure look and text.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.MediaController;
import android.widget.TextView;

import com.app.util.ApplicationUtil;

/**
 * 视频加载悬浮窗：type为1时表示正在加载，为2时表示加载失败
 */
public class FloatVideoLoad extends TextView {

	public FloatVideoLoad(Context context, FullScreenVideoView video, MediaController mediaController,
			ApplicationUtil app, int type) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// Both colours carry 0x80 alpha, so the video shows through at about half opacity.
		setBackgroundColor(type == 1 ? Color.parseColor("#801d8ae7") : Color.parseColor("#80ff4040"));
		setText(type == 1 ? "正在加载视频，请稍等.." : "视频加载失败！");
	}
}
