package com.ralnoria.usersysclient;

import java.util.Date;

public class Comment {
	private int comment_id;
	private String user_id;
	private String user_name;
	private String content;
	private int agreement;
	private Date publish_time;
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}
	public void setPublish_time(Date publish_time) {
		this.publish_time = publish_time;
	}
}
