package com.albeza.box.alipay;

import java.security.SecureRandom;

/**
 * 随机数工具
 */
public class StringChange {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 4位随机数字，拼在流水号后面
	 */
	public static String get4Random() {
		return String.format("%04d", RANDOM.nextInt(10000));
	}

	/**
	 * 指定长度的随机字节
	 */
	public static byte[] randomByte(int length) {
		byte[] b = new byte[length];
		RANDOM.nextBytes(b);
		return b;
	}
}
