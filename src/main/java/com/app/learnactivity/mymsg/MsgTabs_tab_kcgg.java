/*
 * Shows course notices for the cached student and tracks which are unread. getData posts the
 * student id on a background thread and signals the main-thread handler with a code. On success,
 * setList copies each notice into listdata with display keys and binds it through MsgAdapter,
 * which colors unread rows. Tapping a row opens Msg_content for a result, and a result code of 200
 * marks that row read and rebinds the kept listdata; refresh clears listdata so the next success
 * rebuilds it.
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
import android.view.View;
import android.widget.AdapterView;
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

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MsgTabs_tab_kcgg extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	
	private ListView listview;
	private ApplicationUtil appcache;
	private MyAlertDialog ad=null;
	private Map<String, Object> mydata = new HashMap<String, Object>();
	private Handler handler;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Index of the row last tapped; onActivityResult uses it to find which notice to mark read.
	 */
	private int position;
	/**
	 * Shared with the adapter, so edits to these maps show once setList rebinds.
	 */
	private ArrayList<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
		listview = (ListView)findViewById(R.id.custom_list);
		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);

		ad = new MyAlertDialog(MsgTabs_tab_kcgg.this,"正在加载课程公告数据\n,请稍等..","#ffffff", R.layout.custom_alert_loading,R.id.load_txt);
		ad.show();
		
		mSwipeLayout.setRefreshing(true);
		
		setcache();
		// updateUi must run before getData because the fetch thread reports through handler.
		// setcache must run before both because that thread reads the student id from appcache.
		updateUi();
		getData();
	}
	
	public void setcache(){
		this.appcache = (ApplicationUtil)this.getApplication();
		this.appcache.addActivity(this);
	}
	
	public void updateUi(){
		// Created in onCreate, so it handles messages on the main thread. Code 0 is no usable
		// reply, 1 builds or rebinds the list, and 2 reports no notices.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(MsgTabs_tab_kcgg.this, "请检查你的网络连接！", Toast.LENGTH_LONG).show();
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
					Toast.makeText(MsgTabs_tab_kcgg.this, "没有相关的课程公告", Toast.LENGTH_LONG).show();
				break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void setList(){
		ArrayList<Map<String,Object>> mylist = new ArrayList<Map<String,Object>>();
		try{
			// 列表为空时才从返回数据重新构建
			if(listdata == null || listdata.size() <= 0){
				mylist = (ArrayList<Map<String,Object>>)mydata.get("data");
				if(mylist != null && mylist.size() > 0)
				{
					for(Map<String,Object> m:mylist){
						// The copy keeps the original keys, such as msgid and isRead, that the
						// click listener reads, beside the display keys added here.
						HashMap<String,Object> map = new HashMap<String,Object>(m);
						map.put("ItemImg", R.drawable.msg_swtz);
						map.put("ItemTitle", m.get("title"));
						map.put("ItemJsName", m.get("sendman"));
						map.put("ItemTime", m.get("time"));
						map.put("ItemRead", m.get("isRead"));
						map.put("ItemCourseName", m.get("coursename"));
						listdata.add(map);
					}
				}else{
					// Code 2 is queued, but the code below still binds listdata, so an empty reply
					// leaves an empty list shown.
					sendMessage(2);
				}
			}
			
			// Keys map in order to the ids: ItemCourseName lands in kcggtitle, the view MsgAdapter
			// colors, and ItemTitle lands in kcggkcname.
			MsgAdapter mSchedule = new MsgAdapter(MsgTabs_tab_kcgg.this, "kcgg",listdata,
					R.layout.custom_list_item_kcgg,
					new String[]{"ItemImg","ItemCourseName","ItemJsName","ItemTime","ItemTitle"},
					new int[]{R.id.kcggimg,R.id.kcggtitle,R.id.kcggjsname,R.id.kcggtime,R.id.kcggkcname});
			listview.setAdapter(mSchedule);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					position = arg2;
					// The tapped row keeps its notice's fields, and ItemRead is set once it is read.
					Map<String,Object> map  = (Map<String,Object>) arg0.getItemAtPosition(arg2);
					boolean isRead = false;
					if(map.get("ItemRead") != null){
						isRead = Boolean.parseBoolean(map.get("ItemRead").toString());
					}
					if(map.containsKey("isRead") && !isRead){
						// Lowers the shared unread count only when the reply has "isRead" and the
						// row is not read yet.
						appcache.setMsgcount(appcache.getMsgcount()-1);
					}
					Intent it = new Intent(MsgTabs_tab_kcgg.this,Msg_content.class);
					Bundle b = new Bundle();
					// The id is sent as a string, so a missing msgid arrives as "null".
					b.putString("msgid",""+map.get("msgid"));
					b.putString("msgType","kcgg");
					it.putExtras(b);
					// Request code 0 is not checked on return; only the result code selects the
					// action.
					startActivityForResult(it, 0);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(2);
		}
		
	}
	
	public void getData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, Object>tempdata = new HashMap<String, Object>(0);
				tempdata.put("stuid", appcache.getStuid());
				
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/message-kcgg.html", tempdata, MsgTabs_tab_kcgg.this, null);
				if (SysUtil.isBlank(result)||"NO_NET".equals(result)){
					sendMessage(0);
				} else {
					// A reply that parses to null, to an empty map or to one without "code" gives
					// 0. A "code" other than the string "1" gives 2.
					mydata = StringToJson.parseJSON2Map(result);
					if(mydata != null && mydata.size()>0 && mydata.containsKey("code")){
						if("1".equals(mydata.get("code"))){
							sendMessage(1);
						}else{
							sendMessage(2);
						}
					}else{
						sendMessage(0);
					}
				}
			}
		}).start();
	}
	
	private void sendMessage(int what){
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	private void closeAlert(){
		if(ad != null){
			ad.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		closeAlert();
	}

	@Override
	public void onRefresh() {
		// A fresh list makes the next code-1 setList build rows from the new reply instead of
		// reusing the old ones.
		listdata = new ArrayList<Map<String, Object>>();
		getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 200 leaves the row unchanged.
		switch(resultCode){
			case 200:
				// 详情页返回后将该条公告标记为已读
				Map<String,Object> m = (Map<String,Object>) listview.getItemAtPosition(position);
				// This map is the one held in listdata, so code 1 rebinds it with ItemRead true
				// and MsgAdapter paints that title black.
				m.put("ItemRead", true);
				sendMessage(1);
			break;
		}
	}

}
