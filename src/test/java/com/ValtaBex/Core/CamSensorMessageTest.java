package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class CamSensorMessageTest {
	@Test
	public void readsTypeAndValue() {
		byte[] b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(-15).array();
		CamSensorMessage m = new CamSensorMessage();
		assertEquals(0, m.Parse(b));
		assertEquals(2, m.nType);
		assertEquals(-15, m.nValue);
	}

	@Test
	public void shortDataKeepsType() {
		CamSensorMessage m = new CamSensorMessage();
		assertEquals(-1, m.Parse(new byte[] {2, 0, 0, 0}));
		assertEquals(2, m.nType);
		assertEquals(0, m.nValue);
	}
}
