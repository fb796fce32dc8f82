/*
 * Shows a course catalogue as a numbered list and plays the videos of a tapped entry. onCreate
 * shows a loading dialog, creates the handler and fetches the catalogue on a worker thread. The
 * handler gets message 1 to build the list, 0 or 2 for failure toasts, and 3 once a video reply is
 * ready. setList copies up to three levels of the returned tree into row maps, sorts them by index
 * and adds outline numbers. Taps request videos only when the study status passed in is
 * "yesstudy".
 */
package com.app.learnactivity.mycourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.entity.TreeNode;
import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.JsonToString;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseTree extends Activity {
	private ListView listview;
	private ApplicationUtil appcache;
    /**
     * Passed in from the launching intent. Both the adapter and the tap handler depend on it.
     */
    private String studystatus;
    private MyAlertDialog ad = null;
    private Handler handler;
    /**
     * Id of the last tapped row. It is set on the main thread just before getVideoData reads it on
     * its worker thread.
     */
    private String syllabusid;
    private Map<String,Object> mydata=new HashMap<String, Object>();
    /**
     * Last video reply. getVideoData's worker writes it, and the handler reads it for message 3.
     */
    private Map<String,Object> mydatavideo=new HashMap<String, Object>();
    private String courseid;
    List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_tree_list);
        listview=(ListView)findViewById(R.id.coursetree_list);
		TextView coursetitle=(TextView)this.findViewById(R.id.coursename);
		coursetitle.setText(this.getIntent().getExtras().getString("coursename"));
		TextView coursetime=(TextView)this.findViewById(R.id.term);
		coursetime.setText(this.getIntent().getExtras().getString("term"));
	    
		courseid=this.getIntent().getExtras().getString("courseid");
		studystatus=this.getIntent().getExtras().getString("studystatus");
        // The dialog is shown here rather than in getData, so later video requests run without a
        // loading dialog.
        ad = new MyAlertDialog(CourseTree.this, "正在加载课程目录数据\n请稍等..",
		    	 "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		    ad.show();
        setcache();
        // Must come before getData, because the worker posts its result to this handler.
        updateUi();
        getData();

	}
	public void updateUi(){
		 handler = new Handler() 
	        {  
	            @Override  
	            public void handleMessage(Message msg) 
	            {  	            
	            	switch (msg.what)     
	                {  
	                case 0:
	                    //无法连接到网络，获取数据失败     
	                	 closeAlert();
	                	 Toast.makeText(CourseTree.this, "无法加载数据,请检查你的网络连接或者联系我们！",Toast.LENGTH_LONG).show();
	                     break;  
	                case 1:
	                    //获取数据成功   
	                	 setList();
	                     closeAlert();
	                     break;  
	                case 2:
	                	//没有数据
	                	closeAlert();
                    	Toast.makeText(CourseTree.this, "没有相关的课程目录",Toast.LENGTH_LONG).show();
                        break; 
	                case 3:
	                	// This local list hides the row list field inside this case.
	                	boolean isnovideo=false;
	                	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	                	try{
	                		// A missing or wrongly typed data entry, or a missing or non-numeric
	                		// field below, falls into the catch and shows the no-video toast. An
	                		// empty or null list does nothing at all.
	                		list=(List<Map<String,Object>>)mydatavideo.get("data");
	                		if(list!=null&&list.size()>0){
	                			Intent i=new Intent();
	                			Bundle b=new Bundle();
	                			// One video opens the player directly with its fields. More than
	                			// one opens VideoList and passes it the whole reply converted back
	                			// to JSON.
	                			if(list.size()==1){
	                				i.setClass(CourseTree.this, VideoActivity.class);
		                			b.putString("videoUrl", list.get(0).get("videoUrl").toString());
		                			b.putString("videoTitle", list.get(0).get("nodename").toString());
		                			b.putString("nodeName", list.get(0).get("matename").toString());
		                			b.putInt("praiseNum", Integer.parseInt(list.get(0).get("goodnum").toString()));
		                			b.putInt("stepNum", Integer.parseInt(list.get(0).get("badnum").toString()));
			                	    b.putString("mateId", list.get(0).get("mateId").toString());
	                			}else{
	                				i.setClass(CourseTree.this, VideoList.class);
		                			b.putString("data", JsonToString.MapToJson(mydatavideo));
	                			}
		                	    i.putExtras(b);
		                		startActivity(i);
	                		}
	                		
	                	}catch(Exception e){
	                		 isnovideo=true;
	                	}
	                	if(isnovideo)
	                		Toast.makeText(CourseTree.this, "没有相关的视频信息",Toast.LENGTH_LONG).show();
	                	break;	                	

			    default:
					break;
			}
			super.handleMessage(msg);
		}
		};  
	}
	public void setList(){	
		try{
			TreeNode data = StringToJson.parseJSON2TreeNode(""+mydata.get("data"));
			// A null tree is reported as message 2.
			if(data!=null){
			Set<TreeNode> t= data.getNodes();
			if(t==null){
				
			}else{
				// Nested loops copy the root's children, grandchildren and great-grandchildren;
				// nodes deeper than that are not listed. Each row takes "num" from the node's
				// "count" extra attribute, or "0" when it is absent.
				Iterator<TreeNode> it = t.iterator();
			    while (it.hasNext()) { 
			    	TreeNode t1 = it.next(); 
			    	Map<String, Object> mm=new HashMap<String,Object>();
			    	mm.put("name", t1.getName());
			    	mm.put("index", t1.getIndex());
			    	mm.put("level", t1.getLevel());
			    	mm.put("id", t1.getId());
			    	Map<String,Object> exAttributemap=t1.getExAttribute();
			    	if(exAttributemap!=null&&exAttributemap.containsKey("count")){
			    		mm.put("num", exAttributemap.get("count").toString());
			    	}else{
			    		mm.put("num", "0");
			    	}
			    	 list.add(mm);
			    	 
			    	 Set<TreeNode> t11=t1.getNodes();	
			    	 if(t11==null){
			    			
			    	 }else{
			    		Iterator<TreeNode> it11 = t11.iterator();
			    		while (it11.hasNext()) { 
			    			TreeNode t12 = it11.next(); 
			    			Map<String, Object> mm1=new HashMap<String,Object>();
			    		    mm1.put("level", t12.getLevel());
			    			mm1.put("name", t12.getName());
			    			mm1.put("index", t12.getIndex());
			    			mm1.put("id", t12.getId());
			    			Map<String,Object> exAttributemap1=t12.getExAttribute();
					    	if(exAttributemap1!=null&&exAttributemap1.containsKey("count")){
					    		mm1.put("num", exAttributemap1.get("count").toString());
					    	}else{
					    		mm1.put("num", "0");
					    	}
			    			list.add(mm1);
			    			Set<TreeNode> t13=t12.getNodes();	
			    			if(t13==null){
			    			
			    			}else{
			    				Iterator<TreeNode> it13 = t13.iterator();
					    			
			    				while (it13.hasNext()) {
			    					TreeNode t14 = it13.next(); 
			    					Map<String, Object> mm2=new HashMap<String,Object>();
				    				mm2.put("name", t14.getName());
				    				mm2.put("index", t14.getIndex());
				    				mm2.put("level", t14.getLevel());
				    				mm2.put("id", t14.getId());
				    				Map<String,Object> exAttributemap2=t14.getExAttribute();
							    	if(exAttributemap2!=null&&exAttributemap2.containsKey("count")){
							    		mm2.put("num", exAttributemap2.get("count").toString());
							    	}else{
							    		mm2.put("num", "0");
							    	}
			    					list.add(mm2);
			    				}
			    		    }
			    	    }
			    	}
			    	 
			    	 
			    	 
			    }
			}
				//重新排序集合
				sort(list);
				//强加目录编号
				
				int z=0;
				int j=0;
				int d=0;
				// z, j and d count chapters, sections and items. j resets at each chapter and d
				// resets at each section, so the third item under the first section of chapter 2
				// becomes "2.1.3 name". Rows of other levels keep their name unchanged.
				for (Map<String, Object> m : list) {   
				    if("1".equals(m.get("level").toString())){
				    	z++;
				    	j=0;
				    	m.put("name",z +" "+m.get("name").toString());
				    }else if("2".equals(m.get("level").toString())){
				    	j++;
				    	d=0;
				    	m.put("name",z+"."+j+" "+m.get("name").toString());
				    }else if("3".equals(m.get("level").toString())){
				    	d++;
				    	m.put("name",z+"."+j+"."+d+" "+m.get("name").toString());
				    } 
				}   
				
				CourseTree_adapter mSchedule = new CourseTree_adapter (this,
					    studystatus,
					    list,
					    R.layout.course_tree_item,
					    new String[]{"name"},
					    new int[]{R.id.coursetreetxt1});
			
					 listview.setAdapter(mSchedule);
					 listview.setOnItemClickListener(itemlistener);
			}else{
				sendMessage(2);
			}
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(2);
		}
		
	}
	/**
	 * Same ordering as the test outline: ascending "index", returning 1 only when o1's index is
	 * larger.
	 */
	public void sort(List<Map<String, Object>> list){
		
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			    public int compare(Map<String, Object> o1, Map<String, Object> o2) {    
			        //按照index排序   
			 	   if((Integer)o1.get("index")>(Integer)o2.get("index")){
			 		   if((Integer)o1.get("index")!=(Integer)o2.get("index")) return 1;
			 	   }
					return -1;
			   }     
			});
	 }
	@SuppressLint("ShowToast")
	private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3){
			 
			// Rows only react to taps when studystatus is "yesstudy".
			if("yesstudy".equals(studystatus)){
				Map<String, Object> m=new HashMap<String, Object>();
				if(list!=null&&list.size()>0){
					m=list.get(arg2);
				}				
				//点击事件,点击目录名称弹出视频
				syllabusid=m.get("id").toString();
				getVideoData();
				
			}
			           
		}
	};
	  /**
     * 发送消息
     */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	public void getData(){
		 new Thread(new Runnable() {     
	            @Override     
	            public void run() {     
	            	Map<String,Object> map=new HashMap<String, Object>(0);
	            	map.put("courseid",courseid);
	            	String result=HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/mycourse-coursetree.html",map,CourseTree.this,null);
	            	if(SysUtil.isBlank(result)||"NO_NET".equals(result)){
	            		sendMessage(0);
	                	 return;
	                }
	            	mydata=StringToJson.parseJSON2Map(result);
	            	if(mydata!=null&&mydata.size()>0&&mydata.containsKey("code")){
	            		if("1".equals(mydata.get("code")))
	            			sendMessage(1);
	            		else
	            			sendMessage(2);
	            	}
	            	else{
	            		sendMessage(0);
	            	}
	          }     
	        }).start(); 
		}
	
	/**
	 * Unlike getData, this fills one Message and sends it at the end: 0 for no network or no code,
	 * 3 for code "1", and 2 for any other code. No loading dialog is shown.
	 */
	public void getVideoData(){
		 new Thread(new Runnable() {     
	            @Override     
	            public void run() {  
	            	Message msg=new Message();
	            	Map<String,Object> map=new HashMap<String, Object>(0);
	            	map.put("syllabusid",syllabusid);
	            	String result=HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/mycourse-corsevideo.html",map,CourseTree.this,null);
	            	if(SysUtil.isBlank(result)||"NO_NET".equals(result)){
	            		msg.what=0;
	            	}else{
	            		mydatavideo=StringToJson.parseJSON2Map(result);
	            	    if(mydatavideo!=null&&mydatavideo.size()>0&&mydatavideo.containsKey("code")){
	            		    if("1".equals(mydatavideo.get("code")))
	            			    msg.what=3;
	            		    else
	            			    msg.what=2;
	            	    }
	            	    else{
	            		   msg.what=0;
	            	    }
	            	}
	            	handler.sendMessage(msg);
	          }     
	        }).start(); 
		}
	public void setcache(){
		appcache=(ApplicationUtil)getApplication();
		appcache.addActivity(this);
	}
	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
	}

	protected void onStop() {
		super.onStop();
		// Dismisses the loading dialog when the screen stops being visible, so it does not stay
		// open if the user leaves during loading.
		closeAlert();
	}
	
	/*
	 * 返回
	 */
	public void msgdetailBack(View v){
		this.finish();
	} 
}
