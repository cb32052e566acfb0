/*
 * Captures the display width and height in pixels and the density once, at construction, from the
 * context's resources; the fields do not change afterwards, e.g. after rotation.
 */
package com.albeza.box.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class WindowInfo {

    public final int width;
    public final int height;
    public final float density;

    public WindowInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
    }
}
