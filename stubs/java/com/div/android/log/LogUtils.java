/* Stand-in for the div base framework: logcat helper. */
package com.div.android.log;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ABLog";
    /** d() 输出开关 */
    public static boolean allowD = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (allowD) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** 诊断日志: always written, from any thread, never throws */
    public static void write(String msg) {
        try {
            Log.i(TAG, String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }
}
