/*
 * Hosts the booking screens as tabs, each tab running its own activity from an Intent. onCreate
 * fills in the layout and title, registers with the application object, and always adds the study
 * and exam tabs. It then rebuilds an RSA private key from the cached modulus and exponent and
 * decrypts the cached level value. The thesis tab is added only when that value is 本科
 * (undergraduate). Finally it selects the first tab and shows a dialog naming the tab on every
 * later tab change.
 */
package com.app.learnactivity.myorder;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.util.ApplicationUtil;
import com.app.util.CodeSecurityUtil;

import java.security.interfaces.RSAPrivateKey;

public class OrderTabs extends TabActivity {

	private ApplicationUtil appcache;
	private TabHost tabHost;

	private TextView msgtitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        //设置页面    
        setContentView(R.layout.ordertabs);  
        //设置缓存数据
        setcache();
        
        //得到Tabhost  
        tabHost = getTabHost();  
      //消息栏
		msgtitle = (TextView) findViewById(R.id.msgbartitle);
		msgtitle.setText("我的预约");  
		
        //添加标签 
        Intent intent=new Intent(this,OrderTabs_tab_yyxx.class);
        // createTab needs tabHost assigned just above. The tag string also becomes the tab id that
        // onTabChanged later receives.
        createTab("预约学习", intent);
        
        Intent intent2=new Intent(this,OrderTabs_tab_yyks.class);
        createTab("预约考试",  intent2);
        
        //判断层次 本科学生有预约毕业论文功能
        String classicname = "本科";
		// classicname starts as 本科, so if building the key or decrypting throws, the check below
		// still passes and the thesis tab is added anyway.
		try {
			// appcache comes from setcache, which must run earlier in onCreate or this line fails
			// on a null field.
			RSAPrivateKey key = CodeSecurityUtil.getPrivateKey(appcache.getRsa().getSysRsaModulus(), appcache.getRsa().getSysRsaPrivateExponent());
			classicname = CodeSecurityUtil.decryptByPrivateKey(appcache.getClassicname(), key);
		} catch (Exception e) {
			Log.e("[\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd-ERR]", "层次解密错误！");
		}
		if("本科".equals(classicname)){
			Intent intent3 =new Intent(this,OrderTabs_tab_yybylw.class);
	        createTab("预约毕业论文", intent3);
		}
        
        
        // The listener is installed only after this call, so selecting the first tab here pops no
        // dialog.
        tabHost.setCurrentTab(0);  
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {  
              
            @Override  
            public void onTabChanged(String tabId) {  
                AlertDialog.Builder builder=new AlertDialog.Builder(OrderTabs.this);  
                builder.setTitle("提示");  
                // tabId is the tag given to createTab, for example 预约考试.
                builder.setMessage("当前选中了"+tabId+"标签");  
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  
                      
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.cancel();  
                    }  
                });  
                builder.show();
            }  
        });  
	}

	/***
	 * 设置全局参数
	 */
	public void setcache(){
		appcache = (ApplicationUtil) getApplication();
		appcache.addActivity(this);
	}

	/**
     * 创建一个标签页，并为标签设定一个Intent 
     * @param tag 标签文字
     * @param intent 须要启动的Activity
     */  
	public void createTab(String tag,Intent intent){
		// One string serves as both the tab's id and, through createTabView, its visible label.
		tabHost.addTab(tabHost.newTabSpec(tag)  
                .setIndicator(createTabView(tag))  
                .setContent(intent));  
	}
	
    //创建一个布局，只包括文字   
    public View createTabView(String name){  
        View view=LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);  
        TextView tv=(TextView)view.findViewById(R.id.tv_tab);  
        tv.setText(name);  
        return view;  
    }  
	
    /***
     * 返回上一个界面
     */
 	public void ordertabBack(View view){
 		// The View argument is ignored. Finishing this activity closes the whole tab screen.
 		finish();
 	}
}
