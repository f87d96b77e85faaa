package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * PPP (3G) traffic counters of a camera (message 208), in bytes, like the counters of _3GStatus.
 */
public class PppFlowCount {
	public long nFlowCount = 0;
	public long nFlowCount_Day = 0;
	public long nFlowCount_Month = 0;

	/**
	 * Layout: total, today and this month, three little-endian longs, 24 bytes. Returns -1 for
	 * null or short data; fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			nFlowCount = Long.reverseBytes(p.readLong());
			nFlowCount_Day = Long.reverseBytes(p.readLong());
			nFlowCount_Month = Long.reverseBytes(p.readLong());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
