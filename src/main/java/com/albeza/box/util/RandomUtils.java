/*
 * Builds strings of decimal digits from one shared SecureRandom, each digit drawn uniformly from 0
 * to 9. Length 0 gives "", and a negative length throws from the StringBuilder constructor.
 */
package com.albeza.box.util;

import java.security.SecureRandom;

/**
 * 随机数工具
 */
public class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * length 位随机数字
     */
    public static String getRandomNumbers(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
