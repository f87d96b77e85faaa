package com.ralnoria.usersysclient;

public class SSOTicket {
	private int result;
	private String ticket;
	public void setResult(int result) {
		this.result = result;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
