/*
 * Shows a summary of one course node's practice: total questions, correct count, submitted count
 * and a completion status. click opens CourseTestActivity for the same node and student. getData
 * runs in onResume, so the summary is fetched again each time this screen returns to the front,
 * for example after a submission. The worker thread parses the reply into mydata and posts a code,
 * which the handler from updateUi turns into view updates.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

public class CourseTestIndexActivity extends Activity{
	private Handler handler;//接收处理消息
	private MyAlertDialog ad = null;//加载框
	private String nodeid = "";//课程id
	private String stuid = "";//学生id
	private String name = "";
	/**
	 * Filled by the worker thread before it posts 1; the handler reads all, correct and commitnum
	 * from it.
	 */
	private Map<String, Object> mydata = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_test_index);

		nodeid = getIntent().getExtras().getString("nodeid");
		stuid = getIntent().getExtras().getString("stuid");
		name = getIntent().getExtras().getString("name");
		((TextView) findViewById(R.id.msgbartitle)).setText(name);
		// The handler must exist before onResume starts getData, which posts through it.
		updateUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();// 获取随堂练习数据
	}

	public void getData() {
		ad = new MyAlertDialog(CourseTestIndexActivity.this,"正在加载随堂练习数据\n请稍等..",
				"#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		ad.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("nodeid",nodeid);
				map.put("studentid",stuid);
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/stuactive/getstuactive.html", map, CourseTestIndexActivity.this, null);
				if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
					sendMessage(0);
				} else {
					// A null map from the parser posts 2, which shows a no-data toast.
					mydata = StringToJson.parseJSON2Map(result);
					if(mydata != null){
						sendMessage(1);
					}else{
						sendMessage(2);
					}
				}
			}
		}).start();
	}

	public void updateUi() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					closeAlert();
					Toast.makeText(CourseTestIndexActivity.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
					break;
				case 1:
					((TextView)findViewById(R.id.cw_test_total)).setText("共"+ mydata.get("all").toString() + "题");
					((TextView)findViewById(R.id.correct_num_tv)).setText(mydata.get("correct").toString());
					((TextView)findViewById(R.id.commit_num_tv)).setText(mydata.get("commitnum").toString());
					int all = Integer.parseInt(mydata.get("all").toString());
					int commitnum = Integer.parseInt(mydata.get("commitnum").toString());
					// When all is 0, status shows --. Otherwise commitnum >= all shows complete in
					// green and anything lower shows incomplete in red; for example, all 10 and
					// commitnum 7 give incomplete.
					if(all==0){
						((TextView)findViewById(R.id.status_tv)).setText("--");
					}else {
						if (commitnum >= all) {
							((TextView) findViewById(R.id.status_tv)).setText("完成");
							((TextView) findViewById(R.id.status_tv)).setTextColor(Color.parseColor("#45B36F"));
						} else {
							((TextView) findViewById(R.id.status_tv)).setText("未完成");
							((TextView) findViewById(R.id.status_tv)).setTextColor(Color.parseColor("#FF4040"));
						}
					}
					closeAlert();
					break;
				case 2:
					closeAlert();
					Toast.makeText(CourseTestIndexActivity.this, "没有相关的课程目录", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
	}

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}


	public void msgdetailBack(View view) {
		this.finish();
	}
	/**
	 * Passes only nodeid and stuid; name is not forwarded.
	 */
	public void click(View v){
		Intent intent = new Intent();
		intent.setClass(this, CourseTestActivity.class);
		Bundle b = new Bundle();
		b.putString("nodeid",nodeid);
		b.putString("stuid",stuid);
		intent.putExtras(b);
		startActivity(intent);
	}
}
