package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Warning statistic of a camera (message 217): the number of warnings and the group size.
 */
public class WarningStatistic {
	public int nCount = 0;
	public int nGroupSize = 0;

	/**
	 * Layout: count, group size, both little-endian ints, 8 bytes. Returns -1 for null or short
	 * data; fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			nCount = Integer.reverseBytes(p.readInt());
			nGroupSize = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
