package com.ralnoria.cam_ctrl;

public class RFModuleCustomInfo {
	private long ID;
	private String module_alias;
	private String module_desc;
	private int category;
	private String model;
	private int channel_id;
	private String channel_title;
	private int alarm_method;
	public long getID() {
		return ID;
	}
	public void setID(long ID) {
		this.ID = ID;
	}
	public String getModule_alias() {
		return module_alias;
	}
	public void setModule_alias(String module_alias) {
		this.module_alias = module_alias;
	}
	public String getModule_desc() {
		return module_desc;
	}
	public void setModule_desc(String module_desc) {
		this.module_desc = module_desc;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}
	public String getChannel_title() {
		return channel_title;
	}
	public void setChannel_title(String channel_title) {
		this.channel_title = channel_title;
	}
	public int getAlarm_method() {
		return alarm_method;
	}
	public void setAlarm_method(int alarm_method) {
		this.alarm_method = alarm_method;
	}
}
