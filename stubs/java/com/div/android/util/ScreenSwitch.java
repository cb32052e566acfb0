/* Stand-in for the div base framework: starts screens (for result when started from an Activity). */
package com.div.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ScreenSwitch {

    /** 界面跳转的 requestCode */
    public static final int REQUEST_CODE = 1201;

    public static void switchActivity(Context context, Class<?> cls, Bundle extras) {
        if (context == null || cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
