package com.ValtaBex.Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class RelayUserKeyTest {
	@Test
	public void readsAddressPortAndTicket() {
		byte[] ticket = new byte[48];
		for (int i = 0; i < 48; i++) {
			ticket[i] = (byte) i;
		}
		ByteBuffer b = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0).put(new byte[] {(byte) 192, (byte) 168, 1, 20}).putInt(500).put(ticket);
		RelayUserKey k = new RelayUserKey();
		assertEquals(0, k.Parse(b.array()));
		assertEquals(0, k.ErrorCode);
		assertEquals(0x1401A8C0, k.Nvs_Ip);
		assertEquals("192.168.1.20", CameraInfo.IntToIP(k.Nvs_Ip));
		assertEquals(500, k.Nvs_Port);
		assertArrayEquals(ticket, k.Ticket);
	}

	@Test
	public void errorOnlyReplyKeepsEmptyTicket() {
		RelayUserKey k = new RelayUserKey();
		assertEquals(-1, k.Parse(new byte[] {(byte) 0xF6, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}));
		assertEquals(-10, k.ErrorCode);
		assertArrayEquals(new byte[48], k.Ticket);
		assertEquals(-1, k.Parse(null));
	}
}
