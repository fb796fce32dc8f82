/*
 * Shows the student's in-class exercise results as a pull-to-refresh list with one row per course,
 * and opens a per-course detail screen when a row is tapped. onCreate shows a loading dialog and
 * creates the Handler. getData then posts the student id on a worker thread and stores the parsed
 * JSON in mydata. The worker passes only a message code to the Handler (0 failure, 1 success, 2 no
 * data), which runs on the main thread and calls setList to build rows from mydata's "data" list.
 * The click listener reads that same list by row position, so rows and list entries must stay in
 * the same order.
 */
package com.app.learnactivity.mystudyprogress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.learnactivity.mycourse.Course_adapter;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的学习进度-随堂练习
 * 
 */
public class StudyProgressTabs_tab_stlx extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	private ListView listview;
	private SwipeRefreshLayout mSwipeLayout;
	private ApplicationUtil appcache;
	private Handler handler;
	private MyAlertDialog ad = null;
	/**
	 * Holds the parsed server response. Each fetch replaces it as a whole, and setList and the
	 * click listener read it under the key "data".
	 */
	private Map<String, Object> mydata = new HashMap<String, Object>();
	@SuppressLint("ShowToast")
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// This second loading dialog replaces the reference in ad, and onStop dismisses it
			// once the new activity hides this screen.
			ad = new MyAlertDialog(StudyProgressTabs_tab_stlx.this,
					"正在加载数据中\n请稍等..", "#ffffff",
					R.layout.custom_alert_loading, R.id.load_txt);
			ad.show();

			Intent it = new Intent(StudyProgressTabs_tab_stlx.this,
					StudyProgressTabs_tab_stlxitem.class);

			Bundle b = new Bundle();
			ArrayList<Map<String, Object>> mylist = (ArrayList<Map<String, Object>>) mydata
					.get("data");
			b.putString("coursename",
					"《" + mylist.get(position).get("COURSENAME") + "》");
			b.putString("term", "第" + mylist.get(position).get("TERM") + "学期");
			b.putString("score",
					"随堂练习分数：" + mylist.get(position).get("SCORE"));
			b.putString("courseid", "" + mylist.get(position).get("ID"));

			it.putExtras(b);

			StudyProgressTabs_tab_stlx.this.startActivity(it);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_list);
		listview = (ListView) findViewById(R.id.custom_list);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);

		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		ad = new MyAlertDialog(StudyProgressTabs_tab_stlx.this,
				"正在加载随堂练习数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading,
				R.id.load_txt);
		ad.show();

		mSwipeLayout.setRefreshing(true);

		// updateUi must run before getData, because sendMessage posts through handler and would
		// find it null if the worker finished first.
		setcache();
		updateUi();
		getData();
	}

	/**
	 * 更新UI
	 */
	public void updateUi() {

		// Created on the main thread in onCreate, so the Handler binds to the main looper and
		// every branch may touch views. Code 0 means a network or parse failure, 1 means data is
		// ready, and 2 means the server answered without usable data.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(StudyProgressTabs_tab_stlx.this,
							"无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG)
							.show();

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
					Toast.makeText(StudyProgressTabs_tab_stlx.this,
							"没有相关的随堂练习信息", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * 初始化应用缓存
	 */
	public void setcache() {
		appcache = (ApplicationUtil) this.getApplication();
		appcache.addActivity(this);
	}

	/**
	 * 填充列表
	 */
	@SuppressWarnings("unchecked")
	public void setList() {

		// Both lists start empty, and the cast below overwrites mylist at once.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
		try {
			mylist = (ArrayList<Map<String, Object>>) mydata.get("data");

			if (mylist != null && mylist.size() > 0) {

				// Each response entry becomes one adapter row under the keys ItemTitle, ItemTerm
				// and ItemStatus, which are the three keys bound to the row's text views below.
				for (Map<String, Object> m : mylist) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", "《" + m.get("COURSENAME") + "》");
					map.put("ItemTerm", "第" + m.get("TERM") + "学期");
					map.put("ItemStatus", "分数：" + m.get("SCORE"));
					list.add(map);
				}

				Course_adapter mSchedule = new Course_adapter(this, "stlx",
						list, R.layout.custom_list_item_zxkc, new String[] {
								"ItemTerm", "ItemTitle", "ItemStatus" },
						new int[] { R.id.zxkc_xq, R.id.zxkc_title,
								R.id.zxkc_status });

				listview.setAdapter(mSchedule);
				listview.setOnItemClickListener(itemlistener);

			} else {
				sendMessage(2);
			}

		} catch (Exception e) {
			// A ClassCastException from an unexpected "data" type ends up here and is reported the
			// same way as an empty result.
			e.printStackTrace();

			sendMessage(2);
		}
	}

	/**
	 * 获取最新数据
	 */
	public void getData() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Only stuid is sent, so the course list depends on the student id alone.
				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("stuid", appcache.getStuid());

				String result = HttpUtil
						.getResultByPost(
								"http://learn.example:80/edu3/edu3/app/urlto/myprogress-stlx-courseinfo.html",
								map, StudyProgressTabs_tab_stlx.this, null);

				// A blank result and the NO_NET marker both count as failure and give message 0.
				if (!SysUtil.isBlank(result)
						&& !"NO_NET".equals(result)) {

					mydata = StringToJson.parseJSON2Map(result);

					// Only the String "1" in code counts as success. Any other code gives 2, and
					// an empty map or one without a code gives 0.
					if (mydata != null && mydata.size() > 0
							&& mydata.containsKey("code")) {
						if ("1".equals(mydata.get("code"))) {
							sendMessage(1);
						} else {
							sendMessage(2);
						}
					} else {
						sendMessage(0);
					}

				} else {
					sendMessage(0);
				}
			}
		}).start();
	}

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Dismisses whichever dialog ad refers to last, whether the startup dialog or the one shown on
	 * a row click.
	 */
	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeAlert();
	}

	/**
	 * 下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		// A pull reloads through the same path as startup, and the Handler clears the spinner when
		// the result arrives.
		getData();
	}
}
