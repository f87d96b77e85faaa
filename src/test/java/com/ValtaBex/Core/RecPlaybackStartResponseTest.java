package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class RecPlaybackStartResponseTest {
	@Test
	public void readsUnsignedPlaytime() {
		byte[] b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(7).putInt(-1).array();
		RecPlaybackStartResponse r = new RecPlaybackStartResponse();
		assertEquals(0, r.Parse(b));
		assertEquals(0, r.errcode);
		assertEquals(7, r.pid);
		assertEquals(4294967295L, r.playtime);
	}

	@Test
	public void errorOnlyReply() {
		byte[] b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(20001).array();
		RecPlaybackStartResponse r = new RecPlaybackStartResponse();
		assertEquals(-1, r.Parse(b));
		assertEquals(20001, r.errcode);
		assertEquals(0, r.pid);
	}
}
