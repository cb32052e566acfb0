/*
 * Test screen whose setup immediately opens the bank card screen, with no click handlers
 * registered.
 */
package com.albeza.box.app;

import com.div.android.ui.ABBaseActivity;

/**
 * 测试用
 */
public class A extends ABBaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.a_test;
	}
	@Override
	protected void initWidget() {
		goActivity(BankCardActivity.class);
	}
	@Override
	protected void eventOnClick() {
	}
}
