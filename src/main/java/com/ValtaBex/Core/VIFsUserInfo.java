package com.ValtaBex.Core;

/**
 * The user a camera connection logs in as: returned by the NVS after login, or built by the
 * caller for a relayed connection, and handed to CameraDriver.SetVIFsUserInfo.
 */
public class VIFsUserInfo {
	public String Userid = "";
	public String GroupName = "";
	public String Password = "";
	public String UserName = "";
	public long mNVSId = 0;
	public int mSessionId = 0;
}
