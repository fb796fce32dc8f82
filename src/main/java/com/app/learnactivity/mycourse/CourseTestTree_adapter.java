/*
 * Adapter for the test outline. SimpleAdapter fills each row's text from "name", and getView then
 * indents and shades the row by its level and shows a test button for rows whose exam flag is "Y".
 * It holds the same list that the activity expands and collapses, so the rows follow those changes
 * once the activity notifies the adapter.
 */
package com.app.learnactivity.mycourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTestTree_adapter extends SimpleAdapter{
	private List<Map<String, Object>> list;
	/**
	 * Deepest level in the tree. Level-1 and level-2 rows get a white background only when they
	 * are at this depth; otherwise they are shaded.
	 */
	private int level=1;
	private Context context;
	private String stuid;
	
	public CourseTestTree_adapter(Context context, List<Map<String, Object>> data, int level,
			int resource, String[] from, int[] to,String stuid) {
		super(context, data, resource, from, to);
		this.list=data;// 这里保存了值
		this.level=level;
		this.context=context;
		this.stuid=stuid;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);
		
		
		RelativeLayout layout_root=(RelativeLayout)view.findViewById(R.id.layout_root);
		TextView txt=(TextView)view.findViewById(R.id.coursetreetxt1);
	    ImageView img=(ImageView)view.findViewById(R.id.coursetreeimg2);
	    TextView more=(TextView)view.findViewById(R.id.moreBtn);
	    
	    
	    //如果没有数据
	    Map<String, Object> m=new HashMap<String, Object>();
		if(list!=null&&list.size()>0){
			m=list.get(position);
		}
	    
	    // Left padding grows with depth (10, 80, 150) to indent sections and items. Rows with any
	    // other level are styled like chapters.
	    if("1".equals(m.get("level").toString()) ){
           if(level==1)
     	      layout_root.setBackgroundColor(Color.parseColor("#ffffff"));	
           else
        	  layout_root.setBackgroundColor(Color.parseColor("#797979"));	
	       txt.setPadding(10, 5, 5, 5);
	       
	    }else if("2".equals(m.get("level").toString())){
	    	if(level==2)
       	      layout_root.setBackgroundColor(Color.parseColor("#ffffff"));	
            else
         	  layout_root.setBackgroundColor(Color.parseColor("#c9c9c9"));	
	      txt.setPadding(80, 5, 5, 5);
	      
	    	
	    }else if("3".equals(m.get("level").toString())){
	      layout_root.setBackgroundColor(Color.parseColor("#ffffff"));	
	      txt.setPadding(150, 5, 5, 5);
	      
	    	
	    }else{
	      layout_root.setBackgroundColor(Color.parseColor("#ffffff"));	
	      txt.setPadding(10, 5, 5, 5);
	      
	      
	    }
	    
	    if("Y".equals(m.get("exam").toString()))
	    	more.setVisibility(View.VISIBLE);
	    else
	    	more.setVisibility(View.INVISIBLE);
	    
	    
	    // The listener is set on every getView call because row views are reused. Each row must
	    // capture its own current position.
	    more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				// Opens the test screen for this row's node, passing its id, its name and the
				// student id.
				i.setClass(context, CourseTestIndexActivity.class);
	    		Bundle b=new Bundle();
		    	b.putString("nodeid", list.get(position).get("id").toString());
		    	b.putString("stuid", stuid);
		    	b.putString("name", list.get(position).get("name").toString());
		    	i.putExtras(b);
		    	context.startActivity(i);
			}
		});
		
		return view;
	}
	
}
