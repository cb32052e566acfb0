/* Stand-in for the itron audio card-reader SDK's Util: bit-string and hex helpers. */
package com.itron.android.ftf;

public class Util {
    /** "00100000" to 0x20. */
    public static int binaryStr2Byte(String bits) {
        return Integer.parseInt(bits, 2);
    }

    public static String BinToHex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
