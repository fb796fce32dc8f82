/*
 * Loads the logged-in student's course-assignment summaries from the server and shows them in a
 * pull-to-refresh list; tapping a row opens StudyProgressTabs_tab_kczyitem for that course.
 * onCreate shows a loading dialog, registers with the application, creates the main-thread handler
 * and only then starts getData. The worker thread fills mydata and posts a status code (0 failure,
 * 1 success, 2 no data), and the handler turns that into either setList or a toast. mydata is
 * shared by the worker, setList and the click listener, which looks rows up by position.
 */
package com.app.learnactivity.mystudyprogress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.learnactivity.mycourse.Course_adapter;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 课程作业列表类
 *
 */
public class StudyProgressTabs_tab_kczy  extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Loading dialog; each item click replaces it, and closeAlert dismisses whichever one is
	 * current.
	 */
	private MyAlertDialog ad=null;
	private ApplicationUtil appcache;
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listview;
	/**
	 * Parsed server response; its "data" entry holds one map per course with COURSENAME, TERM,
	 * SCORE and ID, and each fetch replaces it whole.
	 */
	private Map<String, Object> mydata=new HashMap<String, Object>();
	private Handler handler;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.custom_list);
	        listview=(ListView)findViewById(R.id.custom_list);
	        mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.reflush_list);
	        mSwipeLayout.setOnRefreshListener(this);
	        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
	                android.R.color.holo_green_light,
	                android.R.color.holo_orange_light,
	                android.R.color.holo_red_light);
	        ad=new MyAlertDialog(StudyProgressTabs_tab_kczy.this, "正在加载课程作业数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
			ad.show();
	       mSwipeLayout.setRefreshing(true);
	       // This order matters: appcache must be set before the worker reads getStuid, and the
	       // handler must exist before the worker calls sendMessage.
	       setcache();
	       updateUi();
	       getData();
		}
   
	   
	      public void updateUi() {
	    	  	// Created on the main thread with no Looper argument, so handleMessage runs on the
	    	  	// UI thread and may touch views.
	    	  	handler = new Handler() {

	    		@Override
	    		public void handleMessage(Message msg) {// handle message
	    			switch (msg.what) {//根据不同的消息ID来处理不同的业务逻辑
	    				case 0://不成功
	    					closeAlert();
	    					mSwipeLayout.setRefreshing(false);
	    					Toast.makeText(StudyProgressTabs_tab_kczy.this,  "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
	    					break;
	    				case 1: //成功
	    					mSwipeLayout.setRefreshing(true);
	    				 	setList();//设置列表数据
	    				 	closeAlert();
	    				 	mSwipeLayout.setRefreshing(false);
	    					break;
	    				case 2://没有信息、没有相关数据
	    					closeAlert();
	    					mSwipeLayout.setRefreshing(false);
	    					Toast.makeText(StudyProgressTabs_tab_kczy.this, "没有相关的课程作业信息", Toast.LENGTH_LONG).show();
	    					break;
	    			}

	    			super.handleMessage(msg);
	    		}

	    	};
	    }
	
	
	
	public void setcache(){
		// Assumes the Application object is an ApplicationUtil; addActivity hands this activity to
		// it.
		appcache=(ApplicationUtil)getApplication();
		appcache.addActivity(this);
	}
	
   
    @SuppressWarnings("unchecked")
	public void setList(){
        ArrayList<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
        try{
              // A non-list "data" value throws ClassCastException, which the catch below reports
              // as no data.
              ArrayList<Map<String,Object>> mylist=(ArrayList<Map<String,Object>>) mydata.get("data");
              if(mylist!=null && mylist.size()>0){
            	  for(Map<String,Object> m:mylist){
            		   Map<String,Object> map=new HashMap<String,Object>();
            			  // A row with COURSENAME Math, TERM 2 and SCORE 85 becomes "《Math》",
            			  // "第2学期" and "分数：85"; a missing key prints as "null" through string
            			  // concatenation.
            			  map.put("ItemTitle","《"+m.get("COURSENAME")+"》");
            	        map.put("ItemTerm", "第"+m.get("TERM")+"学期");
            	        map.put("ItemStatus","分数："+m.get("SCORE"));
            	        list.add(map);
            	 }
              //创建Adapter
              Course_adapter mSchedule = new Course_adapter(  
               this, "kczy",list,R.layout.custom_list_item_zxkc,              //ListItem的XML实现
             new String[] {"ItemTerm", "ItemTitle", "ItemStatus"}, 
             new int[] { R.id.zxkc_xq,R.id.zxkc_title,R.id.zxkc_status});   
             //添加并且显示
             listview.setAdapter(mSchedule);
             // Adapter rows follow mylist index for index, which onItemClick relies on when it
             // reads mylist.get(position).
             listview.setOnItemClickListener(itemlistener);
           }else{
        	  // Queues another message, so the "no data" toast shows after the current one has
        	  // been handled.
        	  sendMessage(2);
           }
       }catch(Exception e){
    	   e.printStackTrace();
    	   sendMessage(2);
       }
   }
   
   /**
    * 
    * 获取课程作业列表数据
    */
  
   
   public void getData(){
	 new Thread(new Runnable() {
 		
 		@Override
 		public void run() {
 			// The student id is the only request parameter.
 			Map<String,Object> map=new HashMap<String,Object>(0);
 			map.put("stuid", appcache.getStuid());
 			String result=HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/myprogress-kczy-courseinfo.html", map, StudyProgressTabs_tab_kczy.this, null);
 			// A blank result or the "NO_NET" marker from HttpUtil counts as a network failure (0).
 			if(!SysUtil.isBlank(result) && !"NO_NET".equals(result)){
 				mydata=StringToJson.parseJSON2Map(result);
 				if(mydata!=null && mydata.size()>0 && mydata.containsKey("code")){
 					// Only the string "1" counts as success; any other code is reported as no data
 					// rather than an error.
 					if("1".equals(mydata.get("code"))){
 						sendMessage(1);
 					}else{
 						sendMessage(2);
 					}
 				}else{
 					// A response that did not parse, parsed empty or lacks "code" is treated as a
 					// failure (0).
 					sendMessage(0);
 				}
 			}else{
 				sendMessage(0);
 			}
 		}
 	}).start();
   }
   private void sendMessage(int what){
	   Message msg=new Message();
	   msg.what=what;
	   handler.sendMessage(msg);
   }
   private void closeAlert(){
	   if(ad!=null){
		   ad.dismiss();
	   }
   }
   
    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading dialog when this screen stops, for example once the detail screen
        // opened by a click covers it.
        closeAlert();
    }
   
   
   /**
    * 课程作业列表点击事件
    */
   
   @SuppressLint("ShowToast") 
	private  AdapterView.OnItemClickListener  itemlistener =new AdapterView.OnItemClickListener() { 
		@SuppressWarnings("unchecked")
		@Override  
         public void onItemClick(AdapterView<?> parent, View view, int position,  
                 long id) {  
			  // This dialog is not closed here; onStop dismisses it after the detail activity
			  // takes over.
			  ad=new MyAlertDialog(StudyProgressTabs_tab_kczy.this, "正在加载数据中\n请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		        ad.show();
			  Intent it=new Intent(StudyProgressTabs_tab_kczy.this,StudyProgressTabs_tab_kczyitem.class);
			  Bundle b=new Bundle();
			  // Reads mydata at click time, so position indexes the same list setList built the
			  // rows from.
			  ArrayList<Map<String,Object>> mylist=(ArrayList<Map<String,Object>>) mydata.get("data");
		        b.putString("coursename","《"+mylist.get(position).get("COURSENAME")+"》");
		        b.putString("term", "第"+mylist.get(position).get("TERM") +"学期");
		        b.putString("score", "课程作业分数："+mylist.get(position).get("SCORE"));
		        // Appending "" turns a numeric or null ID into a string; the detail screen reads
		        // it back under "courseid".
		        b.putString("courseid", mylist.get(position).get("ID")+"");
                it.putExtras(b);
                startActivity(it);
         }  
   };
   @Override
	public void onRefresh() {
		   // Pull-to-refresh reruns the same fetch, and the handler stops the spinner in every
		   // outcome.
		   getData();
	}
}
