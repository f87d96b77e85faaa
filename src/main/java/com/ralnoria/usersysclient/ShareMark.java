package com.ralnoria.usersysclient;

public class ShareMark {
	private int result;
	private int mark;
	private int mark_count;
	public void setResult(int result) {
		this.result = result;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	public void setMark_count(int mark_count) {
		this.mark_count = mark_count;
	}
}
