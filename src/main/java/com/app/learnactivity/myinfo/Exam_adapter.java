/*
 * A SimpleAdapter that renders each bound text as HTML, so tags in the data such as <b> show as
 * formatting instead of literal text.
 */
package com.app.learnactivity.myinfo;

import android.content.Context;
import android.text.Html;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 文本按HTML显示的SimpleAdapter
 */
public class Exam_adapter extends SimpleAdapter {

	public Exam_adapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewText(TextView v, String text) {
		v.setText(Html.fromHtml(text));
	}
}
