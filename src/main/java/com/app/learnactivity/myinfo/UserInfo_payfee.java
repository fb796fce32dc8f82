/*
 * Shows the student's fee records in a list. onCreate shows a loading dialog and the swipe
 * spinner. getData then posts the cached student id on a background thread, parses the JSON reply
 * into mydata and sends one of three codes to the handler built in updateUi: 0 for no reply or an
 * invalid map, 1 when code is "1", and 2 otherwise. The handler runs on the UI thread, where code
 * 1 makes setList turn mydata's data rows into list items. Every branch closes the dialog and
 * stops the spinner, and a pull to refresh runs getData again.
 */
package com.app.learnactivity.myinfo;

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

/**
 * 我的缴费
 */
public class UserInfo_payfee extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	
	private TextView bartitle;//标题	
	private ApplicationUtil appcache;//全局缓存	
	private SwipeRefreshLayout mSwipeLayout;//预加载样式
	private Handler handler;//处理界面更新消息
	private ListView listview=null;
	private MyAlertDialog ad=null;//加载中
	/**
	 * Replaced by the background thread on each load and read by setList on the UI thread only
	 * after message 1 arrives; it stays an empty map until the first reply is parsed.
	 */
	private Map<String,Object> mydata = new HashMap<String,Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout and list id with the student-record screen; the title text set below
		// and the item layout in setList tell the two apart.
		setContentView(R.layout.custom_userinfo_studentinfo);
		listview = (ListView) findViewById(R.id.userinf_studentinfolist);
		bartitle=(TextView) findViewById(R.id.msgbartitle);
		bartitle.setText("我的缴费");
		
		//初始化预加载方法
		mSwipeLayout =(SwipeRefreshLayout) findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		
		ad = new MyAlertDialog(this,"正在加载缴费数据\n请稍等..","#ffffff",R.layout.custom_alert_loading,
				R.id.load_txt);
		ad.show();
		mSwipeLayout.setRefreshing(true);
		// The order matters: setcache must set appcache before the worker reads the student id,
		// and updateUi must create handler before any sendMessage call, or sendMessage would hit a
		// null handler.
		setcache();
		updateUi();
		getData();
	}
	
	/**
	 * 全局缓存数据
	 */
	public void setcache(){
		appcache=(ApplicationUtil) getApplication();
		appcache.addActivity(this);
	}
	
	/**
	 * 多线程管理UI调用
	 */
	public void updateUi(){
		// Created on the UI thread with no looper argument, so it binds to the main looper;
		// messages sent from the worker thread are handled on the UI thread, where views may be
		// changed.
		handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(UserInfo_payfee.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
					break;
				case 1:
					// The spinner is turned on and off in the same call because setList runs
					// synchronously; if setList finds nothing it queues message 2, which is
					// handled after this one and shows the toast.
					mSwipeLayout.setRefreshing(true);
					setList();
					closeAlert();	
					mSwipeLayout.setRefreshing(false);
					break;
				case 2:
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(UserInfo_payfee.this, 
							"没有相关的缴费信息", Toast.LENGTH_LONG).show();					
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
	
	/**
	 * 发送消息到handler
	 * @param kind 消息类型
	 */
	private void sendMessage(int kind){
		Message message = new Message();
		message.what =kind;
		handler.sendMessage(message);
	};
	
	/**
	 * 初始化列表功能
	 */
	public void setList(){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		ArrayList<Map<String,Object>> mylist = new ArrayList<Map<String,Object>>();
		try {
			// The cast throws if data is not an ArrayList, which lands in the catch and is
			// reported as no data, the same as a missing or empty list.
			mylist = (ArrayList<Map<String,Object>>) mydata.get("data");
			if(mylist!=null&&mylist.size()>0){			
				for (Map<String,Object> m : mylist) { 
				
					 HashMap<String, Object> map = new HashMap<String, Object>();  
					// Each row maps four reply fields in order to the four TextViews of the item
					// layout, e.g. a row with recpayFee 500, derateFee 100 and facepayFee 400
					// fills payfee_txt2 to payfee_txt4 with 500, 100 and 400; SimpleAdapter shows
					// a missing field as empty text.
					map.put("txt1", m.get("chargeyear"));//年份
					map.put("txt2", m.get("recpayFee"));//应缴费
					map.put("txt3",m.get("derateFee"));
					map.put("txt4", m.get("facepayFee"));
				
					 list.add(map); 
					 
				}

				SimpleAdapter mSchedule = new SimpleAdapter(this, 
						list, 
						R.layout.custom_userinfo_payfee_item, 
						new String[] {"txt1","txt2","txt3","txt4"},  
						new int[] { R.id.payfee_txt1,R.id.payfee_txt2,
									R.id.payfee_txt3,R.id.payfee_txt4}
				);

				listview.setAdapter(mSchedule);
			}else{			
				sendMessage(2);//handler
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(2);//handler
		}
		
	};
	
	/**
	 * 获取数据功能
	 */
	public void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {	
				//首先设置网络参数
				Map<String, Object> map = new HashMap<String, Object>(0);//网络参数
				// Reads the id cached in the application object, which setcache must already have
				// set.
				map.put("stuid", appcache.getStuid());
				//设置url地址
				String resulturl="http://learn.example:80/edu3/edu3/app/urlto/payfee-ajax.html";
				//获取返回的数据
				String result = HttpUtil.getResultByPost(resulturl, map,UserInfo_payfee.this,null);
				// A blank reply and the NO_NET marker from HttpUtil both count as no connection
				// and send message 0.
				if(SysUtil.isBlank(result)||"NO_NET".equals(result)){//无网络连接时提示
					sendMessage(0);
				}else{
					
					//转化为map结构数据
					mydata = StringToJson.parseJSON2Map(result);
					// A reply that parses to null, to an empty map or to a map without code is
					// handled like a network failure, not as no data.
					if(mydata==null||mydata.size()<=0||!mydata.containsKey("code")){//返回数据不正确
						sendMessage(0);
					}else{//数据正确
					
						// equals matches only the String "1"; any other code, including a
						// non-String value, leads to message 2.
						if("1".equals(mydata.get("code"))){//有数据
						
							sendMessage(1);
						}else{
							
							sendMessage(2);
						}
					  }
				}

			}
		}).start();
	};
	
	
	
	/**
	 * 取消加载中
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
		// Dismisses the dialog once the screen is no longer visible so it is not left showing;
		// closeAlert skips a null dialog.
		closeAlert();
	}
	/**
	 * 刷新数据重新加载
	 */
	@Override
	public void onRefresh() {
		// Refresh reuses getData; the loading dialog is not shown again, only the swipe spinner.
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
