/*
 * Shows a material's name, chapter and praise and step counts taken from the launching intent, and
 * sends the user's praise ("Y") or step ("N") vote to the server. Each tap starts a worker thread
 * that posts the vote and passes a Message to a Handler. The Handler runs on the main thread and
 * updates a counter or shows a toast. onCreate's order matters: initialize sets applicationUtil
 * before getTheData reads the user id, and getTheData fills the fields before setUpModule displays
 * them.
 */
package com.app.learnactivity.mycourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PlayDetailInfoActivity extends Activity {
	private TextView playname_txt,nodename_txt,praiseNum_txt,stepNum_txt;
	//模块名字
	private String playName,nodeName;
	/**
	 * Counts received from the intent; a successful vote displays the stored value plus one.
	 */
	private int praiseNum,stepNum; 
	private ImageView praiseImg,stepImg;
	//mateid
	private String mateId;
	//handler消息传递总线
	private Handler hd;
	private ApplicationUtil applicationUtil;
	//用户id
	private String userId;
	//路径
	private final String PATH = "/edu3/app/urlto/course-chapter-paiseorstep.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_detail_info);
		
		initialize();
		getTheData(getIntent().getExtras());
		
		setUpModule();
	}
	
	//初始化
	public void initialize() {
		applicationUtil=(ApplicationUtil)getApplication();
		applicationUtil.addActivity(PlayDetailInfoActivity.this);
	}
	
	//点赞点踩
	public void imgOnclick(String str) {
		// Runs on a worker thread so the blocking POST stays off the UI thread.
		Message msg = new Message();
		Map<String,Object> m = new HashMap<String,Object>(0);
		m.put("isPaise", str);
		m.put("userId", userId);
		m.put("mateId", mateId);
		String result = HttpUtil.getResultByPost("http://learn.example:80/edu3"+PATH, m,PlayDetailInfoActivity.this,applicationUtil.getRsa());
		Bundle bundle = new Bundle();
		// A blank reply or "NO_NET" sends what 0 with no data. Otherwise the reply's msg, status
		// and isPaise are copied as strings, and a missing key becomes the text "null".
		if (SysUtil.isBlank(result)||"NO_NET".equals(result)) {
			msg.what=0;
		} else {
			Map<String, Object> data = StringToJson.parseJSON2Map(result);
			bundle.putString("msg", data.get("msg") + "");
			bundle.putString("status", data.get("status") + "");
			bundle.putString("isPaise", data.get("isPaise") + "");
			msg.what=1;
			msg.setData(bundle);
		}
		hd.sendMessage(msg);
	}
	
	//初始化控件
	public void setUpModule() {
		playname_txt=(TextView)findViewById(R.id.play_detail_name);
		nodename_txt=(TextView)findViewById(R.id.play_detail_nodename);
		praiseNum_txt=(TextView)findViewById(R.id.play_detail_praiseNum);
		stepNum_txt=(TextView)findViewById(R.id.play_detail_stepNum);
		praiseImg=(ImageView)findViewById(R.id.play_detail_info_praise);
		stepImg=(ImageView)findViewById(R.id.play_detail_info_step);
		
		
		playname_txt.setText("名称    ："+playName);
		nodename_txt.setText("章节    ："+nodeName);
	    praiseNum_txt.setText(praiseNum+"");
	    stepNum_txt.setText(stepNum+"");
		
		// Both images share one listener kind, which picks the vote by view id.
		praiseImg.setOnClickListener(createOnClickListener());
		stepImg.setOnClickListener(createOnClickListener());
	    
		// Created here on the main thread, so handleMessage may touch the views. It must exist
		// before any tap, which onCreate's call order guarantees.
		hd=new Handler(){
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				String info=msg.getData().getString("msg");
				String status= msg.getData().getString("status");
				String isPaise=msg.getData().getString("isPaise");
				switch (msg.what) {
					case 1:
						// Status "200" with isPaise "Y" raises the shown praise count, and "N"
						// raises the step count; for example, praiseNum 4 displays 5.
						if("200".equals(status)){
							if("Y".equals(isPaise)){
								praiseNum_txt.setText((praiseNum+1)+"");
							}else if("N".equals(isPaise)){
								stepNum_txt.setText((stepNum+1)+"");
							}else {
								Toast.makeText(PlayDetailInfoActivity.this, "数据异常！", Toast.LENGTH_LONG).show();
							}
				        }else if("300".equals(status)){
				        	Toast.makeText(PlayDetailInfoActivity.this, info, Toast.LENGTH_LONG).show();
					    }else{
					    	Toast.makeText(PlayDetailInfoActivity.this, "数据异常！", Toast.LENGTH_LONG).show();
					    }
						break;
					case 0:
						// Reached when the reply was blank or "NO_NET".
						Toast.makeText(PlayDetailInfoActivity.this, "请检查你的网络连接！", Toast.LENGTH_LONG).show();
						break;
		        	default:
						break;
				}
				super.handleMessage(msg);
			}  
		};
	}
	
	//获取传的值
	public void getTheData(Bundle bundle) {
		playName=bundle.getString("playname");
		nodeName=bundle.getString("nodename");
		// Bundle.getInt yields 0 when the key is absent.
		praiseNum=bundle.getInt("praiseNum");
		stepNum=bundle.getInt("stepNum");
		mateId=bundle.getString("mateId");
		userId=applicationUtil.getUserid();
	}

	//控件的监听事件
	public View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The praise image sends "Y" and the step image sends "N", each on its own new
				// thread.
				switch (v.getId()) {
				case R.id.play_detail_info_praise:
					new Thread(new Runnable() {	
						public void run() {
							imgOnclick("Y");
						}
					}).start();
					
					break;
				case R.id.play_detail_info_step:
					new Thread(new Runnable() {	
						public void run() {
							imgOnclick("N");
						}
					}).start();
					
					break;
				default:
					break;
				}
				
			}
		};
	}
}
