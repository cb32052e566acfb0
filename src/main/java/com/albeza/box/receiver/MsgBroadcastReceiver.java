/*
 * Reacts to JPush broadcasts by printing the action and then branching on it. A received custom
 * message or an opened notification has its text shown in a one-button system-alert dialog, but
 * only when reqAlertPermission allows overlay drawing. Registration and notification-received
 * actions do nothing further.
 */
package com.albeza.box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;

public class MsgBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds only the most recently shown dialog; each new message replaces the reference without
     * dismissing the earlier dialog.
     */
    CustomDialog mCustomDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        System.out.println("intent.getAction()=" + intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册ID无需处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_TITLE);
            // Custom messages carry their text in EXTRA_MESSAGE, while the notification-opened
            // branch below reads EXTRA_ALERT.
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            if (reqAlertPermission(context)) {
                mCustomDialog = DialogUtil.getSingleCustomDialog(context, "通知", msg, "我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // A receiver has no activity window, so the dialog is raised as a system alert
                // window; this is why the overlay check above has to pass first.
                mCustomDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                // The click listener is empty, so the back key is one way to close the dialog.
                mCustomDialog.setCancelable(true);
                mCustomDialog.show();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_ALERT);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
            if (reqAlertPermission(context)) {
                mCustomDialog = DialogUtil.getSingleCustomDialog(context, "通知", msg, "我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                mCustomDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                mCustomDialog.setCancelable(true);
                mCustomDialog.show();
            }
        }
    }

    /**
     * Below Android 6.0 it returns true straight away. From 6.0 on it returns the result of
     * canDrawOverlays and shows a toast hint when that is false.
     */
    private boolean reqAlertPermission(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 悬浮窗是特殊权限，运行时权限检查总是拒绝，要问 canDrawOverlays
            if (!Settings.canDrawOverlays(mContext)) {
                Toast.makeText(mContext, "请到应用管理处开启悬浮窗权限", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }
}
