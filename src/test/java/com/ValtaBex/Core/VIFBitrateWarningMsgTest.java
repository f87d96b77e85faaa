package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class VIFBitrateWarningMsgTest {
	@Test
	public void readsIdAndLimit() {
		byte[] b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(1109290115).putInt(512).array();
		VIFBitrateWarningMsg m = new VIFBitrateWarningMsg();
		assertEquals(0, m.Parse(b));
		assertEquals(1109290115, m.NvtId);
		assertEquals(512, m.limitation);
	}

	@Test
	public void shortDataFails() {
		VIFBitrateWarningMsg m = new VIFBitrateWarningMsg();
		assertEquals(-1, m.Parse(new byte[] {1, 0, 0}));
		assertEquals(0, m.NvtId);
	}
}
