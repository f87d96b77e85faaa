package com.ralnoria.usersysclient;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * Suppresses the lint warning for the locale-less toUpperCase call in hexStringToBytes.
 */
@SuppressLint("DefaultLocale")
public class DeviceDiscriptor {
	private String deviceSn;
	private String deviceId;
	private String deviceName;
	private boolean deviceEnable;
	private String deviceAdminPass;
	private boolean deviceOnline;
	private String deviceNVSId;
	private String deviceNVSAddr;
	private String directConnectKey;
	private UserDetail shareSourceUser;
	private long ownerLastAccessTime;
	private String localip;

	private int op_type;
	
	public DeviceDiscriptor()
	{
		directConnectKey = "00010001000100010001000100010001";
		localip = "0.0.0.0";
	}
	public long getOwnerLastAccessTime() {
		return ownerLastAccessTime;
	}

	public void setOwnerLastAccessTime(long ownerLastAccessTime) {
		this.ownerLastAccessTime = ownerLastAccessTime;
	}

	public UserDetail getShareSourceUser() {
		return shareSourceUser;
	}

	public void setShareSourceUser(UserDetail shareSourceUser) {
		this.shareSourceUser = shareSourceUser;
	}

	public int getOp_type() {
		return op_type;
	}

	public void setOp_type(int op_type) {
		this.op_type = op_type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isDeviceEnable() {
		return deviceEnable;
	}

	public void setDeviceEnable(boolean deviceEnable) {
		this.deviceEnable = deviceEnable;
	}

	public boolean isDeviceOnline() {
		return deviceOnline;
	}

	public void setDeviceOnline(boolean deviceOnline) {
		this.deviceOnline = deviceOnline;
	}

	public String getDeviceNVSId() {
		return deviceNVSId;
	}

	public void setDeviceNVSId(String deviceNVSId) {
		this.deviceNVSId = deviceNVSId;
	}

	public String getDeviceNVSAddr() {
		return deviceNVSAddr;
	}

	public void setDeviceNVSAddr(String deviceNVSAddr) {
		this.deviceNVSAddr = deviceNVSAddr;
	}

	public String getDeviceAdminPass() {
		return deviceAdminPass;
	}

	public void setDeviceAdminPass(String deviceAdminPass) {
		this.deviceAdminPass = deviceAdminPass;
	}

	public String getDirectConnectKey() {
		return directConnectKey;
	}
	/**
	 * Decodes the stored string on each call and returns a new array, or null when the key is null
	 * or empty.
	 */
	public byte[] getDirectConnectKey2() {
		Log.e("myu", "directConnectKey"+directConnectKey);
		return hexStringToBytes(directConnectKey);
	}
	public void setDirectConnectKey(String directConnectKey) {
		this.directConnectKey = directConnectKey;
	}
	
	
	/**
	 * Reads two characters per byte, high nibble first, after upper-casing so that lowercase
	 * digits match; for example "1f" becomes 0x1F, which is 31. With an odd length the last
	 * character is dropped.
	 */
	private byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// charToByte gives -1 for a non-hex character. After sign extension, an invalid second
			// character makes the byte 0xFF, and an invalid first character makes it 0xF0 OR the
			// low nibble.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	public String getLocalip() {
		return localip;
	}
	public void setLocalip(String localip) {
		this.localip = localip;
	}
}
