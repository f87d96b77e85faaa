package com.ralnoria.pushsys;

public class InvalidateMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidateMessageException(String msg) {
		super(msg);
	}
}
