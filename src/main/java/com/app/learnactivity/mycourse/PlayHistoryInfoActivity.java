/*
 * Looks up the saved playback position for one material and the current user in a local
 * play-history database. It shows the position as minutes and seconds, and hides the continue
 * button when no record exists. Continuing does not play anything here. It sends the stored time
 * to a Handler held by the application object.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.entity.PlayHistory;
import com.app.jdbc.DBManagerToPlayHistory;
import com.app.util.ApplicationUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PlayHistoryInfoActivity extends Activity {

	private TextView playhistitle;
	private Button playhisJxbf;
	private DBManagerToPlayHistory dbManager;
	private String mateid;
	/**
	 * Milliseconds, as timeStr divides by 60000.
	 */
	private int time;
	//handler消息传递总线
	private Handler hd;
	private ApplicationUtil applicationUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_history_info);
		
		initialize();
		getTheData(getIntent().getExtras());
		
		setUpModule();
	}


	//界面更新时调用
	protected void onStart() {
		// Rereads the database each time the activity becomes visible, so the title reflects the
		// newest record.
		time=getTime();
		if(time>0){
			String timeStr = timeStr(time);
			//设置title
			playhistitle.setText("您上次播放视频至["+timeStr+"]处！");
		}else{
			playhistitle.setText("没有播放记录！");
			playhisJxbf.setVisibility(View.GONE);
		}
		super.onStart();
	}
	
	//继续播放
	public void continuePlay(View v){
		// Posts what 0 with the time to the shared handler; whoever owns that handler acts on it.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				//将播放时间传给handler
				bundle.putInt("time", time);
				msg.what=0;
				msg.setData(bundle);
				hd.sendMessage(msg);
			}
		}).start();
	}
	
	//返回时间值
	public int getTime(){
		// If several rows match, the loop keeps the last row's time. With no rows, the result is
		// whatever a new PlayHistory holds.
		Cursor c = getPlayHisCursor();
		PlayHistory phl = new PlayHistory();

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				phl.setTime(c.getInt(c.getColumnIndex("time")));
			}
		}
		return phl.getTime();
	}
	
	//获取光标
	public Cursor getPlayHisCursor(){
		applicationUtil=(ApplicationUtil)getApplication();
		String userid=applicationUtil.getUserid();
		Map<String,Object> map =new HashMap<String,Object>(0);
		map.put("mateid", mateid);
		map.put("userid", userid);
		// Filters history by both the material id and the logged-in user id.
		return dbManager.queryByMap(map);
	}
	
	//时间值转换成分秒
	public String timeStr(int time){
		String str = null;
		if(time>0){
			// For example, 125400 ms gives m 2 and s 2.09. The fraction 0.09 times 60 is 5.4,
			// which rounds half-up to 5, giving "2分5秒".
			int m=time/60000;
			Double s=time/60000.0;
			Double s2=s-m;
			double d= new BigDecimal(s2*60).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			str=m+"分"+(int)d+"秒";	
		}else{
			str="0秒";
		}
		return str;
	}
	
	//初始化
	public void initialize() {
		//数据库初始化
		dbManager = new DBManagerToPlayHistory(this);
		//handler初始化
		applicationUtil=(ApplicationUtil)getApplication();
		// The handler belongs to the application, so messages sent from here reach whichever
		// component created it.
		hd=applicationUtil.getHandler();
		
		applicationUtil.addActivity(PlayHistoryInfoActivity.this);
	}
	
	//初始化控件
	public void setUpModule() {
		playhistitle=(TextView)findViewById(R.id.play_his_title);
		playhisJxbf=(Button)findViewById(R.id.play_his_jxbf);
	}
	
	//获取传的值
	public void getTheData(Bundle bundle) {
		mateid=bundle.getString("mateId");
	}

	//控件的监听事件
	public View.OnClickListener createOnClickListener() {
		return null;
	}
}
