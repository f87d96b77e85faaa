package com.ralnoria.cam_ctrl;

public class FirmwareVersionResult {
	private int result;
	private String cur_ver;
	private String new_ver;
	public void setResult(int result) {
		this.result = result;
	}
	public void setCur_ver(String cur_ver) {
		this.cur_ver = cur_ver;
	}
	public void setNew_ver(String new_ver) {
		this.new_ver = new_ver;
	}
}
