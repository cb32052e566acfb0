/* Stand-in for the div base framework: Base64 helper (standard alphabet, no line breaks). */
package com.div.android.enc;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
