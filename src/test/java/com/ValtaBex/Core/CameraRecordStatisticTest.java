package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraRecordStatisticTest {
	@Test
	public void readsLittleEndianCount() {
		CameraRecordStatistic s = new CameraRecordStatistic();
		assertEquals(0, s.Parse(new byte[] {0x2D, 0x01, 0, 0}));
		assertEquals(301, s.nCount);
	}

	@Test
	public void shortDataKeepsCount() {
		CameraRecordStatistic s = new CameraRecordStatistic();
		s.nCount = 5;
		assertEquals(-1, s.Parse(new byte[] {1, 0}));
		assertEquals(5, s.nCount);
		assertEquals(-1, s.Parse(null));
	}
}
