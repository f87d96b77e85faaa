package com.ralnoria.cam_ctrl;

public class WifiDescriptor {
	private String ssid;
	private String bssid;
	private int signal;
	private int in_user;
	private int security;
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public void setIn_user(int in_user) {
		this.in_user = in_user;
	}
	public void setSecurity(int security) {
		this.security = security;
	}
}
