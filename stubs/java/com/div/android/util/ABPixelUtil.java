/* Stand-in for the div base framework: dp/px conversion. */
package com.div.android.util;

import android.content.res.Resources;

import com.div.android.application.ABApplication;

public class ABPixelUtil {

    public static int dp2px(float dp) {
        Resources res = ABApplication.getAppContext() != null
                ? ABApplication.getAppContext().getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
