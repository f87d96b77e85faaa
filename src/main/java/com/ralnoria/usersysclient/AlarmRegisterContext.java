package com.ralnoria.usersysclient;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmRegisterContext {
	private long alarmRegisterID;
	private String deviceID;
	private int registerType; // 1,2: phone (device key), 3: sms, 4: email
	private String userID;
	private String target;
	public long getAlarmRegisterID() {
		return alarmRegisterID;
	}
	public void setAlarmRegisterID(long alarmRegisterID) {
		this.alarmRegisterID = alarmRegisterID;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public int getRegisterType() {
		return registerType;
	}
	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setTarget(String target) {
		this.target = target;
	}

	// the "detail" of request_alarm_register: the target under the key the register list answers with
	public String GetTargetDiscriptor() throws JSONException {
		JSONObject obj = new JSONObject();
		if (registerType == 1 || registerType == 2) {
			obj.put("device_key", target);
		} else if (registerType == 3) {
			obj.put("sms", target);
		} else if (registerType == 4) {
			obj.put("email", target);
		}
		return obj.toString();
	}
}
