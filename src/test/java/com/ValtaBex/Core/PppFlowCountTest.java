package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class PppFlowCountTest {
	@Test
	public void readsThreeCounters() {
		byte[] b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
				.putLong(5000000000L).putLong(1024).putLong(65536).array();
		PppFlowCount f = new PppFlowCount();
		assertEquals(0, f.Parse(b));
		assertEquals(5000000000L, f.nFlowCount);
		assertEquals(1024, f.nFlowCount_Day);
		assertEquals(65536, f.nFlowCount_Month);
	}

	@Test
	public void shortDataFails() {
		PppFlowCount f = new PppFlowCount();
		assertEquals(-1, f.Parse(new byte[12]));
		assertEquals(-1, f.Parse(null));
	}
}
