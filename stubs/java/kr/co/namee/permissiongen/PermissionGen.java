/* Stand-in for PermissionGen (no registry serves the library): asks through the Android permission API and calls the
   @PermissionSuccess / @PermissionFail method of the asking Activity or Fragment by reflection. */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
    private final Object target;
    private String[] permissions = new String[0];
    private int requestCode;

    private PermissionGen(Object target) {
        this.target = target;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        requestPermissions(target, requestCode, permissions);
    }

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        requestPermissions(activity, requestCode, permissions);
    }

    public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
        requestPermissions(fragment, requestCode, permissions);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(fragment, requestCode, grantResults);
    }

    private static void requestPermissions(Object target, int requestCode, String[] permissions) {
        Activity activity = target instanceof Fragment ? ((Fragment) target).getActivity() : (Activity) target;
        List<String> denied = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            invokeAnnotated(target, PermissionSuccess.class, requestCode);
            return;
        }
        String[] ask = denied.toArray(new String[denied.size()]);
        if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(ask, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, ask, requestCode);
        }
    }

    private static void dispatchResult(Object target, int requestCode, int[] grantResults) {
        // 用户中断了请求时结果为空, 视为拒绝
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invokeAnnotated(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invokeAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            int code = annotation instanceof PermissionSuccess
                    ? ((PermissionSuccess) annotation).requestCode() : ((PermissionFail) annotation).requestCode();
            if (code != requestCode) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
