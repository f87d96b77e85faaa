package com.ralnoria.usersysclient;

public class PublishShareDevice {
	private int share_id;
	private int share_type;
	private String share_title;
	private String share_discription;
	private int category;
	private String dev_id;
	private String dev_name;
	private String user_id;
	private String user_name;
	private String token;
	private int validate_question;
	private long add_time;
	private long share_from;
	private long share_to;
	private DeviceDiscriptor deviceStatus;
	public int getShare_id() {
		return share_id;
	}
	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}
	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getShare_discription() {
		return share_discription;
	}
	public void setShare_discription(String share_discription) {
		this.share_discription = share_discription;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setValidate_question(int validate_question) {
		this.validate_question = validate_question;
	}
	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
	public long getShare_from() {
		return share_from;
	}
	public void setShare_from(long share_from) {
		this.share_from = share_from;
	}
	public long getShare_to() {
		return share_to;
	}
	public void setShare_to(long share_to) {
		this.share_to = share_to;
	}
	public void setDeviceStatus(DeviceDiscriptor deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
