/*
 * Shows the student's course scores as a list, plus a block of graduation credit totals. onCreate
 * shows a loading dialog and the spinner, and getData posts the student id on a background thread,
 * then sends 0, 1 or 2 to the UI-thread handler. On 1, setList reads two parts of mydata:
 * dataScore for the list rows and dataStu for seven TextViews. The two parts are filled
 * independently, so the credit totals can still show when the score list is missing.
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

import org.apache.commons.lang.StringUtils;

/**
 * 我的成绩
 */
public class UserInfo_score extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	
	private TextView msgtitle;//标题
	/**
	 * Fixed TextViews in the layout, each filled in setList from one key of dataStu.
	 */
	private TextView stutxt1,stutxt2,stutxt3,stutxt4,stutxt5,stutxt6,stutxt7;//毕业课程相关信息
	private Handler handler;//处理界面更新消息	
	private ApplicationUtil appcache;//缓存		
	private SwipeRefreshLayout mSwipeLayout;//预加载
	ListView listview=null;
	private MyAlertDialog ad=null;//加载中
	/**
	 * Written by the worker thread on each load and read by setList on the UI thread only after
	 * message 1; it stays an empty map until the first reply is parsed.
	 */
	private Map<String,Object> mydata = new HashMap<String,Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_userinfo_exam);
		
		listview = (ListView) findViewById(R.id.userinf_examlist);
		msgtitle=(TextView) findViewById(R.id.msgbartitle);
		msgtitle.setText("我的成绩");
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);		
		stutxt1=(TextView) findViewById(R.id.byzxf);
		stutxt2=(TextView) findViewById(R.id.sjqdzxf);
		stutxt3=(TextView) findViewById(R.id.bybxxf);
		stutxt4=(TextView) findViewById(R.id.sjqdbxxf);
		stutxt5=(TextView) findViewById(R.id.bxksm);
		stutxt6=(TextView) findViewById(R.id.yxbxksm);
		stutxt7=(TextView) findViewById(R.id.bylwsqzdxf);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		
		ad = new MyAlertDialog(this,"正在加载成绩数据\n请稍等..","#ffffff",R.layout.custom_alert_loading,
				R.id.load_txt);
		ad.show();
		mSwipeLayout.setRefreshing(true);
		// setcache must run before the worker reads appcache, and updateUi must create handler
		// before getData can send any message.
		setcache();
		updateUi();
		getData();
	}
	
	/**
	 * 处理界面更新消息
	 */
	public void updateUi(){
		// Bound to the main looper because it is created on the UI thread. Messages 0 and 2 differ
		// only in the toast: 0 points to the network or an invalid reply, and 2 means no score
		// data.
		handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0://无网络连接
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(UserInfo_score.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
					break;
				case 1://有数据
					// setList runs synchronously between the two spinner calls; any message 2 it
					// sends is queued and handled after this case ends.
					mSwipeLayout.setRefreshing(true);
					setList();
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					break;
				case 2://无数据
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(UserInfo_score.this, 
							"没有相关的成绩信息", Toast.LENGTH_LONG).show();					
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
	
	/**
	 * 初始化列表
	 */
	public void setList(){
		
		// Holds one display map per score row; each value is prefixed with its label, so every
		// TextView shows a label followed by a value.
		ArrayList<Map<String,Object>> mylist = new ArrayList<Map<String,Object>>();
		try {
			ArrayList<Map<String,Object>> list = (ArrayList<Map<String,Object>>) mydata.get("dataScore");
			Map<String, Object> m = (Map<String, Object>) mydata.get("dataStu");
			//设置数据列表
			if(list!=null){			
				for (Map<String,Object> mp : list) { 
				
					 Map<String, Object> map = new HashMap<String, Object>();  
					// String concatenation turns each field into text, e.g. index 3 gives 序号：3;
					// the eight keys map in order to score_txt1 through score_txt8.
					map.put("txt1", "序号："+mp.get("index"));
					map.put("txt2", "课程名称："+mp.get("courseName"));
					map.put("txt3", "考试形式："+mp.get("examType"));
					map.put("txt4", "课程性质："+mp.get("courseType"));
					map.put("txt5", "卷面成绩："+mp.get("writtenScore"));
					map.put("txt6", "平时成绩："+mp.get("usuallyScore"));
					map.put("txt7", "综合成绩："+mp.get("integratedScore"));
					map.put("txt8", "时间："+mp.get("stydyHour"));
					
				
					 mylist.add(map); 
					 
				}

				SimpleAdapter mSchedule = new SimpleAdapter(this, 
						mylist, 
						R.layout.custom_userinfo_score_item, 
						new String[] {"txt1","txt2","txt3","txt4","txt5","txt6","txt7","txt8"},  
						new int[] { R.id.score_txt1,R.id.score_txt2,R.id.score_txt3,R.id.score_txt4,
									R.id.score_txt5,R.id.score_txt6,R.id.score_txt7,R.id.score_txt8}
				);

				listview.setAdapter(mSchedule);
			}else{
				// Sending 2 does not end the method; the credit block below is still filled from
				// dataStu.
				sendMessage(2);
			}
			
			//设置毕业课程数据
			if(m!=null){
				// A TextView is updated only when its key is present; an absent key leaves the
				// layout's own text. The value becomes text by concatenation and is kept only when
				// not blank, so 120 shows as 毕业总学分：120, while a blank value leaves the label with
				// nothing after it.
				if(m.containsKey("byzxf")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("byzxf")+"")){
						temp=m.get("byzxf")+"";
					}
					stutxt1.setText("毕业总学分："+(SysUtil.isBlank(temp)?"":temp));
				}
				if(m.containsKey("sjqdzxf")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("sjqdzxf")+"")){
						temp=m.get("sjqdzxf")+"";
					}
					stutxt2.setText("实际取得总学分："+(SysUtil.isBlank(temp)?"":temp));
				}
				if(m.containsKey("bybxxf")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("bybxxf")+"")){
						temp=m.get("bybxxf")+"";
					}
					stutxt3.setText("毕业必修学分："+(SysUtil.isBlank(temp)?"":temp));
				}
				if(m.containsKey("sjqdbxxf")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("sjqdbxxf")+"")){
						temp=m.get("sjqdbxxf")+"";
					}
					stutxt4.setText("实际取得必修学分："+(SysUtil.isBlank(temp)?"":temp));
				}
				if(m.containsKey("bxksm")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("bxksm")+"")){
						temp=m.get("bxksm")+"";
					}
					stutxt5.setText("必修课数目："+(SysUtil.isBlank(temp)?"":temp));
				}
				if(m.containsKey("yxbxksm")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("yxbxksm")+"")){
						temp=m.get("yxbxksm")+"";
					}
					stutxt6.setText("已修必修课数目："+(SysUtil.isBlank(temp)?"":temp));
				}
				if(m.containsKey("bxlwsqzdxf")){
					String temp="";
					if(StringUtils.isNotBlank(m.get("bxlwsqzdxf")+"")){
						temp=m.get("bxlwsqzdxf")+"";
					}
					stutxt7.setText("毕业论文申请最低学分："+(SysUtil.isBlank(temp)?"":temp));
				}
			}



		} catch (Exception e) {
			// Any failure, such as dataScore or dataStu not matching the type its cast expects, is
			// reported as no data; views already set before the failure stay on screen.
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
				// Reads the id cached by setcache in the application object.
				map.put("stuid", appcache.getStuid());
				//设置url地址
				String resulturl="http://learn.example:80/edu3/edu3/app/urlto/studentinfo-historyCourseScore.html";
				//获取返回的数据
				String result = HttpUtil.getResultByPost(resulturl, map,UserInfo_score.this,null);
				// A blank reply and the NO_NET marker from HttpUtil both count as no connection.
				if(SysUtil.isBlank(result)||"NO_NET".equals(result)){
					sendMessage(0);//提示无网络连接
				}else{
					
					//转化为map结构数据
					mydata = StringToJson.parseJSON2Map(result);
					// A reply that parses to null, to an empty map or to a map without code is
					// handled like a network failure rather than as no data.
					if(mydata==null||mydata.size()<=0||!mydata.containsKey("code")){//判断数据是否有效
						sendMessage(0);//提示无法加载数据
					}else{
					
						// equals matches only the String "1"; any other code, including a
						// non-String value, leads to message 2.
						if("1".equals(mydata.get("code"))){
							
							sendMessage(1);//提示有数据
						}else{
							
							sendMessage(2);//提示无数据
						}
					}
					
				}

			}
		}).start();
	};
	
	/**
	 * 发送消息到handle
	 * @param kind 消息类型
	 */
	private void sendMessage(int kind){
		Message message = new Message();
		message.what =kind;
		// handler is non-null only after updateUi, which onCreate calls before getData starts the
		// worker.
		handler.sendMessage(message);
	};
	
	/**
	 * 设置全局缓存
	 */
	public void setcache(){
		appcache=(ApplicationUtil) getApplication();
		appcache.addActivity(this);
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
	 * 刷新重新加载网络数据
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
