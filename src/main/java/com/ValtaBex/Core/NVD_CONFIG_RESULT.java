package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to a configuration request (message 230): the code of the request it answers and the
 * camera's return code.
 */
public class NVD_CONFIG_RESULT {
	private int nMessageCode = 0;
	private int nRetCode = 0;

	public int getnMessageCode() {
		return nMessageCode;
	}

	public int getnRetCode() {
		return nRetCode;
	}

	/**
	 * Layout: message code, return code, both little-endian ints, 8 bytes. Returns -1 for null
	 * or short data; fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			nMessageCode = Integer.reverseBytes(p.readInt());
			nRetCode = Integer.reverseBytes(p.readInt());
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
