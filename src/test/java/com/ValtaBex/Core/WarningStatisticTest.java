package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class WarningStatisticTest {
	@Test
	public void readsCountAndGroupSize() {
		byte[] b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(45).putInt(20).array();
		WarningStatistic s = new WarningStatistic();
		assertEquals(0, s.Parse(b));
		assertEquals(45, s.nCount);
		assertEquals(20, s.nGroupSize);
	}

	@Test
	public void shortDataKeepsCount() {
		WarningStatistic s = new WarningStatistic();
		assertEquals(-1, s.Parse(new byte[] {3, 0, 0, 0, 9}));
		assertEquals(3, s.nCount);
		assertEquals(0, s.nGroupSize);
	}
}
