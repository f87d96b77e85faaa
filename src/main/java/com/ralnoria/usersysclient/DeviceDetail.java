package com.ralnoria.usersysclient;

public class DeviceDetail {
	private String devDiscriptor;
	private boolean devEnable;
	private String devLocation;
	private String externalIP;
	private String firmvareVersion;
	private long loginTime;
	private boolean offlineAlarm;
	private String vendor;
	public String getDevDiscriptor() {
		return devDiscriptor;
	}
	public void setDevDiscriptor(String devDiscriptor) {
		this.devDiscriptor = devDiscriptor;
	}
	public void setDevEnable(boolean devEnable) {
		this.devEnable = devEnable;
	}
	public String getDevLocation() {
		return devLocation;
	}
	public void setDevLocation(String devLocation) {
		this.devLocation = devLocation;
	}
	public String getExternalIP() {
		return externalIP;
	}
	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}
	public String getFirmvareVersion() {
		return firmvareVersion;
	}
	public void setFirmvareVersion(String firmvareVersion) {
		this.firmvareVersion = firmvareVersion;
	}
	public long getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
	public void setOfflineAlarm(boolean offlineAlarm) {
		this.offlineAlarm = offlineAlarm;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
}
