/*
 * Adds nothing to Exam_adapter; its constructor passes every argument through, so rows get the
 * same HTML text rendering.
 */
package com.app.learnactivity.mystudyprogress;

import android.content.Context;

import com.app.learnactivity.myinfo.Exam_adapter;

import java.util.List;
import java.util.Map;

/**
 * 随堂练习完成情况列表，内容按HTML显示
 */
public class StuPSimpleAdapter extends Exam_adapter {

	public StuPSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
