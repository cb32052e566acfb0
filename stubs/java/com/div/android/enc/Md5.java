/* Stand-in for the div base framework: MD5 digest helper. */
package com.div.android.enc;

import java.security.MessageDigest;

public class Md5 {

    /** 32 位小写十六进制 MD5 (UTF-8) */
    public static String encode(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
