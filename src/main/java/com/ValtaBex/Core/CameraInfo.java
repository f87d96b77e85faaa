package com.ValtaBex.Core;

/**
 * A camera found on the LAN by CameraDetect from its broadcast.
 */
public class CameraInfo {
	public long mCameraID = 0;
	public short mCameraType = 0;
	public int mIpAddress0 = 0;
	public int mIpAddress1 = 0;
	public int mLocal = 0;

	/**
	 * The lowest byte is the first part, so 0x0101A8C0 gives 192.168.1.1.
	 */
	public static String IntToIP(int ip) {
		return String.valueOf(ip & 0xFF) + "."
				+ String.valueOf((ip >>> 8) & 0xFF) + "."
				+ String.valueOf((ip >>> 16) & 0xFF) + "."
				+ String.valueOf(ip >>> 24);
	}
}
