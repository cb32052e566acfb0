/* Stand-in for the div base framework: crash handler that logs an uncaught exception and hands it on. */
package com.div.android.util;

import android.content.Context;
import android.util.Log;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    private final transient Context context;
    private final transient Thread.UncaughtExceptionHandler previous;

    private AppException(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static Thread.UncaughtExceptionHandler getAppExceptionHandler(Context context) {
        return new AppException(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("AppException", "uncaught in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
