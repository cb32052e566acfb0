/*
 * Shows the paid amount after a successful payment and only lets the user leave to the main
 * screen. The back key is swallowed and the title bar's left button is hidden, so the user cannot
 * return to the payment steps.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.div.android.ui.ABBaseActivity;
import com.div.android.view.TitleBar;
import com.albeza.box.util.MathUtil;

/**
 * 支付成功
 */
public class QuickPaySuccActivity extends ABBaseActivity implements
		View.OnClickListener {

	TitleBar mTitleBar;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_quick_succ;
	}

	@Override
	protected void initWidget() {
		mTitleBar = getViewById(R.id.titleBar);
		// The "money" value from the launch bundle is formatted by MathUtil.twoNumber before
		// display.
		setText(R.id.tv_je, MathUtil.twoNumber(bundle.getString("money")));
		mTitleBar.setShowLeft(View.GONE);

	}

	@Override
	protected void eventOnClick() {
		// Only btn_next gets a listener here, so the tv_ckjl branch in onClick runs only if that
		// view is registered elsewhere.
		getViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			intentMain();
			break;
		// Broadcasts locally first so that a receiver for the record action can react, then
		// returns to the main screen.
		case R.id.tv_ckjl:
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.record"));
			Intent intent=new Intent(mContext, MainActivity.class);

			// CLEAR_TOP brings an existing MainActivity forward and removes the activities above
			// it, including the payment screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);//注意，本行的FLAG设置

			startActivity(intent);

			finish();
			break;
		default:
			break;
		}

	}

	private void intentMain() {
		Intent intent=new Intent(mContext, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);//注意，本行的FLAG设置

		startActivity(intent);

		finish();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from returning to the payment form.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	

}
