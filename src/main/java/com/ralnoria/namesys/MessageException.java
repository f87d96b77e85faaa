package com.ralnoria.namesys;

public class MessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageException(String msg) {
		super(msg);
	}
}
