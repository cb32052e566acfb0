/* Stand-in for the UnionPay payment plugin's UPPayAssistEx: starts the plugin's pay screen for the order (tn) and the
   plugin answers the calling Activity in onActivityResult with the extra "pay_result". */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    private static final int PAY_REQUEST_CODE = 1001;

    public static void startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
                                     String tn, String mode) {
        Intent intent = new Intent(context, payActivity);
        intent.putExtra("tn", tn);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, PAY_REQUEST_CODE);
        } else {
            // 非 Activity 发起时无法回传结果
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
