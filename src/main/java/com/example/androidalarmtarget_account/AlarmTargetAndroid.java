package com.example.androidalarmtarget_account;

/**
 * The phone as an alarm target of one camera, as AlarmTargetManager registers, checks and removes
 * it on the alarm platform.
 */
public class AlarmTargetAndroid {
	private String groupName;
	private int cameraID;
	private String deviceID;
	private String userID;

	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getCameraID() {
		return cameraID;
	}
	public void setCameraID(int cameraID) {
		this.cameraID = cameraID;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
