/*
 * Lists, per course, the lead and coaching teachers of the student held in the application cache.
 * onCreate shows a loading dialog, then getData posts the student id on a background thread,
 * parses the JSON reply into mydata and sends a result code to the handler built in updateUi. That
 * handler runs on the main thread, and for code 1 setList turns mydata's "data" array into list
 * rows. Swipe-to-refresh repeats getData, and every outcome dismisses the dialog and stops the
 * spinner.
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

public class UserInfo_teacher extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	
	ListView listview = null;
	private MyAlertDialog ad=null;
	/**
	 * Holds the last parsed reply. The background thread in getData writes it, and setList reads
	 * it on the main thread after the code-1 message.
	 */
	private Map<String, Object> mydata = new HashMap<String, Object>();
	private Handler handler;
	private ApplicationUtil appcache;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView msgtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_userinfo_studentinfo);
		listview = (ListView)findViewById(R.id.userinf_studentinfolist);
		msgtitle = (TextView)findViewById(R.id.msgbartitle);
		msgtitle.setText("我的老师");

		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);

		ad = new MyAlertDialog(this,"正在加载教师数据\n请稍等..","#ffffff", R.layout.custom_alert_loading,R.id.load_txt);
		ad.show();

		mSwipeLayout.setRefreshing(true);
		
		// setcache must run before getData, whose thread reads appcache for the student id.
		// updateUi must also run before it, since sendMessage needs handler to be set.
		setcache();
		updateUi();
		getData();
	}
	
	public void updateUi(){
		// A Handler made with no Looper argument binds to the calling thread, here the main one,
		// so these branches may touch views. Code 0 means no reply, "NO_NET" or an unusable reply;
		// 1 means code "1"; 2 means any other code or an empty list.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						closeAlert();
						mSwipeLayout.setRefreshing(false);
						Toast.makeText(UserInfo_teacher.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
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
						Toast.makeText(UserInfo_teacher.this, "没有找到相关的教师信息", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void setList(){
		ArrayList<HashMap<String,Object>> list =  new ArrayList<HashMap<String,Object>>();
		ArrayList<Map<String,Object>> mylist = new ArrayList<Map<String,Object>>();
		try{
			mylist = (ArrayList<Map<String,Object>>)mydata.get("data");
			// A null or empty "data" array, or a cast failure caught below, becomes code 2, so the
			// handler shows the not-found toast instead of rows.
			if(mylist != null && mylist.size() > 0)
			{
				for(Map<String,Object> m:mylist){
					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("txt1", m.get("courseName"));
					// A missing or blank value gives an empty string, so that row shows no teacher label.
					map.put("txt2",m.get("mailTcNameAndEmail") != null && StringUtils.isNotBlank(m.get("mailTcNameAndEmail")+"")?("主讲老师(Email)："+m.get("mailTcNameAndEmail")):"");
					map.put("txt3",m.get("coachTcNameAndEmail") != null && StringUtils.isNotBlank(m.get("coachTcNameAndEmail")+"")?("辅导老师(Email)："+m.get("coachTcNameAndEmail")):"");
					list.add(map);
				}
				
				// Keys txt1 to txt3 map in order to the three TextViews of each item row.
				SimpleAdapter mSchedule = new SimpleAdapter(this, list,
						R.layout.custom_userinfo_teacher_item,
						new String[]{"txt1","txt2","txt3"},
						new int[]{R.id.teacher_txt1,R.id.teacher_txt2,R.id.teacher_txt3});
				listview.setAdapter(mSchedule);
			}else{
				sendMessage(2);
			}
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(2);
		}
	}
	
	private void sendMessage(int what){
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	public void getData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, Object>tempdata = new HashMap<String, Object>(0);
				tempdata.put("stuid", appcache.getStuid());
				
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/studentinfo-myTeacherInfo.html", tempdata, UserInfo_teacher.this, null);
				if (SysUtil.isBlank(result)||"NO_NET".equals(result)){
					sendMessage(0);
				} else {
					mydata = StringToJson.parseJSON2Map(result);
					// A reply that parses to null, to an empty map or to one without "code" counts
					// as a network failure (0). A present code other than the string "1", such as
					// "0" or a numeric 1, gives 2.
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
	
	public void setcache(){
		this.appcache = (ApplicationUtil)this.getApplication();
		this.appcache.addActivity(this);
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
		getData();
	}
	
	public void msgdetailBack(View v){
		this.finish();
	}
}
