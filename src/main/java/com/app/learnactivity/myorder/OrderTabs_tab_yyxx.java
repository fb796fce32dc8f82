/*
 * Lists the student's booked and bookable courses and lets the student book or cancel one, talking
 * to the server on background threads and updating the screen through one Handler. On start and on
 * each pull-to-refresh, checkOrderTime asks whether the booking period is open; only when it is
 * does getData fetch the course list, which setList turns into list rows. Tapping a row opens a
 * yes/no dialog, and a confirmed choice runs getOrderStudy or getCancelStudy, whose reply is shown
 * and, on success, reloads the list. Every worker thread reports back only through sendMessage, so
 * updateUi must have built the handler before any request starts.
 */
package com.app.learnactivity.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.learnactivity.myinfo.OrderSimpleAdapter;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OrderTabs_tab_yyxx extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Application object; it registers this activity and supplies the student and user ids sent
     * with each request.
     */
    private ApplicationUtil appcache;
    /**
     * The one dialog currently on screen; it is replaced many times, and closeAlert always acts on
     * the latest one.
     */
    private MyAlertDialog ad = null;
    private Handler handler;
    /**
     * Parsed reply of the course-list request; getData writes it on a worker thread and setList
     * reads its "data" list on the main thread after message 1 arrives.
     */
    private Map<String, Object> mydata = new HashMap<String, Object>();
    private ListView listview;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Set by a tap on a type "6" row and read by getCancelStudy.
     */
    private String stulearnplanid;
    /**
     * This and the next field are set by a tap on a type "5" row and read by getOrderStudy.
     */
    private String teachingPlanId;
    private String teachingPlanCourseId;
    /**
     * Set to "Y" just before a booking request and sent as that request's orderBook parameter.
     */
    private String orderBook;

    @SuppressLint("ShowToast") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list);
        listview = (ListView) this.findViewById(R.id.custom_list);
        mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.reflush_list);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The loading dialog and the refresh spinner stay up until the handler receives the first
        // result message.
        ad = new MyAlertDialog(this, "正在加载预约学习数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
        ad.show();
        mSwipeLayout.setRefreshing(true);
        // updateUi runs before checkOrderTime because the worker thread's sendMessage posts to the
        // handler that updateUi creates.
        setcache();
        updateUi();

        checkOrderTime();

    }

    public void setcache() {
        appcache = (ApplicationUtil) getApplication();
        appcache.addActivity(this);
    }

    /**
     * Rows whose "type" is "5" can be booked and rows whose "type" is "6" can be cancelled; taps
     * on any other type do nothing beyond closing the current dialog.
     */
    private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            closeAlert();
            // The title text view supplies the course name quoted in the cancel question.
            TextView t= (TextView) view.findViewById(R.id.yyxxtitle);
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            String type=map.get("type").toString();
            if ("5".equals(type)) {
                // Ids are stored in fields because the request runs later, from the confirm
                // button's listener, on another thread.
                teachingPlanId=map.get("teachingPlan_Id").toString();
                teachingPlanCourseId=map.get("teachingPlanCourseId").toString();
                ad = new MyAlertDialog(OrderTabs_tab_yyxx.this);
                ad.setTitle("预约学习");
                ad.setMessage("确定要预约课程吗？");
                ad.setAlertmsgCancelOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.dismiss();
                    }
                }, "否");
                ad.setAlertmsgSureOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The question dialog is closed first so that ad can be reused for the
                        // progress dialog, which the reply handler then closes.
                        closeAlert();
                        orderBook = "Y";
                        ad = new MyAlertDialog(OrderTabs_tab_yyxx.this, "正在预约学习请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
                        ad.show();
                        getOrderStudy();
                    }
                }, "是");
            } else if ("6".equals(type)) {
                stulearnplanid=map.get("stulearnplanid").toString();
                ad = new MyAlertDialog(OrderTabs_tab_yyxx.this);
                ad.setTitle("取消预约");
                ad.setMessage("是否要取消对《" + t.getText() + "》课程的学习预约？");
                ad.setAlertmsgCancelOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.dismiss();
                    }
                }, "否");
                ad.setAlertmsgSureOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeAlert();
                        ad = new MyAlertDialog(OrderTabs_tab_yyxx.this, "正在取消预约请稍等..", "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
                        ad.show();
                        getCancelStudy();
                    }
                }, "是");
            }
        }
    };

    /**
     * Message codes used by the worker threads: 0 network or parse failure, 1 list loaded, 2 no
     * course data, 3 booking reply, 4 cancel reply, 5 period over, 6 period not started, 7 period
     * open and the list should be fetched.
     */
    public void updateUi() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(OrderTabs_tab_yyxx.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        // The spinner is kept on while setList rebuilds the adapter and switched
                        // off once it is done.
                        mSwipeLayout.setRefreshing(true);
                        setList();
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2:
                        closeAlert();
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(OrderTabs_tab_yyxx.this, "没有预约学习课程信息", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        closeAlert();
                        // Messages 3 and 4 carry a bundle with "msg" and "status"; status 200
                        // means the list should be reloaded.
                        ad = new MyAlertDialog(OrderTabs_tab_yyxx.this, "预约学习", R.id.alertmsgTitle, msg.getData().getString("msg"),
                                R.id.alertmsgContent, R.layout.custom_alert_hint, R.id.alertmsgCancel);
                        // getOrderStudy leaves status at 200 unless the server status is "300", so
                        // a failed booking also triggers a reload.
                        if (200 == msg.getData().getInt("status")) {
                            getData();
                        }
                        break;
                    case 4:
                        closeAlert();
                        ad = new MyAlertDialog(OrderTabs_tab_yyxx.this, "取消预约", R.id.alertmsgTitle, msg.getData().getString("msg"),
                                R.id.alertmsgContent, R.layout.custom_alert_hint, R.id.alertmsgCancel);
                        if (200 == msg.getData().getInt("status")) {
                            getData();
                        }
                        break;
                    case 5:
                        mSwipeLayout.setRefreshing(false);
                        closeAlert();
                        ad = new MyAlertDialog(OrderTabs_tab_yyxx.this, "预约学习已结束,如需帮助请与教务人员联系。", "#ffffff", R.layout.custom_alert_err, R.id.alert_err_txt);
                        ad.show();
                        break;
                    case 6:
                        mSwipeLayout.setRefreshing(false);
                        closeAlert();
                        ad = new MyAlertDialog(OrderTabs_tab_yyxx.this, "预约学习时间未到。", "#ffffff", R.layout.custom_alert_err, R.id.alert_err_txt);
                        ad.show();
                        break;
                    case 7:
                        closeAlert();
                        // Only this case leads to getData, so the list is fetched only when
                        // checkOrderTime saw status "100".
                        getData();
                        break;

                }

                super.handleMessage(msg);
            }
        };

    }

    /**
     * Builds list rows from mydata's "data" entry: each server map is copied and given ItemTitle
     * from coursename, ItemTerm from term and type as a string, and the adapter binds ItemTerm and
     * ItemTitle to the row's term and title views.
     */
    public void setList() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> temlist = new ArrayList<Map<String, Object>>();
        try {
            // If "data" is absent the list stays null and the empty branch runs; if it is not an
            // ArrayList, or an entry lacks coursename, term or type, the exception is caught and
            // message 2 is sent.
            temlist = (ArrayList<Map<String, Object>>) mydata.get("data");
            if (temlist != null && temlist.size() > 0) {
                for (Map<String, Object> m : temlist) {
                    Map<String, Object> map = new HashMap<String, Object>(m);
                    map.put("ItemTitle", m.get("coursename").toString());
                    map.put("ItemTerm", m.get("term").toString());
                    map.put("type", m.get("type").toString());
                    list.add(map);
                }
                // The adapter receives both the copied rows and the raw server list.
                OrderSimpleAdapter mSchedule = new OrderSimpleAdapter(OrderTabs_tab_yyxx.this, list, R.layout.custom_list_item_yyxx, new String[]{"ItemTerm", "ItemTitle"}, new int[]{R.id.yyxxterm, R.id.yyxxtitle}, temlist);
                listview.setAdapter(mSchedule);
                listview.setOnItemClickListener(itemlistener);
            } else {
                // Clearing the adapter removes the rows of an earlier load when the new reply has
                // none.
                listview.setAdapter(null);
                sendMessage(2, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(2, null);
        }
    }

    /**
     * Posts an empty request and maps the reply: code "1" with status "100" gives 7, "200" gives
     * 6, "300" gives 5, and any other status or code gives 2; a blank or "NO_NET" result, an empty
     * parse or a missing code gives 0.
     */
    public void checkOrderTime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                // The empty map doubles as the request body and is then replaced by the parsed
                // reply.
                Map<String, Object> map=new HashMap<>(0);
                result = HttpUtil.getResultByPost("http://learnplatform.example:80/edu3/edu3/app/urlto/public-orderstudy-batch.html",map,OrderTabs_tab_yyxx.this,null);
                if(SysUtil.isBlank(result) || "NO_NET".equals(result)){
                    sendMessage(0,null);
                }else{
                    map=StringToJson.parseJSON2Map(result);
                    System.out.println("result==" + result);
                    if(map != null && map.size()>0){
                        if(map.containsKey("code")){
                            if("1".equals(map.get("code"))){
                                if(map.containsKey("status")){
                                    String status = map.get("status").toString();
                                    if("100".equals(status)){   //预约学习进行中
                                        sendMessage(7, null);
                                    }else if("200".equals(status)){//预约学习时间未到
                                        sendMessage(6, null);
                                    }else if("300".equals(status)){ //预约时间已结束
                                        sendMessage(5, null);
                                    }else{
                                        sendMessage(2, null);
                                    }
                                }else {
                                    sendMessage(2,null);
                                }
                            }else {
                                sendMessage(2,null);
                            }
                        }else {
                            sendMessage(0,null);
                        }
                    }else {
                        sendMessage(0,null);
                    }
                }
            }
        }).start();
    }

    /**
     * Requests the course list with the student id and type "orderCourse"; the parsed reply is
     * kept in mydata, and code "1" sends 1, another code sends 2, and a blank or "NO_NET" result,
     * an empty parse or a missing code sends 0.
     */
    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                Map<String, Object> map = new HashMap<String, Object>(0);
                map.put("stuid", appcache.getStuid());
                map.put("type", "orderCourse");
                result = HttpUtil.getResultByPost("http://learnplatform.example:80/edu3/edu3/app/urlto/course-status.html", map, OrderTabs_tab_yyxx.this, null);
                if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
                    sendMessage(0, null);
                } else {
                    mydata = StringToJson.parseJSON2Map(result);
                    if (mydata != null && mydata.size() > 0) {
                        if (mydata.containsKey("code")) {
                            if ("1".equals(mydata.get("code"))) {
                                sendMessage(1, null);
                            } else {
                                sendMessage(2, null);
                            }
                        } else {
                            sendMessage(0, null);
                        }
                    } else {
                        sendMessage(0, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on worker threads; the bundle may be null for codes that carry no text, and the handler
     * reads a bundle only for codes 3 and 4.
     */
    private void sendMessage(int what, Bundle bundle){
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Sends the stored plan and course ids with course status "1", the user id and orderBook, then
     * answers with message 3; success text goes with code "1" and failure text otherwise, and
     * status becomes 300 only when the server status is "300".
     */
    private void getOrderStudy(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                Map<String, Object> map=new HashMap<String, Object>(0);
                map.put("teachingPlanId",teachingPlanId);
                map.put("teachingPlanCourseId",teachingPlanCourseId);
                map.put("teachingPlanCourseStatus", "1");
                map.put("userid", appcache.getUserid());
                map.put("orderBook",orderBook);
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // mobileKey is the device id when that is not blank, otherwise "0"; getDeviceId is
                // called twice, once for the check and once for the value.
                map.put("mobileKey", StringUtils.isNotBlank(TelephonyMgr.getDeviceId())?TelephonyMgr.getDeviceId():"0");
                result = HttpUtil.getResultByPost("http://learnplatform.example:80/edu3/edu3/app/urlto/course-orderstudy.html", map, OrderTabs_tab_yyxx.this, null);
                if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
                    sendMessage(0, null);
                } else {
                    Map<String,Object> data = StringToJson.parseJSON2Map(result);
                    if(data != null && data.size()>0) {
                        if (data.containsKey("code")) {
                            Bundle bundle = new Bundle();
                            int t = 200;
                            String msg;
                            if ("1".equals(data.get("code"))) {
                                // With code "1" the reply must hold "status", because toString is
                                // called on it directly.
                                String status=data.get("status").toString();
                                msg = "你已成功预约了本门课程的学习,同时预约了本门课程的教材！";
                                if("300".equals(status)){
                                    t=300;
                                }
                            } else {
                                msg = "预约学习失败！";
                            }
                            bundle.putString("msg", msg);
                            bundle.putInt("status", t);
                            sendMessage(3, bundle);
                        } else {
                            sendMessage(0, null);
                        }
                    }else{
                        sendMessage(0, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the stored study-plan id with operateType "orderCourse" and the user id and answers
     * with message 4; on code "1" the shown text is the server's own "msg", otherwise a fixed
     * failure text, with the same 200/300 status rule as booking.
     */
    private void getCancelStudy(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                Map<String, Object> map=new HashMap<String, Object>(0);
                map.put("operateType","orderCourse");
                map.put("stuLearnPlanId",stulearnplanid);
                map.put("userid", appcache.getUserid());
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                map.put("mobileKey", StringUtils.isNotBlank(TelephonyMgr.getDeviceId())?TelephonyMgr.getDeviceId():"0");
                result = HttpUtil.getResultByPost("http://learnplatform.example:80/edu3/edu3/app/urlto/course-orderexam-cancelorder.html", map, OrderTabs_tab_yyxx.this, null);
                if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
                    sendMessage(0, null);
                } else {
                    Map<String,Object> data = StringToJson.parseJSON2Map(result);
                    if(data != null && data.size()>0) {
                        if (data.containsKey("code")) {
                            Bundle bundle = new Bundle();
                            int t = 200;
                            String msg;
                            if ("1".equals(data.get("code"))) {
                                String status=data.get("status").toString();
                                msg = data.get("msg").toString();
                                if("300".equals(status)){
                                    t=300;
                                }
                            } else {
                                msg = "取消预约失败！";
                            }
                            bundle.putString("msg", msg);
                            bundle.putInt("status", t);
                            sendMessage(4, bundle);
                        } else {
                            sendMessage(0, null);
                        }
                    }else{
                        sendMessage(0, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Null is possible only before onCreate creates the first dialog; after that ad always refers
     * to the latest dialog.
     */
    private void closeAlert() {
        if (ad != null) {
            ad.dismiss();
        }
    }

    /**
     * Closing the dialog here keeps it from staying on screen after the activity leaves the
     * screen.
     */
    protected void onStop() {
        super.onStop();
        closeAlert();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the whole start-up path, so a period that has closed shows the
        // closed message instead of a list.
        checkOrderTime();
    }
}
