package com.ralnoria.usersysclient;

public class DeviceOnlineStatus {
	private int result;
	private int online;
	private int nvs_id;
	private String external_ip;
	private long last_login_ts;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getOnline() {
		return online;
	}
	public void setOnline(int online) {
		this.online = online;
	}
	public void setNvs_id(int nvs_id) {
		this.nvs_id = nvs_id;
	}
	public void setExternal_ip(String external_ip) {
		this.external_ip = external_ip;
	}
	public void setLast_login_ts(long last_login_ts) {
		this.last_login_ts = last_login_ts;
	}
}
