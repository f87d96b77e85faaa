package com.ralnoria.usersysclient;

public class PushRecord {
	private long pushAlarmID;
	private String pushTarget;
	private int pushType;
	private String userID;
	private long pushTime;
	public void setPushAlarmID(long pushAlarmID) {
		this.pushAlarmID = pushAlarmID;
	}
	public void setPushTarget(String pushTarget) {
		this.pushTarget = pushTarget;
	}
	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}
}
