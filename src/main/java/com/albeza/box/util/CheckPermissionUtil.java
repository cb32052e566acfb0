/*
 * Runs a runtime permission check for an Activity and reports the outcome through one shared
 * static listener. checkPermission either reports success at once or starts a system request. In
 * the second case the caller must later pass the grant results from onRequestPermissionsResult to
 * verifyPermissions, which fires onSuccess or onFailure. Set listener before calling either
 * method, because both read it and a null listener means no callback is made.
 */
package com.albeza.box.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：结果通过静态的 listener 回调
 */
public class CheckPermissionUtil {

    /**
     * Shared by every caller, so assigning a new listener replaces the previous one and only the
     * last one assigned hears results.
     */
    public static onPermissionListener listener;

    public interface onPermissionListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * 已全部授权（或 6.0 以下）时直接回调 onSuccess，否则申请未授权的权限，
     * 结果在 Activity.onRequestPermissionsResult 中交给 verifyPermissions
     *
     * @param groups 权限组，不使用时传 null
     */
    public static void checkPermission(Activity activity, String[] permissions, String[] groups, int requestCode) {
        List<String> denied = new ArrayList<String>();
        // Below API 23 the loop is skipped and the list stays empty, so success is reported
        // without any request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            // Only the permissions that are not yet granted are requested; requestCode comes back
            // unchanged in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 全部授权回调 onSuccess，否则 onFailure
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // A null or empty result array counts as not granted, so a request that returns no results
        // reports onFailure.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                // One non-granted entry fails the whole check, e.g. results [0, -1] give false.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (listener != null) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
        return granted;
    }
}
