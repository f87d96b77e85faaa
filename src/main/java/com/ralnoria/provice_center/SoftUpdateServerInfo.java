package com.ralnoria.provice_center;

public class SoftUpdateServerInfo {
	private String serverID;
	private String serverUrl;
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
