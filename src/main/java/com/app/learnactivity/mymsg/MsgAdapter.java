/*
 * Extends SimpleAdapter with read-state coloring: each row is bound as usual, then the title view
 * chosen by the list type is painted red or black from the row's ItemRead value.
 */
package com.app.learnactivity.mymsg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import java.util.List;
import java.util.Map;

public class MsgAdapter extends SimpleAdapter{
	
	private TextView title;
	private String type;

	public MsgAdapter(Context context,String type, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.type = type;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String,Object> map = (Map<String, Object>) getItem(position);
		
		// For a type other than "kcgg" or "swtz", title is never assigned and stays null, so rows
		// get no coloring. The "kcgg" tab binds ItemCourseName to this id.
		if("kcgg".equals(this.type)){
			title = (TextView)view.findViewById(R.id.kcggtitle);
		}else if("swtz".equals(this.type)){
			title = (TextView)view.findViewById(R.id.msg_tab1_title);
		}
		
		// 未读消息标题显示为红色
		if(title != null && map.containsKey("ItemTitle") && map.containsKey("ItemRead")){
			// parseBoolean is true only for "true" in any letter case, so "false" or "1" paints
			// red, while a null ItemRead paints black.
			if(map.get("ItemRead") != null && !Boolean.parseBoolean(map.get("ItemRead").toString())){
				title.setTextColor(Color.RED);
			}else{
				title.setTextColor(Color.BLACK);
			}
		}
		
		return view;
	}

}
