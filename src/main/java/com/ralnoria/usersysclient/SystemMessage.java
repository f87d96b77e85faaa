package com.ralnoria.usersysclient;

import java.util.Date;

public class SystemMessage {
	private String user_id;
	private String terminal_key;
	private String msg_content;
	private Date msg_time;
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setTerminal_key(String terminal_key) {
		this.terminal_key = terminal_key;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public void setMsg_time(Date msg_time) {
		this.msg_time = msg_time;
	}
}
