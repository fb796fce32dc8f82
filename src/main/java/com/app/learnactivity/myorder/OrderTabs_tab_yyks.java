/*
 * Shows the student's courses that can be booked for an exam, retaken or have a booking cancelled,
 * in a swipe-to-refresh list. Each server call runs on a new worker thread and reports back
 * through sendMessage with a numeric "what" code, which the Handler built in updateUi turns into
 * UI actions on the main thread. On start and on each swipe, checkOrderTime checks whether the
 * booking window is open, and only then does getData load the list that setList shows. Tapping a
 * row stores the course in fields and starts a flow: booking and retaking go through
 * getCheckUsuallyScore, maybe a usual-score choice in getFollowOrAgaccumulateScore, then
 * getOrderExam, while cancelling goes to getCancelExam. The field ad holds the one dialog
 * currently shown, and each step replaces it.
 */
package com.app.learnactivity.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *    function:预约考试
 */
public class OrderTabs_tab_yyks extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Filled by setList; its rows are the maps read back in the item click listener.
	 */
	private ListView listview; 
	/**
	 * Created in updateUi; sendMessage posts to it, so it must exist before any worker thread
	 * finishes.
	 */
	private Handler handler;
	/**
	 * The current dialog. Button handlers read this field at click time rather than a captured
	 * instance, so each step dismisses whichever dialog is current before creating the next one.
	 */
	private MyAlertDialog ad=null;
	private ApplicationUtil appcache;
	/**
	 * Whole parsed response of getData. It is written on a worker thread and read by setList on
	 * the main thread after message 1; its "data" key holds the row list.
	 */
	private Map<String,Object> mydata=new HashMap<String, Object>();
	/**
	 * Set from the tapped row and read by getOrderExam when it builds the booking request.
	 */
	private String teachingPlanId;
	private String teachingPlanCourseId;
	/**
	 * Either "exam" for a booking or "rebuild" for a retake; getCheckUsuallyScore picks its
	 * decision table by this value.
	 */
	private String examtype;
	/**
	 * Sent as isNeedReExamination: "order" for a booking, "againExam" for a retake.
	 */
	private String isNeedReExamination;
	private String courseid;
	/**
	 * Set only for type "7" rows and sent by getCancelExam.
	 */
	private String stulearnplanid;
	/**
	 * "Y" keeps last term's usual score and "N" re-accumulates it. It is set only by the buttons
	 * of the message 5 dialogs.
	 */
	private String redoCourseExam;
	private SwipeRefreshLayout mSwipeLayout;
	
	 /**
	  * Handles row taps by the row's "type": "2" asks to confirm a booking, "3" starts a retake at
	  * once, "4" asks to confirm a retake, "7" asks to confirm cancelling. Any other type does
	  * nothing beyond closing the current dialog.
	  */
	 @SuppressWarnings("unchecked")
	@SuppressLint("ShowToast")
	private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener(){

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view , int position,
	        		long id) {
	        	// Dismisses any dialog still open so the new prompt is not stacked over it.
	        	closeAlert();
	        	// The row's title view gives the course name shown in the prompts.
	        	final TextView t=(TextView)view.findViewById(R.id.yyxxtitle);
	        	
	        	// The row map is a copy of the server row made in setList, so server keys are
	        	// still present. Appending "" turns a missing value into the string "null" rather
	        	// than throwing.
	        	Map<String,Object> map=(Map<String, Object>) parent.getItemAtPosition(position);
	        	String type=map.get("type")+"";
	        	teachingPlanId=map.get("teachingPlan_Id")+"";
	        	teachingPlanCourseId=map.get("teachingPlanCourseId")+"";
	        	courseid=map.get("courseid")+"";
	        	if("2".equals(type)){
	        		//预约考试
	        		examtype ="exam";
	        		isNeedReExamination="order";
	        		ad=new MyAlertDialog(OrderTabs_tab_yyks.this);	
	    			ad.setTitle("预约考试");
	    			ad.setMessage("是否要预约课程《"+t.getText()+"》的考试？");
	    			// "否" only closes the prompt and leaves the stored course fields as they are.
	    			ad.setAlertmsgCancelOnclick(new OnClickListener() {	
	    				
	    				@Override
	    				public void onClick(View v) {
	    					ad.dismiss();
	    				}
	    			}, "否");
	    			// On "是" the prompt is swapped for a loading dialog, and getCheckUsuallyScore
	    			// decides what happens next.
	    			ad.setAlertmsgSureOnclick(new OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					closeAlert();
	    					ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在预约考试请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);	    			
	    					ad.show();
	    					getCheckUsuallyScore();
	    				}
	    			}, "是");
	        		
	        	}else if("3".equals(type)){
	        		 
					// Type "3" sets the same values as type "4" but skips the confirmation and
					// goes straight to the check.
					examtype="rebuild";
					isNeedReExamination="againExam";
					closeAlert();
	    			ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在处理数据请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);   			
	    			ad.show();
	    			getCheckUsuallyScore();
			
	        	}else if("4".equals(type)){
	        		//重修课程
	        		examtype="rebuild";
	        		isNeedReExamination="againExam";
	        		// Type "4" asks for confirmation first, then runs the same check as type "3".
	        		ad=new MyAlertDialog(OrderTabs_tab_yyks.this);
	    			ad.setTitle("重修课程");
	    			ad.setMessage("是否要重修课程《"+t.getText()+"》吗？");
	    			ad.setAlertmsgCancelOnclick(new OnClickListener() {	
	    				
	    				@Override
	    				public void onClick(View v) {
	    					ad.dismiss();
	    				}
	    			}, "否");
	    			ad.setAlertmsgSureOnclick(new OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					closeAlert();
	    					ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在处理数据请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);	       			
	    	    			ad.show();
	    					getCheckUsuallyScore();
	    				}
	    			}, "是");
	        		
	        	}else if("7".equals(type)){
	        		// 取消预约
					stulearnplanid=map.get("stulearnplanid").toString();
	        		// This key is read with toString(), so the row must carry stulearnplanid for
	        		// this branch.
	        		ad=new MyAlertDialog(OrderTabs_tab_yyks.this);
	    			ad.setTitle("取消预约");
	    			ad.setMessage("是否要取消对《"+t.getText()+"》课程的考试预约？");
	    			ad.setAlertmsgCancelOnclick(new OnClickListener() {	
	    				
	    				@Override
	    				public void onClick(View v) {
	    					ad.dismiss();
	    				}
	    			}, "否");
	    			ad.setAlertmsgSureOnclick(new OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					closeAlert();
	    					ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在取消预约请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);	       			
	    	    			ad.show();
	    					// Cancelling skips the score check; getCancelExam reports through
	    					// message 6.
	    					getCancelExam();
	    				}
	    			}, "是");
	        		
	        	}

	        }
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
		listview=(ListView)findViewById(R.id.custom_list);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.reflush_list);
		mSwipeLayout.setOnRefreshListener(this);
		// The refresh spinner cycles through these four colours.
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		
		// The loading dialog stays up until a handler case closes it.
		ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在加载预约考试数据\n请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);
		ad.show();
		mSwipeLayout.setRefreshing(true);
		// appcache must be set before any worker thread calls getUserid or getStuid.
		setcache();
		// The handler is built before checkOrderTime starts its thread, because that thread posts
		// to it.
		updateUi();
		
		checkOrderTime();
		
	}
	
	    public void updateUi(){
		       // Built in updateUi, which onCreate calls on the main thread, so handleMessage runs
		       // there and may touch views. Worker threads post here instead of changing the UI
		       // themselves.
		       handler = new Handler() {
	                @Override
	                public void handleMessage(android.os.Message msg) {
	                    switch (msg.what) {
	                    // Code 0 is sent for no network, an empty body, or a response without
	                    // "code".
	                    case 0:
	                    	closeAlert();                
	                    	mSwipeLayout.setRefreshing(false);
	                		Toast.makeText(OrderTabs_tab_yyks.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
	                        break;
	                    // Code 1 follows a successful getData, so mydata is ready for setList.
	                    case 1:
	                    		mSwipeLayout.setRefreshing(true);
	        	           		setList();
	        	            	closeAlert();
	        	                mSwipeLayout.setRefreshing(false);
	                    	break;
	                    // Code 2 covers an empty list, a server code other than "1", and an
	                    // unknown window status.
	                    case 2:
	                    	closeAlert();
	                    	mSwipeLayout.setRefreshing(false);
	                        Toast.makeText(OrderTabs_tab_yyks.this, "没有相关的预约考试课程", Toast.LENGTH_LONG).show();
	                        break;
	                    // Code 3 means the course may be booked now, so the booking request is
	                    // sent.
	                    case 3:
	                    	getOrderExam();
	                    	break;
	                    // Code 4 comes from a booking where all three score flags are "Y". The
	                    // request then carries whatever redoCourseExam last held, or null if no
	                    // choice dialog has set it.
	                    case 4:
	                    	getFollowOrAgaccumulateScore();
							break;
	                    // Code 5 carries a tip and an alerttype from getCheckUsuallyScore.
	                    // "follow" offers keeping or re-accumulating the score; "agaccumulate"
	                    // offers only re-accumulating or cancelling.
	                    case 5:
	                    	closeAlert();
	                    	if("follow".equals(msg.getData().getString("alerttype"))){
	                    		//重修
	                    		ad=new MyAlertDialog(OrderTabs_tab_yyks.this);
	                    		ad.setTitle("确定提示");
	                    		ad.setMessage(msg.getData().getString("msgTip"));
	    	        			// "沿用" sits in the dialog's cancel slot but is a real choice: it
	    	        			// sends "Y". The sure slot sends "N".
	    	        			ad.setAlertmsgCancelOnclick(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										 
										closeAlert();
										ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在处理数据请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);			
										ad.show();
										redoCourseExam="Y";
										getFollowOrAgaccumulateScore();
									}
								}, "沿用");	 
	    	        			ad.setAlertmsgSureOnclick(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										closeAlert();
										ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在处理数据请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);			
										ad.show();
										redoCourseExam="N";
										getFollowOrAgaccumulateScore();
									}
								}, "重新累积");
	    	        			
	                    	}else if("agaccumulate".equals(msg.getData().getString("alerttype"))){
	                    		ad=new MyAlertDialog(OrderTabs_tab_yyks.this);
	                    		ad.setTitle("重修课程");
	                    		ad.setMessage(msg.getData().getString("msgTip"));
	    	        			// Here the cancel slot only closes the dialog, so nothing is sent.
	    	        			ad.setAlertmsgCancelOnclick(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										 
										 ad.dismiss();
									}
								}, "取消");	 
	    	        			ad.setAlertmsgSureOnclick(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										closeAlert();
										ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"正在处理数据请稍等..","#ffffff",R.layout.custom_alert_loading,R.id.load_txt);			
										ad.show();
										redoCourseExam="N";
										getFollowOrAgaccumulateScore();
									}
								}, "重新累积");	 
	                    	}
	                    	
							break;
	                    // Code 6 carries the cancel result. The list reloads only when status is
	                    // 200; getCancelExam sets 300 when the server's status is "300".
	                    case 6:
	                    	closeAlert();
	    	    			ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"取消预约",R.id.alertmsgTitle,msg.getData().getString("msg"),R.id.alertmsgContent,R.layout.custom_alert_hint,R.id.alertmsgCancel);
	    	    			if(200==msg.getData().getInt("status")){
	    	    				getData(); //刷新数据
	    	    			}
	    	    			break;
	                    // Code 7 carries the booking result, with the same rule: status 200
	                    // reloads through getData, and 300 leaves the list as it is.
	                    case 7:
	                    	closeAlert();
	    	    			ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"预约考试",R.id.alertmsgTitle,msg.getData().getString("msg"),R.id.alertmsgContent,R.layout.custom_alert_hint,R.id.alertmsgCancel);
	    	    			ad.show();
	    				     if(200==msg.getData().getInt("status")){
	    	                    	getData(); //刷新数据
	    	                    }
	    	    			break;
	                    // Codes 8 and 9 come from checkOrderTime when the booking window is
	                    // closed. They stop the spinner and show an error dialog instead of
	                    // loading the list.
	                    case 8:
	                    	//预约考试结束
	                    	mSwipeLayout.setRefreshing(false);
	                    	closeAlert();
	                    	ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"预约考试已结束,如需帮助请与教务人员联系。","#ffffff",R.layout.custom_alert_err,R.id.alert_err_txt);
	                    	ad.show();
	                    	break;
	                    case 9:
	                    	//预约考试时间未到
	                    	mSwipeLayout.setRefreshing(false);
	                    	closeAlert();
	                    	ad=new MyAlertDialog(OrderTabs_tab_yyks.this,"预约考试时间未到。","#ffffff",R.layout.custom_alert_err,R.id.alert_err_txt);
	                    	ad.show();
	                    	break;
	                    // Code 10 means the window is open, so the course list is loaded.
	                    case 10:
	                    	closeAlert();
	                    	getData();  
	                    	break;
	                    	
	                    }
	                    super.handleMessage(msg);
	                }
	            };
	    }
	    
	    /**
	     * Asks the server whether the booking window is open. With code "1", status maps as: "100"
	     * to message 10, "200" to 9, "300" to 8, and anything else or no status to 2. It runs at
	     * start and on every swipe.
	     */
	    public void checkOrderTime(){
	    	new Thread(new Runnable() {
				 
				@Override
				public void run() {
                    Map<String,Object> map = new HashMap<String,Object>(0);			
					map.put("type", "exam");
					String result = HttpUtil.getResultByPost("http://edu.example:80/edu3/edu3/app/urlto/public-orderexam-batch.html",map, OrderTabs_tab_yyks.this,null);
					// A blank result or "NO_NET" from HttpUtil counts as a network failure.
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0, null);
					} else {
						// The request map is reused to hold the parsed response.
						map = StringToJson.parseJSON2Map(result);
						System.out.println("result=="+result);
						if (null == map || map.size() <= 0 || !map.containsKey("code")) {
							sendMessage(0, null);
						} else {
							// code must equal the string "1"; any other value gives message 2.
							if ("1".equals(map.get("code"))) {
								if (map.containsKey("status")) {
									String status =map.get("status").toString();
									if("100".equals(status)){
										sendMessage(10,null);  //请求首页课程数据
									}else if("200".equals(status)){
										//预约考试时间未到
										
										sendMessage(9,null);
									}else if("300".equals(status)){
										//预约考试结束
										sendMessage(8,null); 
									}else{
										sendMessage(2,null);			
									}
								}else{
									sendMessage(2,null);			
								}
							
							}else {
								sendMessage(2,null);			
							}
						}
					}

					
				}
			}).start();
	    	
	    }
	    
	    
		/**
		 * Turns mydata's row list into adapter rows. Each row is copied and given string keys
		 * ItemTitle, ItemTerm and type. For example, {coursename:"Math", term:"2", type:"4",
		 * courseid:"c1"} becomes the same map plus ItemTitle "Math" and ItemTerm "2", and ItemTerm
		 * and ItemTitle fill yyxxterm and yyxxtitle.
		 */
		public void setList(){   	
			   ArrayList<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	           Map<String, Object> map=new HashMap<String, Object>();
	           try{
	        	   ArrayList<Map<String,Object>> mylist=(ArrayList<Map<String,Object>>)mydata.get("data");
		           if(mylist!=null&&mylist.size()>0){
		           	   for(Map<String,Object> m:mylist){
		           		    // The copy keeps the server keys (courseid, teachingPlan_Id and
		           		    // others) that the click listener reads, and leaves mylist unchanged
		           		    // for the adapter's last argument.
		           		    map=new HashMap<String, Object>(m);
			        		map.put("ItemTitle", m.get("coursename").toString());
				            map.put("ItemTerm",m.get("term").toString());
				            map.put("type",m.get("type").toString());
				            list.add(map);
		           	   }
		        		OrderSimpleAdapter mSchedule = new OrderSimpleAdapter(
								this, 		
								list,
								R.layout.custom_list_item_yyxx, 		
								new String[] {"ItemTerm","ItemTitle"},
								new int[] { R.id.yyxxterm,R.id.yyxxtitle },
						        mylist
								);
						    listview.setAdapter(mSchedule);
		           		    listview.setOnItemClickListener(itemlistener);
		        		    
		           }else{
		               // An empty or missing list clears the adapter and shows the "no courses"
		               // toast through message 2.
		               listview.setAdapter(null);
		               sendMessage(2,null);
		           }
	           }catch(Exception e){
	        	   // A row missing coursename, term or type, or "data" not being a list, ends here
	        	   // and is treated as an empty list.
	        	   e.printStackTrace();
	        	   sendMessage(2,null);
	           }
		}
		
	    /**
	     * Loads the student's booking list by stuid and stores the whole response in mydata. A
	     * reply with code "1" sends message 1; any other reply sends message 2.
	     */
	    public void getData() {
		
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>(0);
					map.put("stuid", appcache.getStuid());
					map.put("type", "orderExam");

					String result = HttpUtil.getResultByPost("http://edu.example:80/edu3/edu3/app/urlto/course-status.html",
							map, OrderTabs_tab_yyks.this,null);
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0, null);
					} else {
						// Assigned before validation, so a failed parse still replaces the
						// previous data. setList is reached only through message 1.
						mydata = StringToJson.parseJSON2Map(result);
						if (null == mydata || mydata.size() <= 0 || !mydata.containsKey("code")) {
							sendMessage(0, null);
						} else {
							if ("1".equals(mydata.get("code"))) {
						        sendMessage(1,null);
							
							}else {
								sendMessage(2, null);			
							}
						}
					}
				}
			}).start();
		}
	    
	    /**
	     * The bundle may be null; cases that read getData() are sent only with a bundle.
	     */
	    private void sendMessage(int what,Bundle bundle){
	    	Message msg=new Message();
	    	msg.what=what;
	    	msg.setData(bundle);
	    	handler.sendMessage(msg);
	    }
	    
	    /**
	     * The Application is expected to be an ApplicationUtil; the activity registers itself
	     * there.
	     */
	    public void setcache(){
	    	appcache=(ApplicationUtil)getApplication();
	    	appcache.addActivity(this);
	    }
	    
	    /**
		 * 获取最终成绩是否需要重考
		 */
		private void getCheckUsuallyScore() {
			// Asks the server for the course's score flags and picks the next step. For "exam":
			// all three flags "Y" give message 4, anything else gives 3. For "rebuild":
			// hasResource and isRedoCourseExam "Y" with isHasUsualResults "Y" or "N" give message
			// 5; failing that first test gives 3.
			new Thread(new Runnable() { 

				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>(0);
					map.put("courseid", courseid);
					map.put("isNeedReExamination",isNeedReExamination);
					map.put("userid", appcache.getUserid());
		
					String result = HttpUtil.getResultByPost("http://edu.example:80/edu3/edu3/app/urlto/course-orderexam.html",
							map, OrderTabs_tab_yyks.this,null);
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0, null);
					} else {
						Map<String,Object> data = StringToJson.parseJSON2Map(result);
						if (null == data || data.size() <= 0 || !data.containsKey("code")) {
							sendMessage(0, null);
						} else {
							if ("1".equals(data.get("code"))) {
								// 1代表成功
									String hasResource =data.get("hasResource").toString();
									String isRedoCourseExam = data.get("isRedoCourseExam").toString();
									String isHasUsualResults =data.get("isHasUsualResults").toString();
									if("exam".equals(examtype)){
										// 考试
									if("Y".equals(hasResource)&&"Y".equals(isRedoCourseExam)&&"Y".equals(isHasUsualResults)){
										sendMessage(4,null);
									}else{
										sendMessage(3,null); 	
									}
								}else if("rebuild".equals(examtype)){
									// 重修
									if("Y".equals(hasResource)&&"Y".equals(isRedoCourseExam)
											&& StringUtils.isNotBlank(isHasUsualResults)){
											if ("Y".equals(isHasUsualResults)) {
												// 是否重修需要沿用
												StringBuffer msgTip = new StringBuffer();
												msgTip.append("您这学期需要重考，");
												String usualResults =data.get("usualResults").toString();
												// A blank usualResults leaves out the sentence with
												// the score.
												if (StringUtils.isNotBlank(usualResults)) {
													msgTip.append("上学期的平时成绩为"
															+ usualResults + "分。");
												}
												msgTip.append("请选择沿用上学期的平时成绩或重新累积平时成绩？");
												Bundle b=new Bundle();
												b.putString("msgTip", msgTip.toString());
												b.putString("alerttype",
														"follow");
												sendMessage(5,b); 		
											} else if ("N".equals(isHasUsualResults)) {
												Bundle b=new Bundle();
												b.putString("msgTip","您这门课程需要重修，请选择“重新累积”功能并重新进入作业系统提交作业！");
												b.putString("alerttype","agaccumulate");
												sendMessage(5,b); 		
											}
									}else{
										sendMessage(3,null); 	
									}
								}
									       
							}else {
								sendMessage(2, null);			
							}
						}
					}
				}
			}).start();
		}
		
		/**
		 * 进行当重修或沿用操作的判断
		 */
		private void getFollowOrAgaccumulateScore() {
			// Sends the score choice in redoCourseExam. A code "1" reply with status "200" sends
			// message 3, which books the exam. Any other reply shows a failure toast naming the
			// choice from redoCourseExam.
			new Thread(new Runnable() { 

				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>(0);
					map.put("courseid", courseid);
					map.put("isRedoCourseExam", redoCourseExam);
					map.put("userid", appcache.getUserid());
		
					String result = HttpUtil.getResultByPost("http://edu.example:80/edu3/edu3/app/urlto/course-orderexam-isuserscore.html",
							map, OrderTabs_tab_yyks.this,null);
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0, null);
					} else {
						Map<String,Object> data = StringToJson.parseJSON2Map(result);
						// This check covers only a null map and the code, not the size or the
						// "code" key. With code "1", status must be present.
						if(data != null && "1".equals(data.get("code"))){
							String status =data.get("status").toString();
							if("200".equals(status)){
								sendMessage(3,null); 			
							}else{
								// 界面操作须在主线程执行
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeAlert();
								    	Toast.makeText(OrderTabs_tab_yyks.this, "Y".equals(redoCourseExam)?"沿用平时成绩失败！":"重新累积平时成绩失败！",
										Toast.LENGTH_SHORT).show();
									}
								});
							}
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeAlert();
							    	Toast.makeText(OrderTabs_tab_yyks.this, "Y".equals(redoCourseExam)?"沿用平时成绩失败！":"重新累积平时成绩失败！",
							    	Toast.LENGTH_SHORT).show();
								}
							});
						}
					
					}
				}
			}).start();
		}
		

		
	/**
	 * Books the exam for the stored plan and course, with teachingPlanCourseStatus "2", the user
	 * id and a device key. The result goes to message 7 with the server's msg, or a fixed failure
	 * text if code is not "1".
	 */
	private void getOrderExam() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>(0);
					map.put("teachingPlanId", teachingPlanId);
					map.put("teachingPlanCourseId", teachingPlanCourseId);
					map.put("teachingPlanCourseStatus", "2");
					map.put("userid", appcache.getUserid());
					TelephonyManager TelephonyMgr = (TelephonyManager) OrderTabs_tab_yyks.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					// A blank device id is sent as "0".
					map.put("mobileKey","" + (StringUtils.isNotBlank(TelephonyMgr.getDeviceId()) ? TelephonyMgr.getDeviceId(): "0"));
					String result = HttpUtil.getResultByPost("http://edu.example:80/edu3/edu3/app/urlto/course-orderstudy.html", map, OrderTabs_tab_yyks.this,null);
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0, null);
					} else {
						Map<String,Object> data =StringToJson.parseJSON2Map(result);
						if (null == data || data.size() <= 0 || !data.containsKey("code")) {
							sendMessage(0, null);
						} else {
							   Bundle b=new Bundle();
							   // status stays 200 unless the server says "300". A code other than
							   // "1" also keeps 200, so message 7 still reloads the list.
							   int t=200;
							   String msg="";
							   if ("1".equals(data.get("code"))) {
									String status =data.get("status").toString();
									msg=	data.get("msg").toString();
									if("300".equals(status)){
										t=300;
									}	
								}else{
									msg="预约考试失败！";
								}
							   b.putString("msg",msg);
							   b.putInt("status",t);
							   sendMessage(7,b); 
						}
					}
				}
			}).start();
		}
		
/**
 * Cancels the stored booking and reports through message 6, with the same msg and status rules as
 * getOrderExam.
 */
private void getCancelExam() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>(0);
					map.put("operateType", "orderExam");
					map.put("stuLearnPlanId", stulearnplanid);
					map.put("userid", appcache.getUserid());
					TelephonyManager TelephonyMgr = (TelephonyManager) OrderTabs_tab_yyks.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					map.put("mobileKey","" + (StringUtils.isNotBlank(TelephonyMgr.getDeviceId()) ? TelephonyMgr.getDeviceId(): "0"));
					String result = HttpUtil.getResultByPost("http://edu.example:80/edu3/edu3/app/urlto/course-orderexam-cancelorder.html", map, OrderTabs_tab_yyks.this,null);
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0, null);
					} else {
						Map<String,Object> data =StringToJson.parseJSON2Map(result);
						if (null == data || data.size() <= 0 || !data.containsKey("code")) {
							sendMessage(0, null);
						} else {
							Bundle b=new Bundle();
							int t=200;
							String msg="";
							if ("1".equals(data.get("code"))) {
							String status =data.get("status").toString();
							msg=data.get("msg").toString();
							// Example: code "1" with status "300" gives status 300 and the
							// server's msg, so the list is not reloaded.
							if("300".equals(status)){
								t=300;
							}
						}else{
							msg="取消预约失败！";
						}
						b.putString("msg",msg);
						b.putInt("status",t);
						sendMessage(6,b); 
					}
						
					}
				}
			}).start();
		}
	    
	    /**
	     * Dismisses whatever dialog ad holds; the field keeps the reference afterwards.
	     */
	    private void closeAlert(){
			if(ad!=null){
				ad.dismiss();
			}
		}
	    

	    /**
	     * Closes the current dialog when the activity stops; worker threads already started keep
	     * running and still post to the handler.
	     */
	    @Override
	    protected void onStop() {
	        super.onStop();
	        closeAlert();
	    }
	    
		/**
		 * A swipe starts again from the window check, so the list reloads only while the window is
		 * open.
		 */
		@Override
		public void onRefresh() {
			checkOrderTime();
		}
}
