/*
 * Lists the attachments of one message and opens a tapped attachment's download address in
 * whatever app handles ACTION_VIEW. The message id comes from the launching Intent. getData posts
 * it on a background thread, stores the parsed reply in mydata and signals the main-thread handler
 * with a code; on success, setList builds name and detail rows and attaches the click listener.
 * Swipe-to-refresh runs the same fetch again, and each result code dismisses the loading dialog
 * and stops the spinner.
 */
package com.app.learnactivity.mymsg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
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

public class AttachsList extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	
	private ListView listview = null;
	private MyAlertDialog ad=null;
	private Map<String, Object> mydata = new HashMap<String, Object>();
	private Handler handler;
	private TextView bartitle;
	private ApplicationUtil appcache;
	private SwipeRefreshLayout mSwipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_userinfo_studentinfo);
		listview = (ListView)findViewById(R.id.userinf_studentinfolist);
		bartitle = (TextView)findViewById(R.id.msgbartitle);
		bartitle.setText("附件下载");

		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);

		ad = new MyAlertDialog(this,"正在加载附件数据\n请稍等..","#ffffff", R.layout.custom_alert_loading,R.id.load_txt);
		ad.show();

		mSwipeLayout.setRefreshing(true);
		setcache();
		// updateUi must run before getData, because the fetch thread calls sendMessage, which
		// needs handler to be set.
		updateUi();
		getData();
	}
	
	public void setcache(){
		this.appcache = (ApplicationUtil)this.getApplication();
		this.appcache.addActivity(this);
	}
	
	public void updateUi(){
		// Created in onCreate, so it is bound to the main thread's Looper and setList and the
		// toasts run where views may be changed. Code 0 is no usable reply, 1 is success, and 2 is
		// a code other than "1" or an empty list.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						closeAlert();
						mSwipeLayout.setRefreshing(false);
						Toast.makeText(AttachsList.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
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
						Toast.makeText(AttachsList.this, "没有附件数据", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	private void sendMessage(int what){
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	public void setList(){
		ArrayList<HashMap<String,Object>> list =  new ArrayList<HashMap<String,Object>>(); 
		ArrayList<Map<String,Object>> mylist = new ArrayList<Map<String,Object>>();
		try{
			mylist = (ArrayList<Map<String,Object>>)mydata.get("data");
			// An empty or missing "data" array, or a "data" value that is not an ArrayList (caught
			// below as a ClassCastException), ends in code 2 and the no-attachments toast.
			if(mylist != null && mylist.size() > 0){
				for(Map<String,Object> m:mylist){
					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("attachsname", m.get("attachsname"));
					map.put("attachsdetail", m.get("attachsdetail"));
					// downurl is kept in the row but bound to no view. The click listener reads it
					// from the tapped row.
					map.put("downurl", m.get("downurl"));
					list.add(map);
				}
				
				SimpleAdapter mSchedule = new SimpleAdapter(this, list,
						R.layout.attachs_item,
						new String[]{"attachsname","attachsdetail"}, 
						new int[]{R.id.attachsname,R.id.attachsdetail});
				listview.setAdapter(mSchedule);
				// The listener is attached only once rows exist.
				listview.setOnItemClickListener(listener);
			}else{
				sendMessage(2);
			}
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
				// Requires the launching Intent to carry a "msgid" string extra. It is read on
				// this background thread at each fetch, including refreshes.
				tempdata.put("msgid", getIntent().getExtras().getString("msgid"));
				
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/message-attchslist.html", tempdata, AttachsList.this, null);
				if (SysUtil.isBlank(result)||"NO_NET".equals(result)){
					sendMessage(0);
				} else {
					mydata = StringToJson.parseJSON2Map(result);
					// A reply that parses to null, to an empty map or to one without "code" gives
					// 0, like a network failure. A "code" that is not the string "1" gives 2.
					if(mydata != null && mydata.size()>0  && mydata.containsKey("code")){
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
	
	private void closeAlert(){
		if(ad != null){
			ad.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the loading dialog from outliving the visible screen when the user
		// leaves before the reply arrives.
		closeAlert();
	}
	
	@Override
	public void onRefresh() {
		getData();
	}
	
	/**
	 * Built when the activity is constructed, so it already exists when setList attaches it.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The tapped row, so a refresh that replaced mydata can't change what it opens.
			Map<String,Object> map = (Map<String,Object>) arg0.getItemAtPosition(arg2);

			try{
				// 用 ACTION_VIEW 打开附件的下载地址
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// 要打开的地址
				Uri content_url = Uri.parse(map.get("downurl").toString());
				// A row without downurl makes toString throw, and startActivity throws when no app
				// can view the URI. Both are caught and shown as the same short toast.
				intent.setData(content_url);
				startActivity(intent);
			}catch(Exception e){
				Toast.makeText(AttachsList.this, "无法解析下载地址！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * Finishing leaves onStop to dismiss the dialog if it is still showing.
	 */
	public void msgdetailBack(View v){
		this.finish();
	}
}
