/*
 * Collects a comment of at most 100 characters on one material and posts it to the server with the
 * current user's id and name. A worker thread reports the outcome to the handler obtained from
 * ReviewDetailInfoActivity.instance: what 0 means no network, 2 means saved and 3 means any other
 * failure. reviewbuttonYes finishes this activity right after starting the upload.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.adapter.MaxLengthWatcher;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

public class ReviewActivity extends Activity {

	private EditText review_txt;// 评论内容
	
	// mateid
	private String mateid;
	// 用户id
	private String userid;
	// 用户name
	private String username;
	// 评论内容
	private String content;
	// handler消息传递总线
	private Handler handler;
	// application
	private ApplicationUtil app;
	// url
	private final String PATH = "/edu3/app/urlto/video-save.html";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_dialog);
		initialize();
		getTheData(getIntent().getExtras());
		setUpModule();
	}

	// 取消评论
	public void reviewbuttonNo(View v) {
		finish();
	}

	// 发布评论
	public void reviewbuttonYes(View v) {
		// Appending "" converts the editor text to a String. Blank text only shows a toast and
		// keeps the screen open.
		content = review_txt.getText() + "";
		if (SysUtil.isBlank(content)) {
			Toast.makeText(this, "评论信息不能为空！", Toast.LENGTH_LONG).show();
		} else {
			// Results go to the other activity's handler, not to this screen, which closes
			// immediately after.
			sendReview();
			finish();
		}
	}

	// 发表评论
	public void sendReview() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("mateId", mateid);
				map.put("userId", userid);
				map.put("userName", username);
				// Reads the editor's text again inside the thread rather than reusing the value
				// checked on tap.
				content = review_txt.getText() + "";
				map.put("content", content);
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3"
						+ PATH, map, ReviewActivity.this, app.getRsa());
				// 发表评论上传到服务端
				if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
					msg.what = 0;
				} else {
					map.clear();
					map = StringToJson.parseJSON2Map(result);
					// Both "status" and "code" must be present. Success needs status "200" and
					// code "1"; a null map or a missing key gives 3.
					if (map != null && map.containsKey("status")
							&& map.containsKey("code")) {
						if ("200".equals(map.get("status"))
								&& "1".equals(map.get("code"))) {
							// 评论发表成功
							msg.what = 2;
						} else {
							// 评论发表失败
							msg.what = 3;
						}
					} else {
						msg.what = 3;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 初始化
	public void initialize() {
		// Keeps the soft keyboard showing and stretches the window to fill the screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 设置全屏幕
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);
		app = (ApplicationUtil) getApplication();
		userid = app.getUserid();
		username = app.getUsername();
		app.addActivity(ReviewActivity.this);
	}

	// 初始化控件
	public void setUpModule() {
		// ReviewDetailInfoActivity.instance must already be set when this screen opens, since its
		// handler is taken here.
		handler = ReviewDetailInfoActivity.instance.getHandler();
		review_txt = (EditText) findViewById(R.id.review_txt);
		review_txt.requestFocus();
		// The watcher is given a limit of 100 for the comment field.
		review_txt.addTextChangedListener(new MaxLengthWatcher(100,
				review_txt, ReviewActivity.this));
	}

	// 获取传的值
	public void getTheData(Bundle bundle) {
		mateid = bundle.getString("mateid");
	}

	// 控件的监听事件
	public View.OnClickListener createOnClickListener() {
		return null;
	}
}
