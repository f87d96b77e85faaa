package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stream settings of a camera: read from message 207 by ParseSettings and written back by
 * Package in the same 20-byte layout.
 */
public class VideoSettings {
	public int mResWidth = 0;
	public int mResHeight = 0;
	public int mFrameRate = 0;
	public int mBitRate = 0;									//kbps
	public int mDynamicAdjust = 0;

	/**
	 * Layout: width, height, frame rate, bit rate and dynamic adjust, five little-endian ints.
	 * Returns -1 for null or short data; fields read before the end keep their new values.
	 */
	public int ParseSettings(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			mResWidth = Integer.reverseBytes(p.readInt());
			mResHeight = Integer.reverseBytes(p.readInt());
			mFrameRate = Integer.reverseBytes(p.readInt());
			mBitRate = Integer.reverseBytes(p.readInt());
			mDynamicAdjust = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public byte[] Package() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(20);
		DataOutputStream p = new DataOutputStream(out);
		try {
			p.writeInt(Integer.reverseBytes(mResWidth));
			p.writeInt(Integer.reverseBytes(mResHeight));
			p.writeInt(Integer.reverseBytes(mFrameRate));
			p.writeInt(Integer.reverseBytes(mBitRate));
			p.writeInt(Integer.reverseBytes(mDynamicAdjust));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
