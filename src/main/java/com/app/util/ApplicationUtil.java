/*
 * The process-wide Application object. It holds the logged-in student's identity, key and unread
 * message count. It also holds the handler, current material id, overlay views, window manager and
 * context that the video screen shares. Every field starts null or 0 until its setter is called.
 */
package com.app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.app.adapter.FloatFrame;
import com.app.adapter.FloatVideoLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局数据：登录学生信息、打开的界面、视频播放的共享对象
 */
public class ApplicationUtil extends Application {
	/**
	 * Each activity added here stays in the list; this class only ever adds to it.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	// 登录后设置的学生信息
	private String stuid;
	private String userid;
	private String username;
	private String classicname;// 平台用学生的RSA公钥加密的层次
	/**
	 * The private key matching the public key the classicname note mentions, kept as the decimal
	 * strings CodeSecurityUtil.getPrivateKey takes.
	 */
	private SysRsa rsa;
	private int msgcount;// 未读消息数
	// 视频播放界面共享的对象
	private Handler handler;
	private String mateid;
	private FloatVideoLoad floatLoad;
	private FloatFrame floatFv;
	private WindowManager wm;
	private Context videoContext;

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public String getStuid() {
		return stuid;
	}

	public void setStuid(String stuid) {
		this.stuid = stuid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getClassicname() {
		return classicname;
	}

	public void setClassicname(String classicname) {
		this.classicname = classicname;
	}

	public SysRsa getRsa() {
		return rsa;
	}

	public void setRsa(SysRsa rsa) {
		this.rsa = rsa;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMateid(String mateid) {
		this.mateid = mateid;
	}

	public void setFloatLoad(FloatVideoLoad floatLoad) {
		this.floatLoad = floatLoad;
	}

	public void setFloatFv(FloatFrame floatFv) {
		this.floatFv = floatFv;
	}

	public void setWm(WindowManager wm) {
		this.wm = wm;
	}

	public void setVideoContext(Context videoContext) {
		this.videoContext = videoContext;
	}
}
