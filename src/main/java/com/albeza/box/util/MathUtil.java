/*
 * Formats amounts to two decimals and adds or subtracts doubles through BigDecimal.
 * BigDecimal.valueOf takes each double by its shortest decimal string, so add(0.1, 0.2) gives 0.3
 * instead of 0.30000000000000004.
 */
package com.albeza.box.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算
 */
public class MathUtil {

    /**
     * 保留两位小数，如 "12.5" → "12.50"；不是数字时原样返回
     */
    public static String twoNumber(String number) {
        if (number == null) {
            return "";
        }
        try {
            // Trims the input and rounds half up, e.g. "1.005" becomes "1.01" and "7" becomes
            // "7.00".
            return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String twoNumber(double number) {
        // BigDecimal.valueOf throws NumberFormatException for NaN or infinite input.
        return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
