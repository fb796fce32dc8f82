/*
 * Shows a placeholder list holding a single "功能尚未开放" (feature not yet open) row, using the same
 * row layout and Course_adapter as the course lists, with no network fetch. onCreate shows the
 * loading dialog and spinner, then setListView builds the row and clears both in the same call, so
 * they appear only briefly. A pull refresh rebuilds the same fixed row.
 */
package com.app.learnactivity.mystudyprogress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.learnactivity.mycourse.Course_adapter;
import com.app.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的学习进度-功能尚未开放的占位列表
 * 
 */
public class StudyProgressTabs_tab_wdtl extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	private ListView listview;
	private SwipeRefreshLayout mSwipeLayout;
	private ApplicationUtil appcache;
	private MyAlertDialog ad = null;

	@SuppressLint("ShowToast")
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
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

		// The dialog text is the exercise-loading message, and setListView dismisses it before
		// onCreate returns.
		ad = new MyAlertDialog(StudyProgressTabs_tab_wdtl.this,
				"正在加载随堂练习数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading,
				R.id.load_txt);
		ad.show();

		mSwipeLayout.setRefreshing(true);

		setcache();

		setListView();
	}

	/**
	 * 初始化应用缓存
	 */
	public void setcache() {
		appcache = (ApplicationUtil) this.getApplication();
		appcache.addActivity(this);

	}

	/**
	 * 设置列表视图
	 */
	private void setListView() {

		List<Map<String, Object>> mylist = this.getList();

		// "wdtl" is passed to Course_adapter as its mode string, and any effect it has lies inside
		// the adapter.
		Course_adapter mSchedule = new Course_adapter(this, "wdtl", mylist,
				R.layout.custom_list_item_zxkc, new String[] { "ItemTerm",
						"ItemTitle", "ItemStatus" }, new int[] {
						R.id.zxkc_xq, R.id.zxkc_title, R.id.zxkc_status });

		listview.setAdapter(mSchedule);
		// Clearing the spinner and dialog here lets setListView end the loading state itself, both
		// at startup and after a pull.
		mSwipeLayout.setRefreshing(false);
		closeAlert();
	}

	/**
	 * 获取列表数据
	 */
	private List<Map<String, Object>> getList() {
		List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();

		// The loop runs exactly once, giving one row whose term and status are empty strings.
		for (int i = 0; i < 1; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", "功能尚未开放");
			map.put("ItemTerm", "");
			map.put("ItemStatus", "");
			mylist.add(map);
		}
		return mylist;
	}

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
		getList();
		setListView();
	}
}
