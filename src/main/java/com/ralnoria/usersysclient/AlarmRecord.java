package com.ralnoria.usersysclient;

public class AlarmRecord {
	private long alarm_id;
	private String deviceId;
	private int alarm_source;
	private long alarm_time;
	public void setAlarm_id(long alarm_id) {
		this.alarm_id = alarm_id;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setAlarm_source(int alarm_source) {
		this.alarm_source = alarm_source;
	}
	public void setAlarm_time(long alarm_time) {
		this.alarm_time = alarm_time;
	}
}
