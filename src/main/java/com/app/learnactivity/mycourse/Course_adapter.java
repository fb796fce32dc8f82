/*
 * Renders course list rows for several list kinds, chosen by the type string. Each row gets a
 * coloured HTML title and a status line. Rows of courses in progress also get two buttons that
 * open the outline and test-tree screens. A Bundle built per row carries ItemTitle, ItemTerm and,
 * for "zxkc", courseid and a study status to the activity each button launches.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.util.ApplicationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Course_adapter extends SimpleAdapter {
	// 类型定义：已学课程yxkc、未学课程wxkc、正学课程zxkc、试题练习stlx、课程作业kczy、我的讨论wdtl
	private String type;
	List<Map<String, Object>> list;
	private Context context;
	ApplicationUtil applicationUtil;

	/**
	 * Leaves type, list and context unset, yet getView reads list and context, which only the
	 * other constructor assigns.
	 */
	public Course_adapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	public Course_adapter(Context context, String type,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.type = type;
		list = data;
		this.context = context;
		// The context must be an Activity, since it is cast to reach the application object.
		applicationUtil = (ApplicationUtil) ((Activity) context).getApplication();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView status = (TextView) view.findViewById(R.id.zxkc_status);
		TextView title = (TextView) view.findViewById(R.id.zxkc_title);
		Button bt1 = (Button) view.findViewById(R.id.zxkc_bt1);
		Button bt2 = (Button) view.findViewById(R.id.zxkc_bt2);
		// Final so the click listeners can capture it; a fresh bundle is built for each row
		// position.
		final Bundle b = new Bundle();
		b.putString("coursename", list.get(position).get("ItemTitle")
				.toString());
		b.putString("term", list.get(position).get("ItemTerm").toString());
		// 当是正学课程时，有'查看目录'按钮
		if ("zxkc".equals(type)) {
			b.putString("courseid", list.get(position).get("courseid")
					.toString());
			b.putString("studystatus", "yesstudy");
			bt1.setVisibility(View.VISIBLE);
			bt2.setVisibility(View.VISIBLE);
		} else {
			bt1.setVisibility(View.INVISIBLE);
			bt2.setVisibility(View.INVISIBLE);
		}
		// Listeners are attached on every row, but outside "zxkc" both buttons are INVISIBLE, so
		// they receive no taps.
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(context, CourseTree.class);
				it.putExtras(b);
				context.startActivity(it);
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(context, CourseTestTree.class);
				it.putExtras(b);
				context.startActivity(it);
			}

		});
		Map<String, Object> map = new HashMap<String, Object>();
		if (list != null && list.size() > 0) {
			map = list.get(position);
		}

		// Concatenating with "" turns a missing value into the text "null" instead of failing.
		title.setText(Html.fromHtml(getTitle(map.get("ItemTitle") + "", map.get("ItemStudy") + "", type)));
		// Completed courses show status and score in blue, for example "passed" and 90 become
		// "passed(90)".
		if ("yxkc".equals(type)) {
			status.setTextColor(Color.parseColor("#0099FF"));
			status.setText(map.get("ItemStatus") + "(" + map.get("ItemScore")
					+ ")");
		} else if ("zxkc".equals(type)) {
			status.setTextColor(Color.parseColor("#7CCD7C"));
			status.setText("" + map.get("ItemStatus"));
			// isStlx "Y" keeps the test button shown; any other value hides it even though the
			// earlier branch made it visible.
			if (map.get("isStlx").toString().equals("Y")){
				bt2.setVisibility(View.VISIBLE);
			}else{
				bt2.setVisibility(View.INVISIBLE);
			}
		} else if ("wxkc".equals(type)) {

		} else {
			// Other kinds such as stlx, kczy and wdtl show the plain status in green.
			status.setTextColor(Color.parseColor("#7CCD7C"));
			status.setText("" + map.get("ItemStatus"));
		}
		return view;
	}

	/**
	 * yxkc and zxkc give a blue title with the study text in red on a second line. wxkc gives the
	 * same layout with a black title. stlx, kczy and wdtl give only a blue title, and anything
	 * else gives only a black title.
	 */
	private String getTitle(String title, String isplay, String type) {
		StringBuffer str = new StringBuffer();
		if ("yxkc".equals(type) || "zxkc".equals(type)) {
			str.append("<font color='#0000FF'>").append(title).append("</font>")
					.append("<font color='red'><br/>").append(isplay).append("</font>");
		} else if ("wxkc".equals(type)) {
			str.append("<font color='#000000'>").append(title).append("</font>")
			.append("<font color='red'><br/>").append(isplay).append("</font>");
		} else if ("stlx".equals(type) || "kczy".equals(type) || "wdtl".equals(type)) {
			str.append("<font color='#0000FF'>").append(title).append("</font>");
		} else {
			str.append("<font color='#000000'>").append(title).append("</font>");
		}
		return str.toString();
	}
}
