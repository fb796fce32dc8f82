/*
 * Shows the user's notice list fetched from the server, with pull-to-refresh and a loading dialog.
 * onCreate registers the activity with the application object, builds the main-thread Handler and
 * then starts a background request. The request thread parses the reply into mydata and posts code
 * 0 (network or parse failure), 1 (success) or 2 (non-success code) to the Handler. Code 1 runs
 * setList, which turns the entries under mydata's "data" key into listdata rows and binds the
 * adapter. Tapping a row opens Msg_content, and when that screen returns result 200 the tapped row
 * is flagged read and the list is rebound.
 */
package com.app.learnactivity.mymsg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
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

/**
 *	事务通知
 */
@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class MsgTabs_tab_swtz extends Activity implements OnRefreshListener {
	
	private ListView listview;
	private Handler handler;
	private MyAlertDialog ad=null;
	private SwipeRefreshLayout mSwipeLayout;
	// Parsed server reply, written by the request thread and then read by setList on the main
	// thread; its "data" entry holds the raw message maps.
	private Map<String, Object> mydata=new HashMap<String, Object>();
	// Adapter rows; setList fills it only while it is empty, and onRefresh swaps in a new empty
	// list to force a rebuild.
	private ArrayList<Map<String, Object>> listdata=new ArrayList<Map<String, Object>>();
	private ApplicationUtil appcache;
	// Row index of the last tapped item, read back in onActivityResult to find the row to mark as
	// read.
	private int position;
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
		listview=(ListView)findViewById(R.id.custom_list);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(
        		android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light, 
        		android.R.color.holo_red_light);
        
		ad =  new MyAlertDialog(this, "正在加载事务通知数据\n"
				+ ",请稍等.." ,"#ffffff",R.layout.custom_alert_loading,R.id.load_txt);
		ad.show();
		mSwipeLayout.setRefreshing(true);
		setcache();
		// The Handler must exist before getData starts, because the request thread posts its
		// result through it.
		updateUi();
		getData(); 
	}
	/**
	 * 获取全局变量
	 */
	public void setcache() {
		appcache = (ApplicationUtil) getApplication();
		appcache.addActivity(this);
	}
	
	public void updateUi() {

		handler=new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 case 0:
					 closeAlert();
					 mSwipeLayout.setRefreshing(false);
					 Toast.makeText(MsgTabs_tab_swtz.this,
					 "请检查你的网络连接！", Toast.LENGTH_LONG).show();
					 break;
				 case 1:
					 mSwipeLayout.setRefreshing(true);
					 setList();
					 closeAlert();
					 mSwipeLayout.setRefreshing(false);
					 break;
				 case 2:
					 closeAlert();
					 mSwipeLayout.setRefreshing(false);
					 Toast.makeText(MsgTabs_tab_swtz.this,
					 "没有相关的事务通知", Toast.LENGTH_LONG).show();
					 break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 设置适配器
	 */
	public void setList() {
		ArrayList<Map<String, Object>> mylist=new ArrayList<Map<String,Object>>();
		try {
			// Rows are built once per list; a later code 1, such as after returning from the
			// detail screen, reuses the existing rows with their updated ItemRead flags.
			if(listdata==null||listdata.size()<=0){
			   mylist = (ArrayList<Map<String, Object>>) mydata.get("data");
				if(mylist!=null&&mylist.size()>0){
				for(Map<String, Object> m:mylist){
				 // Each row copies the server map, so keys such as resourceid and isRead stay
				 // available to the click handler, and adds the Item* keys the adapter binds to.
				 HashMap<String, Object> map = new HashMap<String, Object>(m);
					map.put("ItemImg", R.drawable.msg_swtz);
					map.put("ItemUser",m.get("sender"));
				 	map.put("ItemTitle",m.get("msgTitle"));
					map.put("ItemTime",m.get("sendTime"));
					map.put("ItemRead",m.get("isRead"));
					listdata.add(map);
				}	
			  }else{
				// An empty or missing "data" list reports that there are no notices, yet the
				// adapter below is still bound to the empty list.
				sendMessage(2);
			  }
			}
	     MsgAdapter mSchedule = new MsgAdapter( this,
				 "swtz",	listdata ,
				 R.layout.custom_list_item_swtz,new String[] {"ItemImg","ItemTitle","ItemUser","ItemTime" },
				 new int[] { R.id.msg_tab_img1,R.id.msg_tab1_title,R.id.textView3,R.id.textView2});
		
		listview.setAdapter(mSchedule); 
		listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					position=arg2;
					Map<String, Object> map=(Map<String, Object>) arg0.getItemAtPosition(arg2);
					boolean isread=false;
					if(map.get("ItemRead")!=null){
					  // parseBoolean yields true only for the text "true", ignoring case, so a
					  // missing or other value counts as unread.
					  isread=Boolean.parseBoolean(map.get("ItemRead").toString());
					} 
					// The shared unread counter drops only for a server-supplied row not yet read;
					// e.g. with a count of 5, opening an unread row gives 4, and since the return
					// marks it read, opening it again leaves 4.
					if(map.containsKey("isRead")&&!isread){
						appcache.setMsgcount(appcache.getMsgcount()-1);
					}
					Intent it = new Intent(MsgTabs_tab_swtz.this,Msg_content.class);
					Bundle b = new Bundle();
					b.putString("msgid", ""+map.get("resourceid"));
					b.putString("msgType", "swtz");
					it.putExtras(b);
					
					// Request code 0; the reply is handled in onActivityResult, which reacts only
					// to result code 200.
					startActivityForResult(it, 0);
				}
		
		});
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(2);
		}
	}
	
	
	/**
	 * 获取数据
	 */
	public void getData() {
			new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, Object> map=new HashMap<String, Object>(0);
				map.put("userid", appcache.getUserid());
				String result=HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/message-ajax.html", map, MsgTabs_tab_swtz.this,appcache.getRsa());
				// A blank reply or the NO_NET marker from HttpUtil means the request failed.
				if(SysUtil.isBlank(result)||"NO_NET".equals(result)){//连接失败
					sendMessage(0);
				}else{
					mydata = StringToJson.parseJSON2Map(result);
					if(mydata==null||mydata.size()<=0||!mydata.containsKey("code")){
						sendMessage(0);
					}else{
						// Only a code equal to the string "1" counts as success; any other code
						// shows the no-notices message.
						if("1".equals(mydata.get("code"))){
							sendMessage(1);
						}else{
							sendMessage(2);
						}
					}
				}
			}}).start();
	}

	
	  // Routes a status code to the Handler so the UI work runs on the main thread; called from
	  // the request thread and from setList.
	  private void sendMessage(int what) {
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
	  }
	  
	  /**
	   * 关闭加载框
	   */
	  private void closeAlert() {
			if (ad != null) {
				ad.dismiss();
			}
	  }
	  
	  protected void onStop() {
		  super.onStop();
		  closeAlert();
	  }
      /**
       * 刷新
       */
	@Override
	public void onRefresh() {
		// Clearing the rows makes the next code 1 rebuild them from fresh data instead of reusing
		// the old list.
		listdata=new ArrayList<Map<String,Object>>();
		getData();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 200: {
			// The same map object sits in listdata, so setting ItemRead here carries into the
			// rebound list.
			Map<String, Object> m =(Map<String, Object>) listview.getItemAtPosition(position);
			m.put("ItemRead", true);
			sendMessage(1);
			break;
		 }
		}
    }  
	 
}
