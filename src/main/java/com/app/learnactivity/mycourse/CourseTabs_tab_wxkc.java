/*
 * Shows a swipe-to-refresh list of the student's courses, requested from the server with type
 * "wxcourse". onCreate shows a loading dialog and the spinner, stores the application object,
 * builds the main-thread Handler and only then starts getData, because the worker thread reads
 * appcache and posts through handler. The worker posts 0 when there is no usable response, 1 when
 * the code is "1", and 2 for any other code. handleMessage clears the dialog and spinner in each
 * case, and on 1 calls setList to bind rows to a Course_adapter. Tapping a row opens CourseTree
 * when its OPENCOURSE flag is "Y", and otherwise shows an error dialog.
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
 * 未学课程
 */
public class CourseTabs_tab_wxkc extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeLayout;
    private ListView listview;
    /**
     * The dialog on screen, either the loading one or the error one that a tap on an unopened
     * course creates. closeAlert dismisses whichever one this field holds at that moment.
     */
    private MyAlertDialog ad = null;
    /**
     * Null until updateUi runs, so sendMessage must not be reached before onCreate has called
     * updateUi.
     */
    private Handler handler;
    private ApplicationUtil appcache;
    /**
     * Holds the last parsed response. setList builds the rows from its "data" list, and each row
     * keeps a copy of its entry, so the click listener reads the tapped row itself.
     */
    private Map<String, Object> mydata = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list);
        listview = (ListView) findViewById(R.id.custom_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
        mSwipeLayout.setOnRefreshListener(this);
        // The four colours the refresh spinner cycles through.
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        ad = new MyAlertDialog(this, "正在加载未学课程数据\n请稍等..", "#ffffff",
                R.layout.custom_alert_loading, R.id.load_txt);
        ad.show();
        // Turning the spinner on by hand shows progress on the first load, when no swipe has
        // started it.
        mSwipeLayout.setRefreshing(true);
        // setcache and updateUi must run before getData, because the worker thread uses appcache
        // for the student id and handler for its reply.
        setcache();
        updateUi();
        getData();
    }

    /**
     * 更新UI
     */
    public void updateUi() {
        // A Handler built with no Looper binds to the current thread's looper, here the main
        // thread. So handleMessage runs on the UI thread even though getData posts from a worker.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 0 is posted for no response, a "NO_NET" result, or a parsed map that is
                    // null, empty or has no "code" key.
                    case 0:
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(
                                        CourseTabs_tab_wxkc.this,
                                        "无法加载数据,请检查你的网络连接或者联系我们！",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        mSwipeLayout.setRefreshing(true);
                        // When setList finds no rows it posts message 2. That message is handled
                        // after this case ends, so the empty-list toast follows the dismissed
                        // dialog.
                        setList();
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2:
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(CourseTabs_tab_wxkc.this, "没有相关的未学课程信息",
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
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
        try {
            // The cast is checked at run time, so a "data" value that is not an ArrayList throws
            // ClassCastException and ends in the catch below.
            mylist = (ArrayList<Map<String, Object>>) mydata.get("data");
            if (mylist != null && mylist.size() > 0) {
                for (Map<String, Object> m : mylist) {
                    // Each row starts as a copy of its server entry, so raw keys such as
                    // OPENCOURSE and COURSEID stay beside the display keys that the click listener
                    // and adapter use.
                    Map<String, Object> map = new HashMap<String, Object>(m);
                    // String concatenation wraps the name in book-title brackets, so "Math"
                    // becomes "《Math》" and a missing name becomes "《null》".
                    map.put("ItemTitle", "《" + m.get("COURSENAME") + "》");
                    map.put("ItemTerm", m.get("TERM"));
                    map.put("ItemOpenCourse", m.get("OPENCOURSE") + "");
                    String flag = "" + m.get("OPENCOURSE");
                    // The empty string is for "Y", and every other value gets the note. A missing
                    // flag turns into the text "null" on the line above, so it also gets the note.
                    map.put("ItemStudy", "Y".equals(flag) ? "" : "（暂未开课）");
                    list.add(map);
                }
                // The key and id arrays pair up by position: ItemTitle goes to zxkc_title,
                // ItemTerm to zxkc_xq and ItemStatus to zxkc_status.
                Course_adapter mSchedule = new Course_adapter(this, "wxkc", list,
                        R.layout.custom_list_item_zxkc, new String[]{"ItemTitle",
                        "ItemTerm", "ItemStatus"}, new int[]{R.id.zxkc_title,
                        R.id.zxkc_xq, R.id.zxkc_status});
                // This is reached only when there is at least one row, so an empty or failed
                // reload leaves the previous adapter on screen.
                listview.setAdapter(mSchedule);
                listview.setOnItemClickListener(itemlistener);
            } else {
                sendMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building rows, including the bad cast, is reported as an empty
            // result through message 2.
            sendMessage(2);
        }
    }


    /**
     * 获取数据
     */
    public void getData() {
        // Each call, from onCreate or a swipe, starts its own thread, and each thread overwrites
        // mydata with its own parsed response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>(0);
                map.put("stuid", appcache.getStuid());
                map.put("type", "wxcourse");
                String result = HttpUtil
                        .getResultByPost(
                                "http://course-portal.example:80/edu3/edu3/app/urlto/course-status.html",
                                map, CourseTabs_tab_wxkc.this, null);
                // A blank result and the "NO_NET" marker both lead to message 0, which shows the
                // network toast.
                if (!SysUtil.isBlank(result) && !"NO_NET".equals(result)) {
                    // mydata is written here on the worker thread and read by setList on the main
                    // thread once message 1 arrives.
                    mydata = StringToJson.parseJSON2Map(result);
                    if (mydata == null || mydata.size() <= 0
                            || !mydata.containsKey("code")) {
                        sendMessage(0);
                    } else {
                        // equals matches only the String "1", so a success code parsed as a number
                        // would go to message 2.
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
        // The application object is cast to ApplicationUtil, which supplies getStuid for the
        // request and keeps this activity through addActivity.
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
        // Dismissing here keeps a loading or error dialog from staying up after the activity
        // leaves the screen.
        super.onStop();
        closeAlert();
    }

    @Override
    public void onRefresh() {
        // Repeats the same request. The swipe spinner is cleared when message 0, 1 or 2 is handled.
        getData();
    }

    @SuppressLint("ShowToast")
    private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The tapped row holds its own course entry, whatever a later refresh has stored.
            Map<String, Object> m = (Map<String, Object>) parent.getItemAtPosition(position);
            // Concatenating with "" turns a missing flag into "null", which is treated as a course
            // that has not opened.
            String flag = "" + m.get("OPENCOURSE");
            if ("Y".equals(flag)) {
                Intent it = new Intent(CourseTabs_tab_wxkc.this,
                        CourseTree.class);
                TextView coursename = (TextView) view
                        .findViewById(R.id.zxkc_title);
                TextView term = (TextView) view.findViewById(R.id.zxkc_xq);
                // The title comes from the row's view, so it includes the brackets added in
                // setList, for example "《Math》".
                String coursenamestr = (coursename.getText() != null ? coursename
                        .getText().toString() : "");
                String termstr = (term.getText() != null ? term.getText()
                        .toString() : "");
                String courseid = "";
                String stu = "";
                // Every entry is expected to carry COURSEID. For a valid position m is a row map,
                // so the empty-string branch is not taken.
                courseid = (m != null ? m.get("COURSEID").toString() : "");
                stu = "nostudy";
                Bundle b = new Bundle();
                b.putString("coursename", coursenamestr);
                b.putString("term", termstr);
                b.putString("courseid", courseid);
                b.putString("studystatus", stu);
                it.putExtras(b);
                startActivity(it);
            } else {
                // The current dialog is dismissed before ad is replaced, so the earlier one is not
                // left showing without any reference to it.
                closeAlert();
                ad = new MyAlertDialog(CourseTabs_tab_wxkc.this, "课程暂未开课",
                        "#ffffff", R.layout.custom_alert_err,
                        R.id.alert_err_txt);
                ad.show();
            }

        }
    };
}
