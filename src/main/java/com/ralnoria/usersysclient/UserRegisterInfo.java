/*
 * Carries what a user enters while registering, namely an ID, an SMS code, a password and an email
 * code. Each is a plain String with an unchecked getter and setter, so any of them stays null
 * until it is set.
 */
package com.ralnoria.usersysclient;

public class UserRegisterInfo {
	private String UserID; //用户ID
	private String SmsValidateCode; //短信验证码
	private String UserPasswd; //用户注册密码
	private String ValidateCode4Email; //邮件验证码
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getSmsValidateCode() {
		return SmsValidateCode;
	}
	public void setSmsValidateCode(String smsValidateCode) {
		SmsValidateCode = smsValidateCode;
	}
	public String getUserPasswd() {
		return UserPasswd;
	}
	public void setUserPasswd(String userPasswd) {
		UserPasswd = userPasswd;
	}
	public String getValidateCode4Email() {
		return ValidateCode4Email;
	}
	public void setValidateCode4Email(String validateCode4Email) {
		ValidateCode4Email = validateCode4Email;
	}
	
	
	
}
