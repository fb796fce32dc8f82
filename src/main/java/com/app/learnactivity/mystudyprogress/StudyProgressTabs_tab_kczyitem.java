/*
 * Shows the assignment items for one course. The header comes from the launching intent's extras,
 * and the rows come from a server request that sends the student id and that course id. The flow
 * matches the list screen: onCreate shows a loading dialog and reads the extras, builds the
 * main-thread handler, registers with the application, then runs getData on a worker thread. The
 * worker posts 0 for failure, 1 for success and 2 for no data, and on success setList formats ten
 * text fields per assignment into a SimpleAdapter. mydata is written by the worker and read by
 * setList.
 */
package com.app.learnactivity.mystudyprogress;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 课程作业事项类
 *
 */
public class StudyProgressTabs_tab_kczyitem  extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	private MyAlertDialog ad=null;
	private ApplicationUtil appcache;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Header views filled once from the extras in getValue; only the list below them reloads.
	 */
	ListView kczy_list;
	TextView kczy_coursename,kczy_term,kczy_score;
	/**
	 * Course id taken from the extras and sent with every fetch, including refreshes.
	 */
	private String courseid;
	private Map<String, Object> mydata=new HashMap<String, Object>();
	private TextView msgtitle;
	private Handler handler;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.custom_studyprogress_kczy);
	        kczy_list=(ListView)findViewById(R.id.kczy_list);
	        kczy_coursename=(TextView)findViewById(R.id.kczy_coursename);
	        kczy_term=(TextView)findViewById(R.id.kczy_term);
	        kczy_score=(TextView)findViewById(R.id.kczy_score);
	        msgtitle=(TextView)findViewById(R.id.msgbartitle);
	        msgtitle.setText("课程作业");
	        mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.reflush_list);
	        mSwipeLayout.setOnRefreshListener(this);
	        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
	                android.R.color.holo_green_light,
	                android.R.color.holo_orange_light,
	                android.R.color.holo_red_light);
	        ad=new MyAlertDialog(StudyProgressTabs_tab_kczyitem.this, "正在加载作业信息数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
			ad.show();
	        mSwipeLayout.setRefreshing(true);
	       // Must run before getData because the worker sends courseid; the extras are the keys
	       // put by the list screen's click listener.
	       getValue(getIntent().getExtras());
	       updateUi();
	       setcache();
	       getData();
		}
	 
	
	      public void updateUi() {
	    	  	// Bound to the main looper, so the status codes posted from the worker are handled
	    	  	// where views can be updated.
	    	  	handler = new Handler() {

	    		@Override
	    		public void handleMessage(Message msg) {// handle message
	    			switch (msg.what) {//根据不同的消息ID来处理不同的业务逻辑
	    				case 0://不成功
	    					closeAlert();
	    					mSwipeLayout.setRefreshing(false);
	    					Toast.makeText(StudyProgressTabs_tab_kczyitem.this,  "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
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
	    					Toast.makeText(StudyProgressTabs_tab_kczyitem.this, "没有相关的作业信息数据", Toast.LENGTH_LONG).show();
	    					break;
	    			}

	    			super.handleMessage(msg);
	    		}

	    	};
	    }
	
    /**
     * Takes a View so it fits the signature Android requires for a method named in a layout's
     * onClick attribute.
     */
    public void msgdetailBack(View v){
		finish();
	}
   
  private void  getValue(Bundle b){
	  // A key missing from the extras gives null, so the request would carry a null courseid.
	  courseid=b.getString("courseid");
	  kczy_coursename.setText(b.getString("coursename"));
	  kczy_term.setText(b.getString("term"));
	  kczy_score.setText(b.getString("score"));
  }
	public void setcache(){
		appcache=(ApplicationUtil)getApplication();
		appcache.addActivity(this);
	}
	
   
    @SuppressWarnings("unchecked")
	public void setList(){
    ArrayList<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    try{
          // Any cast failure or other exception while building rows ends in the catch and shows
          // the no-data toast.
          ArrayList<Map<String,Object>> mylist=(ArrayList<Map<String,Object>>) mydata.get("data");
          if(mylist!=null && mylist.size()>0){
        	  for(Map<String,Object> m:mylist){
        		   Map<String,Object> map=new HashMap<String,Object>();
        	        // Keys t1 to t10 pair, in order, with the ten view ids given to the adapter
        	        // below.
        	        map.put("t1",m.get("name"));
        	        map.put("t2","年度："+m.get("year"));
        	        map.put("t3","学期："+m.get("term"));
        	        map.put("t4","类型："+m.get("type"));
        	        map.put("t5","状态："+m.get("status"));
        	        // With starttime S and endtime E this reads "起始时间：S至E"; as in the neighbouring
        	        // fields, a missing value prints "null".
        	        map.put("t6","起始时间："+m.get("starttime")+"至" +m.get("endtime"));
        	        map.put("t7","剩余时间："+m.get("surplustime"));
        	        // Unlike the other fields, score shows only when present and non-blank; null,
        	        // missing or whitespace-only values give just "分数：".
        	        map.put("t8","分数："+(m.get("score")!=null && m.containsKey("score") && StringUtils.isNotBlank(m.get("score").toString())?m.get("score").toString():""));
        	        map.put("t9","是否典型批改："+m.get("isdxpg"));
        	        map.put("t10"," 是否优秀作业："+m.get("sfyxzy"));
        	        list.add(map);
        	 }
          //创建Adapter
         SimpleAdapter mSchedule = new SimpleAdapter(  
           this,list,             //数据源 
           R.layout.custom_studyprogress_kczy_item,         //ListItem的XML实现
         new String[] {"t1", "t2", "t3", "t4","t5","t6","t7","t8","t9","t10"}, 
         new int[] {R.id.kczy_name,R.id.kczy_xn,R.id.kczy_xq,R.id.kczy_lx,R.id.kczy_zt,R.id.kczy_qssj,R.id.kczy_syts,R.id.kczy_fs,R.id.kczy_sfdxpg,R.id.kczy_sfyxzy});   
         //添加并且显示
          kczy_list.setAdapter(mSchedule);
       }else{
    	  // Reached when "data" is absent or empty even though code was "1".
    	  sendMessage(2);
       }
   }catch(Exception e){
	   e.printStackTrace();
	   sendMessage(2);
   }
  }
   
   /**
    * 
    * 获取作业信息列表数据
    */
  
   
   public void getData(){
	 new Thread(new Runnable() {
 		
 		@Override
 		public void run() {
 			Map<String,Object> map=new HashMap<String,Object>(0);
 			map.put("stuid", appcache.getStuid());
 			// Sends courseid next to stuid so the server returns items for this one course.
 			map.put("courseid",courseid);
 			String result=HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/myprogress-kczy-ItemInfo.html", map, StudyProgressTabs_tab_kczyitem.this, null);
 			// A blank result or "NO_NET" is reported as a connection failure.
 			if(!SysUtil.isBlank(result) && !"NO_NET".equals(result)){
 				mydata=StringToJson.parseJSON2Map(result);
 				if(mydata!=null && mydata.size()>0 && mydata.containsKey("code")){
 					// Code "1" leads to setList; any other code shows the no-assignment toast.
 					if("1".equals(mydata.get("code"))){
 						sendMessage(1);
 					}else{
 						sendMessage(2);
 					}
 				}else{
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
	   // The handler field is set in updateUi, which onCreate calls before getData, so the worker
	   // always has a target.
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
        // Dismisses a loading dialog still showing when the user leaves, so it does not outlive
        // the screen.
        closeAlert();
     }

@Override
public void onRefresh() {
	// Pull-to-refresh fetches again with the same stuid and courseid and rebuilds the list from
	// the new mydata.
	getData();
}
   
}
