package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Bit rate overflow warning of a camera (message 219): the camera and its limit in kbps.
 */
public class VIFBitrateWarningMsg {
	public int NvtId = 0;
	public int limitation = 0;

	/**
	 * Layout: NVT id, limit, both little-endian ints, 8 bytes. Returns -1 for null or short data;
	 * fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			NvtId = Integer.reverseBytes(p.readInt());
			limitation = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
