package com.ValtaBex.Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class VideoSettingsTest {
	private static byte[] record(int w, int h, int fps, int kbps, int dyn) {
		return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(w).putInt(h).putInt(fps).putInt(kbps).putInt(dyn).array();
	}

	@Test
	public void parsesRecord() {
		VideoSettings v = new VideoSettings();
		assertEquals(0, v.ParseSettings(record(1280, 720, 15, 512, 1)));
		assertEquals(1280, v.mResWidth);
		assertEquals(720, v.mResHeight);
		assertEquals(15, v.mFrameRate);
		assertEquals(512, v.mBitRate);
		assertEquals(1, v.mDynamicAdjust);
	}

	@Test
	public void packageWritesSameLayout() {
		VideoSettings v = new VideoSettings();
		v.mResWidth = 640;
		v.mResHeight = 480;
		v.mFrameRate = 12;
		v.mBitRate = 256;
		v.mDynamicAdjust = 0;
		assertArrayEquals(record(640, 480, 12, 256, 0), v.Package());
	}

	@Test
	public void shortDataKeepsFieldsReadSoFar() {
		VideoSettings v = new VideoSettings();
		byte[] b = new byte[10];
		System.arraycopy(record(320, 240, 0, 0, 0), 0, b, 0, 10);
		assertEquals(-1, v.ParseSettings(b));
		assertEquals(320, v.mResWidth);
		assertEquals(240, v.mResHeight);
		assertEquals(0, v.mFrameRate);
		assertEquals(-1, v.ParseSettings(null));
	}
}
