package com.ralnoria.pushsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;

import org.junit.Test;

public class MessageHeadTest {
	// the head exactly as AccessNodeClient2 writes it
	private static byte[] written(int command, int seq, int len) throws Exception {
		Method m = AccessNodeClient2.class.getDeclaredMethod("_construct_message_header", int.class, int.class, int.class);
		m.setAccessible(true);
		return (byte[]) m.invoke(new AccessNodeClient2("key", null), command, seq, len);
	}

	@Test
	public void readsWhatTheClientWrites() throws Exception {
		MessageHead h = new MessageHead();
		h.fromByteArray(written(AccessNodeClient2._MSG_TYPE_AUTH, 1, 120));
		assertEquals(0xFEFC, h.version);
		assertEquals(AccessNodeClient2._MSG_TYPE_AUTH, h.command);
		assertEquals(1, h.seq);
		assertEquals(0, h.remark);
		assertEquals(120, h.msg_len);

		// seq and length are unsigned 16-bit: 0xFFFF is 65535, not -1
		h.fromByteArray(written(AccessNodeClient2._MSG_TYPE_PUSHMSG, 0xFFFF, 0xFFFF));
		assertEquals(AccessNodeClient2._MSG_TYPE_PUSHMSG, h.command);
		assertEquals(65535, h.seq);
		assertEquals(65535, h.msg_len);
		h.fromByteArray(written(AccessNodeClient2._MSG_TYPE_HEART, 0x1234, 0));
		assertEquals(0x1234, h.seq);
		assertEquals(0, h.msg_len);
	}

	@Test
	public void rejectsHeadsOfOtherLengths() {
		for (int n : new int[] {0, 7, 9}) {
			try {
				new MessageHead().fromByteArray(new byte[n]);
				fail("accepted " + n + " bytes");
			} catch (InvalidateMessageException e) {
			}
		}
	}
}
