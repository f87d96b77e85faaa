package com.ralnoria.usersysclient;

import java.util.ArrayList;
import java.util.List;

public class ShareComments {
	private int result;
	private int share_id;
	private List<Comment> comments = new ArrayList<Comment>();
	public void setResult(int result) {
		this.result = result;
	}
	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}
	public void AddComment(Comment c) {
		comments.add(c);
	}
}
