/*
 * Lists graduation-thesis bookings and lets the student book or cancel one. onCreate shows a
 * loading dialog and the refresh spinner, then checkOrderTime asks the server on a worker thread
 * whether booking is open. Worker threads never touch views. They only post integer codes to a
 * Handler created on the main thread, and the Handler updates the screen or starts the next
 * request. An open window leads to getData, which stores the reply in mydata and posts code 1, and
 * then setList builds the list. Item clicks start getOrderThesis or getCancelThesis, whose results
 * come back as codes 3 and 4. Pull-to-refresh restarts the chain from the open-time check.
 */
package com.app.learnactivity.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.learnactivity.myinfo.OrderSimpleAdapter;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OrderTabs_tab_yybylw extends Activity implements OnRefreshListener{

	private ListView listview;
	private SwipeRefreshLayout mSwipeLayout;
	private MyAlertDialog ad = null;
	
	private ApplicationUtil appcache;
	
	private Handler handler;
	
	/**
	 * Written by getData's worker thread and read by setList on the main thread once code 1
	 * arrives.
	 */
	private Map<String,Object> mydata = new HashMap<String,Object>();
	
	/**
	 * This field and the next three are set by the item click listener before a request thread
	 * starts, and that thread reads them.
	 */
	private String stulearnplanid;
	private String teachingPlanId;
	private String teachingPlanCourseId;
	
	/**
	 * The click listener sets this to "1" for the thesis button and "2" for the practice-report
	 * button. It is sent to the server as orderBook.
	 */
	private String assessType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        //设置页面    
        setContentView(R.layout.custom_list);
        
        listview = (ListView)findViewById(R.id.custom_list);
        
        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		// 设置小圆圈颜色
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		//初始化提示框
		ad = new MyAlertDialog(this, "正在加载预约毕业论文数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		// The loading dialog and the spinner stay up until the Handler processes the first result
		// code.
		ad.show();
		mSwipeLayout.setRefreshing(true);
		
		//设置缓存数据
        setcache();
        //初始化消息处理
        updateUi();
        //查询开放状态
        checkOrderTime();
	}

	/***
	 * 设置全局参数
	 */
	public void setcache(){
		appcache = ((ApplicationUtil) getApplication());
		appcache.addActivity(this);
	}

	/**
	 * Must run before any worker thread calls sendMessage, because handler is null until it is
	 * assigned here. onCreate calls it before checkOrderTime. The Handler is built on the main
	 * thread, so every case below can touch views.
	 */
	public void updateUi() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 0 means a blank or NO_NET response, or a reply with no code key.
				case 0:	
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(OrderTabs_tab_yybylw.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
					break;
				case 1:
					mSwipeLayout.setRefreshing(true);
					// setList may itself post code 2 when the data list is empty or malformed.
					setList();
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					break;
				// Code 2 means an empty list, a rejected code, or an unrecognised open-time
				// status.
				case 2:
					// 关闭提示框
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(OrderTabs_tab_yybylw.this, "没有预约毕业论文信息", Toast.LENGTH_LONG).show();
					break;
				/** 分别处理返回的信息 **/
				case 3:
					closeAlert();
					ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, "预约毕业论文",
							R.id.alertmsgTitle, msg.getData().getString("msg"),
							R.id.alertmsgContent,
							R.layout.custom_alert_hint,
							R.id.alertmsgCancel);
					// Only status 200 reloads the list. getOrderThesis reports 300 only when the
					// server replied with code "1" and status "300".
					if(200 == msg.getData().getInt("status")) getData();//刷新页面
					break;
				case 4:
					closeAlert();
					ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, "取消预约",
							R.id.alertmsgTitle, msg.getData().getString("msg"),
							R.id.alertmsgContent,
							R.layout.custom_alert_hint,
							R.id.alertmsgCancel);
					if(200 == msg.getData().getInt("status")) getData();//刷新页面
					break;
					// Sent when the open-time status is "300".
					case 5:
						mSwipeLayout.setRefreshing(false);
						closeAlert();
						ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, 
								"预约毕业论文已结束,如需帮助请与教务人员联系。", 
								"#ffffff",
								R.layout.custom_alert_err,
								R.id.alert_err_txt);
						ad.show();
						break;
					// Sent when the open-time status is "200".
					case 6:
						mSwipeLayout.setRefreshing(false);
						closeAlert();
						ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, 
								"预约毕业论文时间未到。", 
								"#ffffff",
								R.layout.custom_alert_err,
								R.id.alert_err_txt);
						ad.show();
						break;
					// Sent when the open-time status is "100", meaning booking is open, so the
					// list is fetched.
					case 7:
						//查询列表信息
						closeAlert();
						getData();
						break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}


	/***
	 * 验证预约毕业论文开放时间
	 */
	public void checkOrderTime(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Maps the reply to Handler codes: status "100" gives 7, "200" gives 6, "300"
				// gives 5, and any other or missing status gives 2. A code other than "1" also
				// gives 2, and a reply without code gives 0.
				String url = "http://learn.example:80/edu3/edu3/app/urlto/public-orderexam-batch.html";
				Map<String, Object> map = new HashMap<String,Object>(0);
				map.put("type", "thesis");
				String result = HttpUtil.getResultByPost(url, map,(Activity) OrderTabs_tab_yybylw.this, null);
				// A blank or NO_NET response is reported as code 0 before any parsing is tried.
				if(SysUtil.isBlank(result) || "NO_NET".equals(result)){
					sendMessage(0,null);
					return;
				}
				map = StringToJson.parseJSON2Map(result);
				System.out.println("result=="+result);
				if(map != null && map.size() > 0 && map.containsKey("code")){
					// The comparison is with the String "1", so code must come back from the
					// parser as that string.
					if("1".equals(map.get("code"))){
						if(map.containsKey("status")){
							String status = map.get("status").toString();
							if("100".equals(status)){
								sendMessage(7, null);
							}else if("200".equals(status)){
								sendMessage(6, null);
							}else if("300".equals(status)){
								sendMessage(5, null);
							}else{
								sendMessage(2, null);
							}
						}else{
							sendMessage(2, null);
						}
					}else{
						sendMessage(2, null);
					}
				}else{
					sendMessage(0, null);
				}
			}
		}).start();;
	}
	
	/***
	 * 设置预约列表
	 */
	public void setList(){
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
		try{
			// A list item missing coursename, term or type throws on toString. It lands in the
			// catch below, which sends code 2 instead of failing.
			mylist = (ArrayList<Map<String, Object>>)mydata.get("data");
		if(mylist != null && mylist.size()>0){
			for(Map<String,Object> m :mylist){
				// Each row copies the original map, so it keeps the server keys (type,
				// teachingPlan_Id, teachingPlanCourseId, stulearnplanid) that the click listener
				// reads. It also adds ItemTitle and ItemTerm for display.
				Map<String,Object> map = new HashMap<String,Object>(m);
				map.put("ItemTitle", m.get("coursename").toString());
				map.put("ItemTerm", m.get("term").toString());
				map.put("type", m.get("type").toString());
				list.add(map);
			}
			OrderSimpleAdapter mSchedule = new OrderSimpleAdapter(
					this,//上下文 
					list,
					R.layout.custom_list_item_yyxx,   
					new String[] {"ItemTerm","ItemTitle" },
					new int[] { R.id.yyxxterm,R.id.yyxxtitle},mylist 
					);
			listview.setAdapter(mSchedule);
			listview.setOnItemClickListener(itemlistener);
		}else{
			// Clears any rows from an earlier load so an empty reply leaves no stale entries.
			listview.setAdapter(null);
			sendMessage(2, null);
		}
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(2, null);
		}
	}
	
	/***
	 * 获取我的预约列表
	 */
	public void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://learn.example:80/edu3/edu3/app/urlto/course-status.html";
				Map<String, Object> map = new HashMap<String,Object>(0);
				map.put("stuid", appcache.getStuid());
				map.put("type", "orderGraduatePaper");
				String result = HttpUtil.getResultByPost(url, map,(Activity) OrderTabs_tab_yybylw.this, null);
				if(SysUtil.isBlank(result) || "NO_NET".equals(result)){
					sendMessage(0,null);
					return;
				}
				// mydata is replaced by each call. If parsing yields null or no code, the code is
				// 0 and setList is never reached.
				mydata = StringToJson.parseJSON2Map(result);
				if(mydata != null && mydata.size() > 0 && mydata.containsKey("code")){
					if("1".equals(mydata.get("code"))){
						sendMessage(1, null);
					}else{
						sendMessage(2, null);
					}
				}else{
					sendMessage(0, null);
				}
			}
		}).start();;
	}

	/***
	 * 发送消息 
	 */
	private void sendMessage(int what, Bundle b) {
		// Codes without a payload set null data. The Handler reads data only for codes 3 and 4,
		// and both of those always carry a Bundle.
		Message msg = new Message();
		msg.what = what;
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	//列表点击事件
	@SuppressLint("ShowToast")
	private OnItemClickListener itemlistener = new OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Dismisses any open dialog before building a new one, since ad holds only one dialog
			// at a time.
			closeAlert();
			TextView t =  (TextView)view.findViewById(R.id.yyxxtitle);
			Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			String type = map.get("type").toString();
			// For type "1" the two dialog buttons choose the assessment: the cancel slot books a
			// thesis ("1") and the sure slot books a practice report ("2"). Types other than "1"
			// and "8" do nothing on click.
			if("1".equals(type)){
				teachingPlanId = map.get("teachingPlan_Id").toString();
				teachingPlanCourseId = map.get("teachingPlanCourseId").toString();
				ad = new MyAlertDialog(OrderTabs_tab_yybylw.this);
				ad.setTitle("预约毕业论文");
				ad.setMessage("请选择预约《"+t.getText()+"》论文或者实践报告？");
				ad.setAlertmsgCancelOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						assessType = "1";
						closeAlert();
						ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, 
								"正在预约毕业论文请稍等..", 
								"#ffffff",
								R.layout.custom_alert_loading,
								R.id.load_txt);
						ad.show();
						getOrderThesis();
					}
				}, "毕业论文");
				ad.setAlertmsgSureOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeAlert();
						assessType = "2";
						ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, 
								"正在预约实践报告请稍等..", 
								"#ffffff",
								R.layout.custom_alert_loading,
								R.id.load_txt);
						ad.show();
						getOrderThesis();
					}
				}, "实践报告");
			}else if("8".equals(type)){
				stulearnplanid = map.get("stulearnplanid").toString();
				ad = new MyAlertDialog(OrderTabs_tab_yybylw.this);
				ad.setTitle("取消预约");
				ad.setMessage("是否要取消对《"+t.getText()+"》课程的预约吗？");
				ad.setAlertmsgCancelOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Choosing no only closes the prompt and sends no request.
						ad.dismiss();
					}
				},"否");
				ad.setAlertmsgSureOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeAlert();
						ad = new MyAlertDialog(OrderTabs_tab_yybylw.this, 
								"正在取消预约请稍等..", 
								"#ffffff",
								R.layout.custom_alert_loading,
								R.id.load_txt);
						ad.show();
						getCancelThesis();
					}
				},"是");
			}
		}
	};
	
    /***
	 * 预约毕业论文
	 */
	private void getOrderThesis(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://learn.example:80/edu3/edu3/app/urlto/course-orderstudy.html";
				Map<String, Object> map = new HashMap<String,Object>(0);
				map.put("teachingPlanId", teachingPlanId);
				map.put("teachingPlanCourseId", teachingPlanCourseId);
				map.put("teachingPlanCourseStatus", "thesis");
				map.put("userid", appcache.getUserid());
				map.put("orderBook", assessType);
				TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
				// When the device id is blank, "0" is sent as mobileKey.
				map.put("mobileKey", StringUtils.isNotBlank(TelephonyMgr.getDeviceId()) ? TelephonyMgr.getDeviceId() : "0");
				String result = HttpUtil.getResultByPost(url, map,(Activity) OrderTabs_tab_yybylw.this, null);
				if(SysUtil.isBlank(result) || "NO_NET".equals(result)){
					sendMessage(0,null);
					return;
				}
				Map<String,Object> data = StringToJson.parseJSON2Map(result);
				if(data != null && data.size() > 0 && data.containsKey("code")){
					Bundle b = new Bundle();
					// t stays 200 unless the reply has code "1" and status "300". For example,
					// code "0" gives the message 预约学习失败！ with status 200, so case 3 still reloads
					// the list.
					int t = 200;
					String msg;
					if("1".equals(data.get("code"))){
						String status = data.get("status").toString();
						msg = data.get("msg").toString();
						if("300".equals(status)){
							t = 300;
						}
					}else{
						msg = "预约学习失败！";
					}
					b.putString("msg", msg);
					b.putInt("status", t);
					sendMessage(3, b);
				}else{
					sendMessage(0, null);
				}
			}
		}).start();
	}
	
	/***
	 * 取消预约毕业论文
	 */
	private void getCancelThesis(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://learn.example:80/edu3/edu3/app/urlto/course-orderexam-cancelorder.html";
				Map<String, Object> map = new HashMap<String,Object>(0);
				map.put("operateType", "orderGraduatePaper");
				map.put("stuLearnPlanId", stulearnplanid);
				map.put("userid", appcache.getUserid());
				TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
				map.put("mobileKey", StringUtils.isNotBlank(TelephonyMgr.getDeviceId()) ? TelephonyMgr.getDeviceId() : "0");
				String result = HttpUtil.getResultByPost(url, map,(Activity) OrderTabs_tab_yybylw.this, null);
				if(SysUtil.isBlank(result) || "NO_NET".equals(result)){
					sendMessage(0,null);
					return;
				}
				Map<String,Object> data = StringToJson.parseJSON2Map(result);
				if(data != null && data.size() > 0 && data.containsKey("code")){
					Bundle b = new Bundle();
					// Same rule as in getOrderThesis. A failed cancel (code not "1") still reports
					// 200 with 取消预约失败！, so case 4 reloads the list.
					int t = 200;
					String msg;
					if("1".equals(data.get("code"))){
						String status = data.get("status").toString();
						msg = data.get("msg").toString();
						if("300".equals(status)){
							t = 300;
						}
					}else{
						msg = "取消预约失败！";
					}
					b.putString("msg", msg);
					b.putInt("status", t);
					sendMessage(4, b);
				}else{
					sendMessage(0, null);
				}
			}
		}).start();
	}
	/***
	 * 关闭窗口
	 */
	private void closeAlert(){
		if(ad != null){
			ad.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses whatever dialog is showing once the activity is no longer visible.
		closeAlert();
	}

	@Override
	public void onRefresh() {
		// Refresh reruns the open-time check. The list itself is fetched again only when that
		// check returns status "100".
		checkOrderTime();		
	}
}
