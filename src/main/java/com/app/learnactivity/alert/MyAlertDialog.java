/*
 * Wraps a title-less Dialog in three shapes, all built by create. The text dialog appears only on
 * show(). The confirm dialog appears at once, and its title, message and buttons are filled in
 * afterwards. The prompt appears at once, and its close button dismisses it.
 */
package com.app.learnactivity.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

/**
 * 自定义对话框：加载/错误提示框、确认框（标题、内容、取消和确定按钮）、提示框（标题、内容、关闭按钮）
 */
public class MyAlertDialog {
	private Dialog dialog;

	/** 加载或错误提示框，调用show()后显示 */
	public MyAlertDialog(Context context, String text, String color, int layout, int textId) {
		dialog = create(context, layout);
		TextView txt = (TextView) dialog.findViewById(textId);
		txt.setText(text);
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so #1d8ae7
		// and red work but #xyz fails.
		txt.setTextColor(Color.parseColor(color));
	}

	/** 确认框，创建即显示 */
	public MyAlertDialog(Context context) {
		dialog = create(context, R.layout.custom_alert_confirm);
		dialog.show();
	}

	/** 提示框，创建即显示，点击关闭按钮消失 */
	public MyAlertDialog(Context context, String title, int titleId, String msg, int msgId, int layout, int cancelId) {
		dialog = create(context, layout);
		((TextView) dialog.findViewById(titleId)).setText(title);
		((TextView) dialog.findViewById(msgId)).setText(msg);
		dialog.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.show();
	}

	private static Dialog create(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		// The feature has to be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * This setter and the next look up fixed ids from the confirm layout, so they work only on
	 * dialogs whose layout contains those ids.
	 */
	public void setTitle(String title) {
		((TextView) dialog.findViewById(R.id.alertmsgTitle)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) dialog.findViewById(R.id.alertmsgContent)).setText(message);
	}

	public void setAlertmsgCancelOnclick(View.OnClickListener listener, String text) {
		setButton(R.id.alertmsgCancel, listener, text);
	}

	public void setAlertmsgSureOnclick(View.OnClickListener listener, String text) {
		setButton(R.id.alertmsgSure, listener, text);
	}

	/**
	 * The listener replaces any earlier one and nothing here dismisses the dialog, so the listener
	 * has to close it if it should close.
	 */
	private void setButton(int id, View.OnClickListener listener, String text) {
		Button button = (Button) dialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
	}
}
