/*
 * Plain holder for one play record; the local database finds and updates it by mateid and userid
 * together and stores time as an integer.
 */
package com.app.entity;

/**
 * 视频播放记录：学生在某个微课程上播放到的位置（毫秒）
 */
public class PlayHistory {
	private String mateid;
	private String userid;
	private int time;

	public String getMateid() {
		return mateid;
	}

	public void setMateid(String mateid) {
		this.mateid = mateid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
