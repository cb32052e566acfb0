/*
 * Holds a Context and hands out a new WindowInfo for it on each getWindowInfo call.
 */
package com.albeza.box.util;

import android.content.Context;

public class SystemInfo {

    private static SystemInfo systemInfo = null;

    private Context context;

    /**
     * The first Context passed is kept for all later calls; later arguments are ignored.
     */
    public static SystemInfo getInstance(Context context) {
        if (systemInfo == null) {
            systemInfo = new SystemInfo(context);
        }
        return systemInfo;
    }


    public SystemInfo(Context context) {
        super();
        this.context = context;
    }

    public WindowInfo getWindowInfo() {
        return new WindowInfo(context);
    }

}
