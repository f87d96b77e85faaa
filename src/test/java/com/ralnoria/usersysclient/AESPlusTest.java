package com.ralnoria.usersysclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class AESPlusTest {
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void firstBlockIsPlainAes128OfTheFirst16KeyBytes() throws Exception {
		// FIPS-197 appendix C.1: key 00..0f, plaintext 0011..ff
		String key = "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f";
		byte[] c = AESPlus.encrypt(key, hex("00112233445566778899aabbccddeeff"));
		assertEquals(32, c.length); // one block plus a full padding block
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), Arrays.copyOf(c, 16));
		// key text past 16 bytes is not used
		assertArrayEquals(c, AESPlus.encrypt(key + "tail", hex("00112233445566778899aabbccddeeff")));
	}

	@Test
	public void keyWithAndWithoutTrailingNewlineAgree() throws Exception {
		// the key as UserSysClient makes it: Base64 (with "\n") of SHA-1 of the password
		byte[] sha = MessageDigest.getInstance("SHA-1").digest("secret-pass".getBytes("utf-8"));
		String withNewline = new String(Base64.encode(sha, Base64.DEFAULT));
		String trimmed = withNewline.substring(0, withNewline.length() - 1);
		assertEquals(29, withNewline.length());

		String admin = "admin-pass 管理";
		byte[] c = AESPlus.encrypt(withNewline, admin.getBytes("utf-8"));
		assertEquals(admin, AESPlus.decrypt(trimmed, Base64.encodeToString(c, Base64.DEFAULT)));

		// the 48-byte access ticket grows by a full padding block
		assertEquals(64, AESPlus.encrypt(withNewline, new byte[48]).length);
	}
}
