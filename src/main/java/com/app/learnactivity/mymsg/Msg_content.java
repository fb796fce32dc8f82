/*
 * Shows one message in detail, loaded by the msgid and msgType extras of the launching intent.
 * onCreate sets the bar title from the type, registers with the application object, builds the
 * Handler and starts a background request. The thread picks the course-announcement endpoint for
 * "kcgg" and the general content endpoint otherwise, parses the reply into mapdata and posts 0 on
 * failure or 1 on success. Code 1 runs setData, which fills the title, summary and WebView body
 * and shows the attachment link when flagged. Leaving by the back key or by msgdetailBack sets
 * result 200, which the list screen treats as read.
 */
package com.app.learnactivity.mymsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Msg_content extends Activity {
	
	private TextView title;
	private TextView general;
	private WebView webview;
	private ImageButton down;
	private ImageView img;
	private Handler handler;
	private String type;
	private String msgid;
	private MyAlertDialog ad=null;
	private ApplicationUtil appcache;
	/**
	 * Parsed detail reply, set on the request thread before code 1 is posted and read by setData
	 * on the main thread.
	 */
	private  Map<String, Object> mapdata;
	private TextView content;
	private TextView msgcontent_bartitle;
	private LinearLayout attachs;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail);
        msgcontent_bartitle=(TextView) findViewById(R.id.msgcontent_bartitle);
        ad= new MyAlertDialog(Msg_content.this, "正在加载数据请稍等.." ,"#ffffff",R.layout.custom_alert_loading,R.id.load_txt);
    	ad.show();
    	// Both extras are put by the list screen; a type other than swtz or kcgg keeps the
    	// layout's own bar title.
    	msgid =getIntent().getExtras().getString("msgid");
    	type =getIntent().getExtras().getString("msgType");
    	if("swtz".equals(type)){
    		msgcontent_bartitle.setText("事务通知");
    	}else if("kcgg".equals(type)){
    		msgcontent_bartitle.setText("课程公告");
    	}
    	setcache();
    	updateUi();
    	getData();
    }
	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
    }
	public void setcache() {
		appcache = (ApplicationUtil) getApplication();
		appcache.addActivity(this);
	}
	
	@SuppressLint("HandlerLeak")
	public void updateUi() {

		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 case 0:
					 closeAlert();
					 Toast.makeText(Msg_content.this,
					 "请检查你的网络连接！", Toast.LENGTH_LONG).show();
					 break;
				 case 1:
					 setData();
					 closeAlert();
					 break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	
	private void setData(){	
		 img=(ImageView) findViewById(R.id.msg_detail_img);    
		 title = (TextView) findViewById(R.id.msg_detail_title);
		 general = (TextView) findViewById(R.id.msg_detail_time);
		 down = (ImageButton) findViewById(R.id.msg_detail_down);
		 attachs=(LinearLayout) findViewById(R.id.attachs);
		 img.setBackgroundDrawable(getResources().getDrawable(R.drawable.img3));
	     webview = (WebView) findViewById(R.id.msg_detail_webView);
	     webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	     webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//显示方式为新列  
	     webview.getSettings().setLoadWithOverviewMode(true);
	     title.setText(""+mapdata.get("title"));
		 general.setText(""+mapdata.get("general"));                
		 // The appended line breaks add space below the body and keep the string from being blank,
		 // so setimageurl always performs its replacement; image sources must be absolute because
		 // no base URL is given.
		 webview.loadDataWithBaseURL(null, setimageurl(mapdata.get("content")+"</br></br>"), "text/html", "utf-8", null);

		 // The attachment row shows only when attachs is exactly "Y"; the listener is set either
		 // way, but a gone view cannot be tapped.
		 if(mapdata.containsKey("attachs")&&"Y".equals(mapdata.get("attachs"))){
			 attachs.setVisibility(LinearLayout.VISIBLE); 
		 }else{
			 attachs.setVisibility(LinearLayout.GONE);  
		 }
		 
		 attachs.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(Msg_content.this,AttachsList.class);
					Bundle b = new Bundle();
					b.putString("msgid", msgid);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			
	}
		    
	/**
	 * Prefixes the server host to each image source written exactly as <img src=", e.g. <img
	 * src="/up/a.png"> becomes <img src=" followed by the host and /up/a.png">; blank input
	 * returns an empty string.
	 */
	private String setimageurl(String str){
		String rtstr="";
		if(StringUtils.isNotBlank(str)){
		String imgurlheader = "http://learn.example";
	    rtstr=str.replace("<img src=\"", "<img src=\""+imgurlheader);
		}
	return rtstr;
	} 
	
	public void getData() {

		new Thread(new Runnable() {
			public void run() {
			   Message msg =new Message (); 
			   Map<String, Object> map = new HashMap<String, Object>(0);
			   map.put("msgid", msgid);
			   map.put("msgType", type);
			   map.put("userid", appcache.getUserid());
			   String result ="";
			   // kcgg goes to the course-announcement endpoint, all other types to the content
			   // endpoint; the last argument is null here, whereas the list request passes
			   // appcache.getRsa().
			   if("kcgg".equals(type)){
			     result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/message-kcgg-item.html",map,Msg_content.this,null);
			   }else{
			     result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/urlto/message-content.html",map,Msg_content.this,null);
			   }
			   
				if(SysUtil.isBlank(result)||"NO_NET".equals(result)){
					msg.what = 0;
				}else{
					mapdata=StringToJson.parseJSON2Map(result);
				    // Only a null parse result counts as failure; an empty map still posts 1.
				    if(null!=mapdata){
				    	msg.what = 1; 	
				    }else{
				    	msg.what = 0;
				    }
				}       
				handler.sendMessage(msg);
			}
		}).start();
		
	}

	
	@Override	
	public void onStop(){
		super.onStop();
		closeAlert();
	}
	
	public void msgdetailBack(View v){
		// Result 200 tells the list screen to mark the opened row as read.
		setResult(200, new Intent());  
		finish();
	}	
	
	  @Override  
	    public boolean dispatchKeyEvent(KeyEvent event)  
	    {  
	        // Every back key event is consumed here, so the back key also reports 200 instead of
	        // the default canceled result.
	        if (KeyEvent.KEYCODE_BACK == event.getKeyCode())  
	        {  
	        	setResult(200, new Intent());  
	            this.finish();
	            return true;  
	        }else{  
	            return super.dispatchKeyEvent(event);  
	        }   
	    }  
}
