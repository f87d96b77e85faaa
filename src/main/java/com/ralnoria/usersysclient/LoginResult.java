package com.ralnoria.usersysclient;

public class LoginResult {
	private int result;
	private int abnormalLogin;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getAbnormalLogin() {
		return abnormalLogin;
	}
	public void setAbnormalLogin(int abnormalLogin) {
		this.abnormalLogin = abnormalLogin;
	}
}
