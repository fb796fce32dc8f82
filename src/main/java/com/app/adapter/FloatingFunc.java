/*
 * Keeps at most one overlay view on screen through two static fields. show first removes whatever
 * those fields record, then adds the new view at the top, full screen width, and records it for
 * the next close.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 视频上方的悬浮窗：同一时间只显示一个悬浮视图
 */
public class FloatingFunc {
	private static WindowManager shownWm;
	private static View shownView;

	public static void show(Context context, WindowManager wm, View view, DisplayMetrics dm) {
		// Closing first keeps the one-view rule even when show is called twice in a row.
		close(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(dm.widthPixels,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		wm.addView(view, params);
		shownWm = wm;
		shownView = view;
	}

	public static void close(Context context) {
		if (shownView != null) {
			// Removal uses the manager the view was added with, not the one passed to a later
			// show.
			shownWm.removeView(shownView);
			shownView = null;
		}
	}
}
