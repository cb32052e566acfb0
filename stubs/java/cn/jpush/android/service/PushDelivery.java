/* Stand-in for the JPush SDK's push service side (the part that receives a push from the JPush server and hands it to
   the app): whoever runs the app calls message(...) or notification(...) to deliver a push, which is broadcast to the
   app's JPush receiver the way the SDK does (action, category = the app's package, extras). */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public final class PushDelivery {

    private PushDelivery() {
    }

    /** A custom message (透传消息): ACTION_MESSAGE_RECEIVED with EXTRA_TITLE and EXTRA_MESSAGE. */
    public static void message(Context context, String title, String message) {
        Intent intent = intent(context, JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /** A notification with its alert text: ACTION_NOTIFICATION_RECEIVED, and ACTION_NOTIFICATION_OPENED too when the user opens it. */
    public static void notification(Context context, String alert, boolean opened) {
        Intent intent = intent(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        context.sendBroadcast(intent);
        if (opened) {
            context.sendBroadcast(new Intent(intent).setAction(JPushInterface.ACTION_NOTIFICATION_OPENED));
        }
    }

    private static Intent intent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
