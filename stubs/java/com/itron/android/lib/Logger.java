/* Stand-in for the itron audio card-reader SDK's Logger: the SDK's debug-log switch. */
package com.itron.android.lib;

import android.util.Log;

public class Logger {
    private final String tag;
    private boolean debug;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(Class<?> c) {
        return new Logger(c.getSimpleName());
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
