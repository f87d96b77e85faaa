package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to a record download request (message 216). A non-zero _errno means it failed.
 */
public class DownloadFileResponse {
	public int _errno = 0;

	/**
	 * Layout: d_id, trans_id, errno, reserved, little-endian ints, 16 bytes; only errno is kept.
	 * Returns -1 for null data or data too short to hold errno, which leaves _errno as it was.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			p.readFully(new byte[8]);
			_errno = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
