/*
 * Settings screen: four rows open the password, phone number, bank card and payment password
 * screens, and the exit button asks for confirmation. On confirming, it disconnects the card
 * device if one is connected, clears the stored user data, sends the exit_app broadcast, and
 * returns to LoginActivity before finishing itself.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.util.UserData;

/**
 * 设置 activity.
 * 
 */
public class SettingActivity extends ABBaseActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initWidget() {
	}

	@Override
	protected void eventOnClick() {
		// Each row id maps to one target screen in onClick.
		getViewById(R.id.value_xgmm).setOnClickListener(this);
		getViewById(R.id.value_xgsjhm).setOnClickListener(this);
		getViewById(R.id.value_wdyhk).setOnClickListener(this);
		getViewById(R.id.value_zzzfmm).setOnClickListener(this);
		getViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.value_xgmm:
				goActivity(ChangePassActivity.class);
				break;
			case R.id.value_xgsjhm:
				goActivity(ChangePhoneSetp1Activity.class);
				break;
			case R.id.value_wdyhk:
				goActivity(BankCardActivity.class);
				break;
			case R.id.value_zzzfmm:
				goActivity(QuickChangePassMsgActivity.class);
				break;
			case R.id.btn_exit:
				// The exit steps run only from the dialog's confirm listener, and the dialog text
				// comes from the two string resources.
				CustomDialog customDialog = DialogUtil.getDoubleCustomDialog(mContext, R.string.albeza_dialog_exit, R.string.albeza_dialog_exit_message,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								PayMangerUtil payManger = CustomApplcation.getInstance().getPayMangerUtil();
								// The device is only stopped when the manager reports a
								// connection, and the connected flag is then cleared so later
								// checks see it as disconnected.
								if (payManger.isDeviceConnected()) {
									// 断开设备接口
									LogUtils.d("payManger.isDeviceConnected() 断开设备");
									PayManger manger = payManger.getPayManger();
									if (manger != null) {
										manger.stopConnectionDevice();
										manger.setDeviceConnected(false);
									}
								}

								// 清除用户信息
								UserData.getInstance().clear();

								// Only receivers for exactly "com.cn.albeza.exit_app" react.
								// RegSetp3Activity listens for "com.cn.albeza.exit", not this
								// action.
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.exit_app"));
								Intent i = new Intent(mContext, LoginActivity.class);
								// With CLEAR_TOP, an existing LoginActivity in the task has the
								// screens above it closed instead of another copy being added on
								// top.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();

							}
						});
				customDialog.show();
				break;
		}
	}
}
