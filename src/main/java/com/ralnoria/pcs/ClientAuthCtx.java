package com.ralnoria.pcs;

public class ClientAuthCtx {
	private String camID;
	private String groupID;
	private String userName;
	private String pass;
	public String getCamID() {
		return camID;
	}
	public void setCamID(String camID) {
		this.camID = camID;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
}
