/*
 * Computes the MD5 hex digest of UTF-8 text; md5Str just delegates to encode.
 */
package com.albeza.box.enc;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回32位小写十六进制
 */
public class Md5 {

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking each nibble with 0xf undoes sign extension. The byte 0xA5 is -91, and
				// (-91 >> 4) & 0xf is 10, so the pair becomes "a5".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing algorithm or charset becomes an unchecked exception, so callers need no
			// try block.
			throw new IllegalStateException(e);
		}
	}

	public static String md5Str(String text) {
		return encode(text);
	}
}
