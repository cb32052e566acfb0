/*
 * Masks bank card numbers for display.
 */
package com.albeza.box.util;

/**
 * 通用工具
 */
public class AllUtill {

    /**
     * 银行卡号只显示前4位和后4位，如 6225 **** **** 1234；过短时原样返回
     */
    public static String getBankCardHide(String cardNo) {
        if (cardNo == null) {
            return "";
        }
        if (cardNo.length() < 8) {
            return cardNo;
        }
        // For example, "1234567890123456" becomes "1234 **** **** 3456", and an input of exactly 8
        // characters keeps all of them, with stars between the two halves.
        return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
    }
}
