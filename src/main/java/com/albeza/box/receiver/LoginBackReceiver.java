/*
 * Answers every broadcast it receives by logging it and bringing the login screen forward.
 */
package com.albeza.box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.div.android.log.LogUtils;
import com.albeza.box.app.LoginActivity;

/**
 * 登陆界面返回广播
 */
public class LoginBackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d("LoginBackReceiver");
		Intent intent2 = new Intent(context, LoginActivity.class);
		// NEW_TASK is required to start an activity from a receiver's context. The two flags are
		// separate bits, so adding them gives the same value as OR-ing them.
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent2);
	}

}
