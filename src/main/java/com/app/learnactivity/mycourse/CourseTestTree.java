/*
 * Shows a course's test outline as a collapsible list. The course id from the launching intent is
 * posted to the server on a worker thread, and the reply goes back to the main thread through the
 * Handler as message 0 (no network or unreadable reply), 1 (success) or 2 (server reported no
 * data). On success setList flattens the returned tree into two lists that hold the same row maps:
 * list is what the ListView shows, and templist keeps every row so a collapsed chapter can be put
 * back. updateUi must run before getData, because the worker posts its result through the handler
 * that updateUi creates.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class CourseTestTree extends Activity {
	private ListView listview;
	private CourseTestTree_adapter adapter;
    private ApplicationUtil appcache;
    /**
     * Parsed server reply; it is written on the worker thread and read by the handler after
     * message 1.
     */
    private Map<String,Object> mydata=new HashMap<String, Object>();
    private String courseid;
    private Handler handler;
    /**
     * Rows currently on screen. The adapter holds this same list, so removing or inserting rows
     * here and then calling notifyDataSetChanged changes the display.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Every flattened row in index order. It never shrinks and is the source when a chapter is
     * expanded again.
     */
    private List<Map<String, Object>> templist = new ArrayList<Map<String, Object>>();
    /**
     * level ends up as the deepest node level seen and is passed to the adapter; childcount is a
     * running total used only while resolveCourseStructure walks one chapter.
     */
    private int level=0,childcount=0;

    private MyAlertDialog ad = null;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_tree_list);
        courseid=this.getIntent().getExtras().getString("courseid");
        String coursename=this.getIntent().getExtras().getString("coursename");
        String term=this.getIntent().getExtras().getString("term");
        
		TextView coursetitle=(TextView)this.findViewById(R.id.coursename);
		coursetitle.setText(coursename);
		TextView coursetime=(TextView)this.findViewById(R.id.term);
		coursetime.setText(term);
		
        listview=(ListView)findViewById(R.id.coursetree_list);
        setcache();
        // The handler has to exist before getData starts the thread that posts to it.
        updateUi();
        getData();

	}
    public void setcache(){
    	appcache=(ApplicationUtil)getApplication();
    	appcache.addActivity(this);
    }
	public void getData(){
		// The loading dialog stays until the handler processes a result message; each of the three
		// result cases calls closeAlert.
		ad = new MyAlertDialog(CourseTestTree.this, "正在加载课程目录数据\n请稍等..",
		    	 "#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		    ad.show();
		 new Thread(new Runnable() {     
	            @Override     
	            public void run() {     
	            	Map<String,Object> map=new HashMap<String, Object>(0);
	            	map.put("courseid",courseid);
	            	String result=HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/mycoursestlx-coursetree.html",map,CourseTestTree.this,null);
	            	Log.d("xx",result);
	            	// A blank reply or the NO_NET marker counts as a connection failure (message
	            	// 0), as does a reply with no code entry. Only code "1" leads to setList.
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
	                	 Toast.makeText(CourseTestTree.this, "无法加载数据,请检查你的网络连接或者联系我们！",Toast.LENGTH_LONG).show();
	                     break;  
	                case 1:
	                    //获取数据成功   
	                	 TextView time=(TextView)findViewById(R.id.deadline);
	                	 // The deadline text comes from the reply's "ednTime" entry.
	                	 time.setText("截止时间："+mydata.get("ednTime").toString());
	                	 setList();
	                     closeAlert();
	                     break;  
	                case 2:
	                	//没有数据
	                	closeAlert();
                    	Toast.makeText(CourseTestTree.this, "没有相关的课程目录",Toast.LENGTH_LONG).show();
                        break; 
	                }  
	                super.handleMessage(msg);  
	            }  
	        };  
	}
	public void setList(){
		try{
			TreeNode data = StringToJson.parseJSON2TreeNode(""+mydata.get("data"));
			// Rows are appended to list and templist without clearing them first.
			resolveCourseStructure(data.getNodes());
			// Both lists are sorted the same way, so a chapter's descendants follow it in both
			// lists, which the expand branch below relies on.
			sort(list);
			sort(templist);
			
			adapter = new CourseTestTree_adapter(this,
		    		list,
		    		this.level,
				    R.layout.course_tree_item,
				    new String[]{"name"},
				    new int[]{R.id.coursetreetxt1}
				    ,appcache.getStuid());
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    	@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3){
					// Only level-1 rows that have descendants toggle. Taps on deeper rows or on
					// empty chapters change nothing.
					if(Integer.parseInt(list.get(arg2).get("level").toString())==1&&"Y".equals(list.get(arg2).get("isopen").toString())&&Integer.parseInt(list.get(arg2).get("childcount").toString())!=0){
						//如果是一级章标题并且状态是展开的，折叠该章
						list.get(arg2).put("isopen", "N");
						int count,position,temp;
						// For a chapter, childcount is its total number of descendants, so
						// removing that many rows right after it hides the whole chapter. For
						// example, count 8 with the chapter at position 2 removes the row at
						// position 3 eight times.
						count=Integer.parseInt(list.get(arg2).get("childcount").toString());
						
						temp=arg2;
						for(position=arg2;position<temp+count;position++){
							list.remove(arg2+1);
						}
						adapter.notifyDataSetChanged();
					}
					else if(Integer.parseInt(list.get(arg2).get("level").toString())==1&&!"Y".equals(list.get(arg2).get("isopen").toString())&&Integer.parseInt(list.get(arg2).get("childcount").toString())!=0){
						//如果是一级章标题并且状态是折叠的，展开该章
						list.get(arg2).put("isopen", "Y");
						int index,count,position;
						count=Integer.parseInt(list.get(arg2).get("childcount").toString());
						//找到当前一级章标题在全集合的位置
						index=0;
						// Finds the chapter in templist by its "index" value. The last match wins,
						// and index stays 0 if nothing matches.
						for(int i=0;i<templist.size();i++)
							 if(list.get(arg2).get("index").toString().equals(templist.get(i).get("index").toString()))
								 index=i;
						// Copies templist rows index+1 through index+count back in after the
						// chapter. arg2 moves forward each time so the rows keep their order. The
						// isopen change above also shows in templist, since both lists share the
						// same maps.
						for(position=index;position<index+count;position++){
							list.add(arg2+1, templist.get(position+1));
							arg2+=1;
						}
						adapter.notifyDataSetChanged();
					}
					else if(Integer.parseInt(list.get(arg2).get("childcount").toString())==0){
					}
		   }
		});
				
		}catch(Exception e){
			e.printStackTrace();
			// Any parse or structure error is reported as message 2, which shows the no-catalogue
			// toast.
			sendMessage(2);
		}
	}
	
	 //按层级解析树型课程表结构,第一级保存
	 private void resolveCourseStructure(Set<TreeNode> rootNode) {  
		 // Depth-first walk that adds each node before its children. It records the deepest level
		 // in level and adds to childcount as it goes.
		 if(rootNode!=null){
			 Iterator<TreeNode> it1 = rootNode.iterator();
			 while (it1.hasNext()) { 
				 TreeNode treenode=it1.next();
				 Map<String, Object> mm=new HashMap<String,Object>();
				 mm.put("name", treenode.getName());
				 mm.put("index", treenode.getIndex());
				 mm.put("level", treenode.getLevel());
				 mm.put("id", treenode.getId());
				 mm.put("isopen", "Y");
				 mm.put("childcount", treenode.getNodes().size());
				 // exam defaults to "N" when the attribute is absent. The adapter uses this value
				 // to hide the test button.
				 mm.put("exam", treenode.getExAttribute().get("exam")==null?"N":treenode.getExAttribute().get("exam"));
				 // childcount starts at 0 for a chapter, and each node visited adds its direct
				 // child count. When the chapter's recursion returns, it holds all descendants: a
				 // chapter with 2 sections of 3 items each gives 2+3+3=8.
				 childcount+=treenode.getNodes().size();
				 if(treenode.getLevel()>level){
					 this.level=treenode.getLevel();
				 }
				 list.add(mm);
				 templist.add(mm);
				 
				 resolveCourseStructure(treenode.getNodes());
				 
				 // Only chapters get the total. Deeper rows keep their direct child count.
				 // Resetting to 0 starts the next chapter fresh.
				 if(treenode.getLevel()==1){
					 mm.put("childcount",childcount);
					 childcount=0;
				 }
		     }
		 }
	}
	 /**
	  * Orders rows by ascending "index". The comparator returns 1 only when o1's index is larger,
	  * and -1 otherwise.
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
	/**
     * 发送消息
     */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		// handler is created in updateUi, so this can only be called after updateUi has run.
		handler.sendMessage(msg);
	}
    /**
     * 关闭加载的alert动画
     */
	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
	}
	/*
	 * 返回
	 */
	public void msgdetailBack(View v){
	   this.finish();
	} 
}
