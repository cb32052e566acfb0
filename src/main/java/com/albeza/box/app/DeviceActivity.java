/*
 * Base screen that shows the Bluetooth connection state as the title bar's right icon.
 * eventOnClick registers blueStateListener with the application and sets the icon from the static
 * CustomApplcation.deviceBluestate. Later reports from the listener swap the icon, and onDestroy
 * removes the listener. Subclasses must assign titleBar before eventOnClick runs.
 */
package com.albeza.box.app;

import android.view.View;

import com.div.android.ui.ABBaseActivity;
import com.div.android.view.TitleBar;
import com.albeza.box.receiver.ReceiverListener;

public abstract class DeviceActivity extends ABBaseActivity {

	TitleBar titleBar;

	@Override
	protected void eventOnClick() {
		CustomApplcation.getInstance().addDeviceBlueStateListener(blueStateListener); //蓝牙监听器
		setStateIcon(CustomApplcation.deviceBluestate);
		titleBar.setRightOnClickListener(new TitleBar.RightBtnOnClickListener() {
			@Override
			public void onRightClick(View view) {

			}
		});
	}

	protected void setStateIcon(boolean state) {
		if (state) {
			titleBar.setRightResource(R.drawable.icon_device_connect_suss);
		} else {
			titleBar.setRightResource(R.drawable.icon_device_connect_fail);
		}
	}

	// 蓝牙模块初始化监听
	ReceiverListener.DeviceBlueStateListener blueStateListener = new ReceiverListener.DeviceBlueStateListener() {
		@Override
		public void getDeviceBlueState(boolean state) {
			setStateIcon(state);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomApplcation.getInstance().removeDeviceBlueStateListener(blueStateListener);
	}
}
