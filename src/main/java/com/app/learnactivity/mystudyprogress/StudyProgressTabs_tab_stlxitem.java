/*
 * Shows how one course's in-class exercises went for each knowledge point: how many were set,
 * submitted and answered correctly, plus a status. onCreate fills the header from the course
 * fields passed in the launching intent, draws a colour legend, then getData posts the student and
 * course ids on a worker thread. The worker stores the parsed JSON in mydata and sends a code to
 * the main-thread Handler. On code 1, setList turns each entry into one line of HTML markup whose
 * coloured squares match the legend. A pull refresh repeats the fetch.
 */
package com.app.learnactivity.mystudyprogress;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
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

public class StudyProgressTabs_tab_stlxitem extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	ListView listview;
	TextView stlx_coursename, stlx_term, stlx_score;
	private SwipeRefreshLayout mSwipeLayout;
	private ApplicationUtil appcache;
	private Handler handler;
	private MyAlertDialog ad = null;
	private Map<String, Object> mydata = new HashMap<String, Object>();
	/**
	 * Course id taken from the launching extras and sent with each fetch, so getValue must run
	 * before getData.
	 */
	private String courseid;
	private TextView msgtitle;
	private TextView tableTitleName;

	/**
	 * 初始化应用缓存
	 */
	public void setcache() {
		appcache = (ApplicationUtil) this.getApplication();
		appcache.addActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_studyprogress_stlx);
		listview = (ListView) findViewById(R.id.stlx_list);
		stlx_coursename = (TextView) findViewById(R.id.stlx_coursename);
		stlx_term = (TextView) findViewById(R.id.stlx_term);
		stlx_score = (TextView) findViewById(R.id.stlx_score);
		tableTitleName = (TextView) findViewById(R.id.stlx_table_title);
		msgtitle = (TextView) findViewById(R.id.msgbartitle);
		msgtitle.setText("随堂练习");

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);

		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		ad = new MyAlertDialog(
				StudyProgressTabs_tab_stlxitem.this,
				"正在加载随堂练习分布数据\n请稍等..",
				"#ffffff",
				R.layout.custom_alert_loading,
				R.id.load_txt);
		ad.show();

		mSwipeLayout.setRefreshing(true);

		// The extras must hold courseid, coursename, term and score as put by the course list
		// screen, and the three display strings arrive already formatted.
		getValue(this.getIntent().getExtras());

		setcache();
		settabletitle();
		// The Handler must exist before getData starts, since the worker's sendMessage uses it.
		updateUi();
		getData();
	}

	/**
	 * 获取传递的参数
	 */
	private void getValue(Bundle b) {
		courseid = b.getString("courseid");
		stlx_coursename.setText(b.getString("coursename"));
		stlx_term.setText(b.getString("term"));
		stlx_score.setText(b.getString("score"));
	}

	/**
	 * 更新UI
	 */
	public void updateUi() {

		// Uses the same codes as the list screen: 0 for a network or parse failure, 1 for data
		// ready, 2 for no usable data. Only the text of case 2 differs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					closeAlert();
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(StudyProgressTabs_tab_stlxitem.this,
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
					Toast.makeText(StudyProgressTabs_tab_stlxitem.this,
							"没有相关的随堂练习完成情况", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Legend for the row content, where each coloured square names one column. It uses the same
	 * colours as setList, so the two must be changed together.
	 */
	private void settabletitle() {
		StringBuffer bf = new StringBuffer(
				"<font color='blue' style='size:14px'>■</font>知识点名称");
		bf.append("<font color='#CCC33'>■</font>随堂练习数量");
		bf.append("<font color='#CC6633'>■</font>提交数量");
		bf.append("<font color='green'>■</font>答对数量");
		bf.append("<font color='purple'>■</font>作业状态");
		tableTitleName.setText(Html.fromHtml(bf.toString()));

	}

	/**
	 * 填充列表
	 */
	@SuppressWarnings("unchecked")
	public void setList() {

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
		try {
			mylist = (ArrayList<Map<String, Object>>) mydata.get("data");

			if (mylist != null && mylist.size() > 0) {

				for (Map<String, Object> m : mylist) {
					Map<String, Object> map = new HashMap<String, Object>();

					StringBuffer sb = new StringBuffer();

					// Every server value passes through htmlText before being joined into the
					// markup, so characters such as < or & in a name show as text instead of tags.
					sb.append("<font color='blue'>■</font>" + htmlText(m.get("knowleageName")));

					// "" + value turns a missing field into "null", which fails to parse. The
					// NumberFormatException is caught below and the whole list is then reported as
					// empty (message 2), not just this row.
					int stlxSum = Integer.parseInt("" + m.get("stlxSum"));

					// With zero exercises the count columns are dropped and a grey note fills the
					// status slot, with no leading " , " unlike the other branch.
					if (stlxSum == 0) {
						sb.append("<font color='purple'>■</font>"
								+ "<font color='#cccccc'>未布置随堂练习</font>");
					} else {
						// Example: stlxSum 5, submitSum 4 and sureSum 3 give "■name , ■5 , ■4 , ■3
						// , ■status".
						sb.append(" , <font color='#CCC33'>■</font>" + stlxSum)
								.append(" , <font color='#CC6633'>■</font>"
										+ htmlText(m.get("submitSum")))
								.append(" , <font color='green'>■</font>"
										+ htmlText(m.get("sureSum")))
								.append(" , <font color='purple'>■</font>"
										+ htmlText(m.get("stlxStatus")));
					}

					// Each row has a single "content" key, which is bound to stlx_content.
					map.put("content", sb.toString());
					list.add(map);
				}

				StuPSimpleAdapter mSchedule = new StuPSimpleAdapter(this, list,
						R.layout.custom_studyprogress_stlx_item,
						new String[] { "content" },
						new int[] { R.id.stlx_content });

				listview.setAdapter(mSchedule);

			} else {
				sendMessage(2);
			}

		} catch (Exception e) {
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

				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("stuid", appcache.getStuid());
				// Both ids are posted so the server returns the per-point breakdown for this
				// course.
				map.put("courseid", courseid);

				String result = HttpUtil
						.getResultByPost(
								"http://learn.example:80/edu3/edu3/app/urlto/myprogress-stlx-distribute.html",
								map, StudyProgressTabs_tab_stlxitem.this, null);

				if (!SysUtil.isBlank(result)
						&& !"NO_NET".equals(result)) {

					mydata = StringToJson.parseJSON2Map(result);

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

	@Override
	public void onRefresh() {
		getData();
	}

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * String.valueOf maps null to "null", so a missing field prints that word instead of throwing.
	 * htmlEncode then escapes the markup characters.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
	}

	/**
	 * 返回上一级
	 */
	public void msgdetailBack(View v) {
		// Finishes this activity, returning to the one that launched it.
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeAlert();
	}
}
