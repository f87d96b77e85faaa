package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Environment sensor report of a camera (message 223): the sensor type and its reading.
 */
public class CamSensorMessage {
	public int nType = 0;
	public int nValue = 0;

	/**
	 * Layout: type, value, both little-endian ints, 8 bytes. Returns -1 for null or short data;
	 * fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			nType = Integer.reverseBytes(p.readInt());
			nValue = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
