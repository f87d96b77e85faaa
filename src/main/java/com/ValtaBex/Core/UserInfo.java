package com.ValtaBex.Core;

/**
 * A user of an NVS group. NVSConnection.ParseGroupUserList fills it from a 108-byte record: user
 * id 24, group 32, password 20 and name 32 bytes.
 */
public class UserInfo {
	public String Userid = "";
	public String GroupName = "";
	public String Password = "";
	public String UserName = "";
}
