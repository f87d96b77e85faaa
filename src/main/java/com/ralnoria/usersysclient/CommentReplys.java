package com.ralnoria.usersysclient;

import java.util.ArrayList;
import java.util.List;

public class CommentReplys {
	private int result;
	private int comment_id;
	private List<Comment> comments = new ArrayList<Comment>();
	public void setResult(int result) {
		this.result = result;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public void AddComment(Comment c) {
		comments.add(c);
	}
}
