package com.ralnoria.pushsys;

public class AuthenticationResponse {
	private int result;
	private String redirect; // "ip:port" of the node to use when result is -707
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getRedirect() {
		return redirect;
	}
	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
}
