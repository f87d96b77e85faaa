package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Record statistic of a camera (message 212): the number of records it holds.
 */
public class CameraRecordStatistic {
	public int nCount = 0;

	/**
	 * Layout: the count as one little-endian int. Returns -1 for null or short data, which leaves
	 * nCount as it was.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			nCount = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
