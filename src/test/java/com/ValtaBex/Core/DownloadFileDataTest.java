package com.ValtaBex.Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class DownloadFileDataTest {
	private static byte[] piece(int length, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(20 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(3).putInt(9).putInt(4096).putInt(length).put((byte) 1).put(new byte[3]).put(data);
		return b.array();
	}

	@Test
	public void readsHeaderAndData() {
		DownloadFileData d = new DownloadFileData();
		assertEquals(0, d.Parse(piece(3, new byte[] {7, 8, 9})));
		assertEquals(3, d.d_id);
		assertEquals(9, d.trans_id);
		assertEquals(4096, d.offset);
		assertEquals(3, d.length);
		assertEquals(1, d.end_tag);
		assertArrayEquals(new byte[] {7, 8, 9}, d.data);
	}

	@Test
	public void lengthBeyondDataGivesNoData() {
		DownloadFileData d = new DownloadFileData();
		assertEquals(-1, d.Parse(piece(100, new byte[] {7, 8})));
		assertEquals(3, d.d_id);
		assertEquals(0, d.length);
		assertEquals(0, d.data.length);
		assertEquals(-1, d.Parse(piece(-5, new byte[0])));
		assertEquals(0, d.length);
	}

	@Test
	public void shortHeaderFails() {
		DownloadFileData d = new DownloadFileData();
		assertEquals(-1, d.Parse(new byte[10]));
		assertEquals(0, d.length);
		assertEquals(-1, d.Parse(null));
	}
}
