package com.ralnoria.cam_ctrl;

public class AlarmSceneInfo {
	private int scene_id;
	private String scene_alias;
	private String scene_desc;
	private String module_status;
	public int getScene_id() {
		return scene_id;
	}
	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}
	public String getScene_alias() {
		return scene_alias;
	}
	public void setScene_alias(String scene_alias) {
		this.scene_alias = scene_alias;
	}
	public String getScene_desc() {
		return scene_desc;
	}
	public void setScene_desc(String scene_desc) {
		this.scene_desc = scene_desc;
	}
	public String getModule_status() {
		return module_status;
	}
	public void setModule_status(String module_status) {
		this.module_status = module_status;
	}
}
