/*
 * Renders the rows of a course outline list. SimpleAdapter first binds the mapped fields, then
 * getView indents each title by its "level" value. When the course is being studied, rows whose
 * "num" is positive are marked as playable with a blue title and a visible video icon.
 */
package com.app.learnactivity.mycourse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录适配器
 * 
 */
public class CourseTree_adapter extends SimpleAdapter {
	private List<Map<String, Object>> list;
	/**
	 * Holds the count parsed for the row rendered most recently; each getView call overwrites it.
	 */
	int num = 0;
	private String studystatus;

	public CourseTree_adapter(Context context, String studystatus,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.list = data;
		this.studystatus = studystatus;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView name = (TextView) view.findViewById(R.id.coursetreetxt1);
		ImageView video = (ImageView) view.findViewById(R.id.coursetreeimg2);
		Map<String, Object> map = new HashMap<String, Object>();
		if (list != null && list.size() > 0) {
			map = list.get(position);
		}
		// Every row map needs a "level" entry. Level "1" and any unrecognised level get 10 px of
		// left padding, "2" gets 80 and "3" gets 150.
		if ("1".equals(map.get("level").toString())) {
			name.setPadding(10, 5, 5, 5);
		} else if ("2".equals(map.get("level").toString())) {
			name.setPadding(80, 5, 5, 5);
		} else if ("3".equals(map.get("level").toString())) {
			name.setPadding(150, 5, 5, 5);
		} else {
			name.setPadding(10, 5, 5, 5);
		}

		// Only the "yesstudy" status can mark a row playable: num "3" gives a blue title and a
		// visible icon, while "0" gives black and gone. Both branches reset colour and visibility
		// because rows are recycled.
		if ("yesstudy".equals(this.studystatus)) {
			// 判断目录是否能进行播放，
			num = Integer.parseInt(map.get("num").toString());
			if (num > 0) {
				name.setTextColor(Color.BLUE);
				video.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(Color.BLACK);
				video.setVisibility(View.GONE);
			}
		} else {
			name.setTextColor(Color.BLACK);
			video.setVisibility(View.GONE);
		}
		return view;
	}

}
