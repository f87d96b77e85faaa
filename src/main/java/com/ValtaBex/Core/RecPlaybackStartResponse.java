package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to a record playback request (message 221).
 */
public class RecPlaybackStartResponse {
	public int errcode = 0;
	public int pid = 0;
	public long playtime = 0;									//seconds

	/**
	 * Layout: errcode, playback id, then the unsigned play time, little-endian, 12 bytes. Returns
	 * -1 for null or short data; fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			errcode = Integer.reverseBytes(p.readInt());
			pid = Integer.reverseBytes(p.readInt());
			playtime = Integer.reverseBytes(p.readInt()) & 0xFFFFFFFFL;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
