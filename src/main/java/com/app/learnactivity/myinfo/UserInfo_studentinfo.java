/*
 * Shows the student's enrollment record as a list of name and content pairs. onCreate shows a
 * loading dialog and the spinner, then getData posts the cached student id together with the
 * device id on a background thread. It sends 0, 1 or 2 to the handler built in updateUi, and 1
 * makes setList bind mydata's data rows to the list. Each outcome closes the dialog and stops the
 * spinner, and pulling to refresh runs getData again.
 */
package com.app.learnactivity.myinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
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
 * 我的学籍
 */
public class UserInfo_studentinfo extends Activity implements SwipeRefreshLayout.OnRefreshListener{

	private TextView bartitle;//标题		
	private ApplicationUtil appcache;//缓存		
	private SwipeRefreshLayout mSwipeLayout;//预加载
	private ListView listview=null;//学籍数据
	private Handler handler;//处理界面更新消息
	private MyAlertDialog ad=null;//加载中
	/**
	 * Replaced by the worker thread on each load and read by setList on the UI thread only after
	 * message 1 arrives.
	 */
	private Map<String,Object> mydata = new HashMap<String,Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_userinfo_studentinfo);
		
		listview = (ListView) findViewById(R.id.userinf_studentinfolist);
		bartitle=(TextView) findViewById(R.id.msgbartitle);
		bartitle.setText("我的学籍");
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		
		ad = new MyAlertDialog(this,"正在加载学籍数据\n请稍等..","#ffffff",R.layout.custom_alert_loading,
				R.id.load_txt);
		ad.show();
		mSwipeLayout.setRefreshing(true);
		// setcache must set appcache before the worker reads it, and updateUi must create handler
		// before getData can call sendMessage.
		setcache();
		updateUi();
		getData();
	}
	
	/**
	 * 设置全局缓存
	 */
	public void setcache(){
		appcache=(ApplicationUtil) getApplication();
		appcache.addActivity(this);
	};
	
	/**
	 * 处理界面更新消息
	 */
	public void updateUi(){
		// Created on the UI thread, so it runs on the main looper; messages from the worker are
		// therefore handled where views may be changed.
		handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0://无网络连接
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(UserInfo_studentinfo.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
					break;
				case 1://有数据
					// setList runs synchronously between the two spinner calls; a message 2 it
					// sends is handled after this case and shows the toast.
					mSwipeLayout.setRefreshing(true);
					setList();
					closeAlert();				
					mSwipeLayout.setRefreshing(false);
					break;
				case 2://无数据
					closeAlert();	
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(UserInfo_studentinfo.this, 
							"没有相关的学籍信息", Toast.LENGTH_LONG).show();					
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
	
	/**
	 * 设置列表数据
	 */
	public void setList(){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		ArrayList<Map<String,Object>> mylist = new ArrayList<Map<String,Object>>();
		try {
			// A value that is not an ArrayList makes the cast throw, which the catch reports as no
			// data, the same as a null or empty list.
			mylist = (ArrayList<Map<String,Object>>) mydata.get("data");
			//设置数据列表
			if(mylist!=null&&mylist.size()>0){			
				for (Map<String,Object> m : mylist) { 
				
					 HashMap<String, Object> map = new HashMap<String, Object>();  
					map.put("name", m.get("name"));
					// content is turned into text and null becomes an empty string, e.g. a number
					// 20 shows as 20; name is passed as it is, and SimpleAdapter shows a null
					// there as empty text.
					map.put("content",m.get("content") != null ? ""+m.get("content") : "");
				
					 list.add(map); 
					 
				}

				SimpleAdapter mSchedule = new SimpleAdapter(this, 
						list, 
						R.layout.custom_userinfo_studentinfo_item, 
						new String[] {"name","content"},  
						new int[] { R.id.userinfo_studentinfo_name,R.id.userinfo_studentinfo_content}
				);

				listview.setAdapter(mSchedule);
			}else{
				
				sendMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(2);
		}
		
	};
	
	/**
	 * 获取数据
	 */
	public void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {	
				//首先设置网络参数
				Map<String, Object> map = new HashMap<String, Object>(0);//网络参数	
				map.put("stuid", appcache.getStuid());
				// Runs on the worker thread; the device id is read twice, and a null or blank one
				// is sent as "0", so mobileKey always has a value.
				TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				String deviceId= StringUtils.isNotBlank(TelephonyMgr.getDeviceId())?TelephonyMgr.getDeviceId():"0";
				map.put("mobileKey", deviceId);
				//设置url地址
				String resulturl="http://learn.example:80/edu3/edu3/app/urlto/studentinfo-getinfo.html";
				//获取返回的数据
				String result = HttpUtil.getResultByPost(resulturl, map,UserInfo_studentinfo.this,null);
				if(SysUtil.isBlank(result)||"NO_NET".equals(result)){
					sendMessage(0);//无网络连接
				}else{
					
					//转化为map结构数据
					mydata = StringToJson.parseJSON2Map(result);
					
					// A reply that parses to null, to an empty map or to a map without code is
					// handled like a network failure, not as no data.
					if(mydata==null||mydata.size()<=0||!mydata.containsKey("code")){//数据无效
						sendMessage(0);//提示无法加载数据
					}else{
					
						// toString lets both a numeric 1 and the string "1" match the check below.
						String code = mydata.get("code").toString();
						//判断是否有数据
						if("1".equals(code)){
							
							sendMessage(1);//有数据
						}else{
							
							sendMessage(2);//无数据
						}
					}
				}

			}
		}).start();
	};
	
	/**
	 * 发送信息到handler
	 * @param kind 消息类型
	 */
	private void sendMessage(int kind){
		Message message = new Message();
		message.what =kind;
		// handler is set only by updateUi, which onCreate calls before getData starts the worker.
		handler.sendMessage(message);
	};
	
	/**
	 * 关闭加载中
	 */
	private void closeAlert(){
		if(ad!=null){
			ad.dismiss();
		}
	};

	/**
	 * 关闭加载中
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the dialog when the screen stops so it is not left showing; closeAlert skips a
		// null dialog.
		closeAlert();
	};
	
	/**
	 * 刷新重新加载数据
	 */
	@Override
	public void onRefresh() {
		// Refresh reuses getData; only the swipe spinner shows, not the loading dialog.
		getData();
	};
	
	/**
	 * 返回上一页
	 * @param view 点击的视图
	 */
	public void msgdetailBack(View view){
		// Its public signature taking a View fits a layout onClick handler; finishing returns to
		// the previous screen.
		finish();
	};
}
