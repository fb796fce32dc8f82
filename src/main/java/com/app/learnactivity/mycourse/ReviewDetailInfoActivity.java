/*
 * Shows the comment list for one micro-course item, identified by the "mateid" extra of the
 * launching intent. onCreate registers the screen with the shared application object, reads the
 * id, wires the views and a main-thread Handler, and then starts a background POST. The thread
 * stores the parsed reply in the list field and signals the Handler with what 0 (no network) or 1
 * (data). The Handler then rebuilds the SimpleAdapter on the UI thread. Pull-to-refresh and
 * Handler code 2 repeat the fetch, and the button opens ReviewActivity with the same id.
 */
package com.app.learnactivity.mycourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.adapter.FloatingFunc;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *进入刚打开显示评论的一览 
 *
 */
@SuppressLint({ "InlinedApi", "HandlerLeak" })
public class ReviewDetailInfoActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	// Set in initialize(), so it points at the most recently created instance of this screen.
	public static ReviewDetailInfoActivity instance = null;
	private ListView listview;
	private String mateid;
	private final String PATH = "/edu3/app/urlto/video-lst.html";
	private Handler handler;
	private SwipeRefreshLayout mSwipeLayout;// 下拉刷新控件
	private List<Map<String, Object>> list;
	private ApplicationUtil applicationUtil;
	private Button addReviewBut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_detail_info);
		// The order matters: setUpModule() needs applicationUtil and mateid, and getListViewData()
		// needs the Handler that setUpModule() creates, because the worker thread posts to it.
		initialize();
		Bundle data = getIntent().getExtras();
		getTheData(data);
		setUpModule();
		getListViewData();
	}

	// 根据获取的后台数据获取评论列表列表
	public void getListViewData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread only writes the list field and then posts a message; the list
				// is read in setDataToListView(), which runs on the main thread after that message
				// arrives.
				Message msg = new Message();
				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("mateId", mateid);
				// Sends mateId as the only form field, together with the application's RSA value.
				// The literal reply "NO_NET" is treated as having no connection.
				String result = HttpUtil.getResultByPost(("http://learn.example:80/edu3" + PATH), map, ReviewDetailInfoActivity.this,applicationUtil.getRsa());
				if ("NO_NET".equals(result)) {
					msg.what = 0;
				} else {
					list = StringToJson.parseJSON2ListMap(result);
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 把获取的数据放入listview
	@SuppressWarnings("unchecked")
	public void setDataToListView(Object... t) {
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		// The no-network case also lands here with whatever list holds from an earlier load. On a
		// first load with no connection, list is still null, so the screen shows one row that
		// carries only the placeholder text.
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				HashMap<String, Object> map1 = new HashMap<String, Object>(0);

				map1.put("reviewUser", map.get("user"));
				map1.put("reviewContent", map.get("content"));
				map1.put("reviewTime", map.get("time"));
				map1.put("reviewmMateId", map.get("mateid"));

				mylist.add(map1);
			}

		} else {
			HashMap<String, Object> map1 = new HashMap<String, Object>(0);
			map1.put("reviewContent", "没有评论信息");
			mylist.add(map1);
		}
		// Binds the three keys in order to itemTitle, itemText and itemTime. A row that lacks a
		// key, such as the placeholder row, leaves that view empty.
		SimpleAdapter mSchedule = new SimpleAdapter(this,mylist, R.layout.my_listitem, 
				new String[]{"reviewUser","reviewContent","reviewTime"},
				new int[]{R.id.itemTitle,R.id.itemText,R.id.itemTime});
				listview.setAdapter(mSchedule);
	}

	@Override
	public void onRefresh() {
		getListViewData();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 初始化 */
	public void initialize() {
		applicationUtil = (ApplicationUtil) getApplication();
		// 创建activity
		applicationUtil.addActivity(this);
		instance = this;
	}

	/** 初始化界面模块. */
	public void setUpModule() {
		listview = (ListView) findViewById(R.id.review_info_list);
		// Publishes the current id on the shared application object.
		applicationUtil.setMateid(mateid);
		
		addReviewBut = (Button) findViewById(R.id.review_fb_dialog);
		addReviewBut.setOnClickListener(createOnClickListener());
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_videoMsg);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 显示网络跑错信息并，加载主界面第一次运行
				case 0:
					Toast.makeText(ReviewDetailInfoActivity.this, "请检查你的网络连接！", Toast.LENGTH_LONG).show();
					setDataToListView();
					break;
				// 向主界面传递网络检查正常信息并，前台处理数据
				case 1:
					// Refreshing is switched off right after the rebuild, which clears any spinner
					// that a pull gesture started.
					mSwipeLayout.setRefreshing(true);
					setDataToListView();
					mSwipeLayout.setRefreshing(false);
					break;
					// 刷新微课评论
				case 2:
					getListViewData();
					break;
				case 3:
					Toast.makeText(ReviewDetailInfoActivity.this, "评论失败！", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/** 获取传过来的数据 */
	public void getTheData(Bundle bundle) {
		// 得到界面选中的数据
		mateid = bundle.getString("mateid");
	}

	public View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FloatingFunc.close(getApplicationContext());
				
				Intent intent = new Intent();
				// 新建一个Bundle对象
				Bundle bundle = new Bundle();
				//往Bundle对象中增加键为string值为字符串的键值对
				bundle.putString("mateid",mateid);
				//将bundle对象添加到intent中
				intent.putExtras(bundle);
				
				// Opens ReviewActivity under the same "mateid" key that this screen reads in
				// getTheData().
				intent.setClass(ReviewDetailInfoActivity.this, ReviewActivity.class);
				startActivity(intent);
				
			}
		};
	}
}
