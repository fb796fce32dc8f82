/*
 * Shows a swipe-to-refresh list of the student's courses, requested with type "zxcourse". onCreate
 * shows a loading dialog, then setcache and updateUi prepare appcache and the main-thread Handler
 * before getData starts a worker. The worker logs the raw response and posts 0 for no usable
 * response, 1 for code "1" and 2 otherwise. On 1, setList builds rows that also carry string
 * copies of COURSEID, isStlx and isend, plus a fixed "yesstudy" value. Tapping a row opens
 * CourseTree with that row's title, term and course id.
 */
package com.app.learnactivity.mycourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 在学课程
 */
public class CourseTabs_tab_zxkc extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeLayout;
    private ListView listview;
    /**
     * Created in updateUi. sendMessage uses it, so it must exist before getData's thread replies.
     */
    private Handler handler;
    /**
     * The loading dialog. closeAlert dismisses it after each handled reply and in onStop.
     */
    private MyAlertDialog ad = null;
    private ApplicationUtil appcache;
    /**
     * Holds the last parsed response. setList builds the rows from its "data" list, and each row
     * keeps a copy of its entry, so the click listener reads the tapped row itself.
     */
    private Map<String, Object> mydata = new HashMap<>();
    /**
     * Set in onCreate to the same application object that setcache stores in appcache. In this
     * class only appcache is read.
     */
    ApplicationUtil applicationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list);
        applicationUtil = (ApplicationUtil) getApplication();
        listview = (ListView) findViewById(R.id.custom_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        ad = new MyAlertDialog(this, "正在加载在学课程数据\n请稍等..", "#ffffff",
                R.layout.custom_alert_loading, R.id.load_txt);
        ad.show();
        // The spinner is turned on by hand so the first load shows progress without a swipe.
        mSwipeLayout.setRefreshing(true);
        // Order matters here: getData's thread reads appcache and posts through handler.
        setcache();
        updateUi();
        getData();
    }

    /**
     * 更新UI
     */
    public void updateUi() {
        // Made on the main thread, so handleMessage runs there and can update the list and show
        // toasts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 0 means a blank or "NO_NET" result, or a parsed map that is null, empty or
                    // lacks "code".
                    case 0:
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(
                                        CourseTabs_tab_zxkc.this,
                                        "无法加载数据,请检查你的网络连接或者联系我们！",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        mSwipeLayout.setRefreshing(true);
                        // If setList finds no rows, or a row fails, it queues message 2. That
                        // message is handled after this case and shows the empty-list toast.
                        setList();
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        break;

                    case 2:
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(CourseTabs_tab_zxkc.this, "没有相关的在学课程信息",
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * 设置列表数据
     */
    public void setList() {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        ArrayList<Map<String, Object>> mylist;
        try {
            // The cast is checked at run time. A "data" value that is not an ArrayList throws and
            // is reported as message 2.
            mylist = (ArrayList<Map<String, Object>>) mydata.get("data");
            if (mylist != null && mylist.size() > 0) {
                for (Map<String, Object> m : mylist) {
                    // Each row copies its entry, so COURSEID and the other raw keys stay readable
                    // by the click listener.
                    Map<String, Object> map = new HashMap<>(m);
                    String flag = "" + m.get("ISMOBILECOURSE");
                    // Only "Y" gets no note. Anything else, including a missing flag that becomes
                    // "null", gets the note, which starts on a new line.
                    map.put("ItemStudy", "Y".equals(flag) ? "" : "\n（暂不支持移动学习）");
                    // The title is not wrapped in brackets here, so the name passed to CourseTree
                    // is the bare course name.
                    map.put("ItemTitle", m.get("COURSENAME"));
                    map.put("ItemTerm", m.get("TERM"));
                    map.put("ItemStatus", m.get("STATUS"));
                    // Each entry must carry COURSEID, isStlx and isend. If any of them is missing,
                    // toString throws, the catch posts 2, and no row of the response is shown.
                    map.put("courseid", m.get("COURSEID").toString());
                    map.put("isStlx", m.get("isStlx").toString());
                    map.put("studystatus", "yesstudy");
                    map.put("isend", m.get("isend").toString());
                    list.add(map);
                }
                // The arrays pair up by position: ItemTerm goes to zxkc_xq, ItemTitle to
                // zxkc_title and ItemStatus to zxkc_status.
                Course_adapter mSchedule = new Course_adapter(this, "zxkc", list,
                        R.layout.custom_list_item_zxkc, new String[]{"ItemTerm",
                        "ItemTitle", "ItemStatus"}, new int[]{R.id.zxkc_xq,
                        R.id.zxkc_title, R.id.zxkc_status});
                // The adapter is replaced only after every entry converts, so a failed or empty
                // reload leaves the earlier list.
                listview.setAdapter(mSchedule);
                listview.setOnItemClickListener(itemlistener);
            } else {
                sendMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(2);
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        // Each call starts its own thread, and each thread overwrites mydata with its parsed
        // response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>(0);
                map.put("stuid", appcache.getStuid());
                map.put("type", "zxcourse");
                String result = HttpUtil.getResultByPost("http://course-portal.example:80/edu3/edu3/app/urlto/course-status.html", map, CourseTabs_tab_zxkc.this, null);
                // The raw response is logged under the tag "xx" before any check is made.
                Log.d("xx", result);
                if (!SysUtil.isBlank(result) && !"NO_NET".equals(result)) {
                    // Written on the worker thread, then read by setList on the main thread after
                    // message 1.
                    mydata = StringToJson.parseJSON2Map(result);
                    if (mydata == null || mydata.size() <= 0
                            || !mydata.containsKey("code")) {
                        sendMessage(0);
                    } else {
                        // equals matches only the String "1". Any other code value is reported as
                        // message 2.
                        if ("1".equals(mydata.get("code"))) {
                            sendMessage(1);
                        } else {
                            sendMessage(2);
                        }

                    }
                } else {
                    sendMessage(0);
                }
            }
        }).start();
    }

    /**
     * 发消息
     */
    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * 获取用户信息
     */
    public void setcache() {
        // Provides getStuid for the request and registers this activity with addActivity.
        appcache = (ApplicationUtil) getApplication();
        // 保存activity到管理单例中
        appcache.addActivity(this);
    }

    private void closeAlert() {
        if (ad != null) {
            ad.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the loading dialog from outliving the visible activity.
        closeAlert();

    }

    @Override
    public void onRefresh() {
        // Repeats the same request. The spinner is cleared when message 0, 1 or 2 is handled.
        getData();
    }

    @SuppressLint("ShowToast")
    private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent it = new Intent(CourseTabs_tab_zxkc.this, CourseTree.class);
            TextView coursename = (TextView) view
                    .findViewById(R.id.zxkc_title);
            TextView term = (TextView) view.findViewById(R.id.zxkc_xq);
            // The tapped row holds its own course entry, whatever a later refresh has stored.
            Map<String, Object> m = (Map<String, Object>) parent.getItemAtPosition(position);
            String coursenamestr, termstr, stu, courseid;
            // Read from the tapped row's title view, which holds the plain COURSENAME that setList
            // set.
            coursenamestr = (coursename.getText() != null ? coursename
                    .getText().toString() : "");
            termstr = (term.getText() != null ? term.getText().toString()
                    : "");
            stu = "";
            // m is the tapped row map. A missing COURSEID would already have failed in setList, so
            // any row shown has one.
            courseid = (m != null ? m.get("COURSEID").toString() : "");
            stu = "yesstudy";
            Bundle b = new Bundle();
            b.putString("coursename", coursenamestr);
            b.putString("term", termstr);
            b.putString("courseid", courseid);
            b.putString("studystatus", stu);
            it.putExtras(b);
            // Every row opens CourseTree with "yesstudy", with no check of the mobile-study flag.
            startActivity(it);
        }

    };

}
