/* Stand-in for the dynamicode P27 reader SDK's DCCharUtils: logging and byte helpers. */
package com.dynamicode.p27.lib.util;

import android.util.Log;

public class DCCharUtils {

    public static void showLogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Upper-case hex of the bytes, "" for null. */
    public static String showResult16Str(byte[] b) {
        return ReaderCard.hex(b);
    }

    /** A reversed copy. */
    public static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }
}
