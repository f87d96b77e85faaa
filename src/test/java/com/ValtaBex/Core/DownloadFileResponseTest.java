package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class DownloadFileResponseTest {
	@Test
	public void readsErrnoAfterIds() {
		byte[] b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(3).putInt(9).putInt(-2).putInt(0).array();
		DownloadFileResponse r = new DownloadFileResponse();
		assertEquals(0, r.Parse(b));
		assertEquals(-2, r._errno);
	}

	@Test
	public void shortDataKeepsErrno() {
		DownloadFileResponse r = new DownloadFileResponse();
		assertEquals(-1, r.Parse(new byte[10]));
		assertEquals(0, r._errno);
	}
}
