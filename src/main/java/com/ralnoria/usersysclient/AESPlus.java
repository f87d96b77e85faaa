package com.ralnoria.usersysclient;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding with a zero IV. The key is the first 16 bytes of the key text (the
 * Base64 SHA-1 of the user's password), so the text with or without its trailing "\n" gives the
 * same key. decrypt takes Base64 cipher text and gives UTF-8 text; encrypt gives raw bytes.
 */
public class AESPlus {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static byte[] encrypt(String key, byte[] data) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		return _cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static String decrypt(String key, String data) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		byte[] plain = _cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(plain, "utf-8");
	}

	private static Cipher _cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] k = Arrays.copyOf(key.getBytes("utf-8"), 16);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}
}
