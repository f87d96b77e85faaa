package com.ralnoria.usersysclient;

public class DevGroup {
	private int groupID;
	private String groupName;
	private String groupDesc;
	private long groupCreateTime;
	private int flag;
	public int getGroupID() {
		return groupID;
	}
	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	public void setGroupCreateTime(long groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
