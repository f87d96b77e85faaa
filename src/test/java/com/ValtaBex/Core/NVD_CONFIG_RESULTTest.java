package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class NVD_CONFIG_RESULTTest {
	@Test
	public void readsCodes() {
		byte[] b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(44).putInt(-3).array();
		NVD_CONFIG_RESULT r = new NVD_CONFIG_RESULT();
		assertEquals(0, r.Parse(b));
		assertEquals(44, r.getnMessageCode());
		assertEquals(-3, r.getnRetCode());
	}

	@Test
	public void shortOrNullDataFails() {
		NVD_CONFIG_RESULT r = new NVD_CONFIG_RESULT();
		assertEquals(-1, r.Parse(new byte[] {44, 0, 0, 0, 1}));
		assertEquals(44, r.getnMessageCode());
		assertEquals(0, r.getnRetCode());
		assertEquals(-1, r.Parse(null));
	}
}
