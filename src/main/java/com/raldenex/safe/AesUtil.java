/*
 * Encrypts a string with a key built into the class and returns the ciphertext as single-line
 * Base64.
 */
package com.raldenex.safe;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of UTF-8 text, returned as Base64 text.
 */
public class AesUtil {
	/**
	 * getBytes() uses the platform default charset.
	 */
	private static final byte[] KEY = "rdx-sign-key-016".getBytes();

	public static String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure surfaces unchecked, including a null content, so callers need no try
			// block.
			throw new IllegalStateException(e);
		}
	}
}
