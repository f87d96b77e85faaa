package com.ralnoria.pushsys;

public class AppChannelResponse {
	private int result;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
