/*
 * First registration step: it checks a phone number and a password as they are typed, and requires
 * the agreement to be accepted. The register button is enabled only while both fields match their
 * patterns. On tap, the fields are trimmed and checked again, then request 2 sends the mobile
 * number with an hmac. On success the phone and password go to RegSetp2Activity in a bundle. The
 * activity also closes itself when the local exit broadcast arrives.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;

import java.util.regex.Pattern;

public class RegSetp1Activity extends ABBaseActivity implements View.OnClickListener {

	Button btn_reg;
	CheckedTextView cb_xy;
	ClearEditText et_password;
	ClearEditText et_phone;
	ImageView iv_showpass;
	String phone;
	String password;
	/**
	 * The agreement counts as accepted at start; each tap on cb_xy flips it.
	 */
	boolean isCheck = true;
	boolean isPhone = false;
	boolean isPassWord = false;
	/**
	 * Tracks whether the password is shown as plain text, so the eye icon can toggle between the
	 * two states.
	 */
	boolean isShowPass = false;
	
	/**
	 * Closes this step when the local "com.cn.albeza.exit" broadcast arrives. It is unregistered
	 * in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_registersetp1;
	}

	@Override
	protected void initWidget() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cn.albeza.exit");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
		cb_xy = getViewById(R.id.cb_xy);
		btn_reg = getViewById(R.id.btn_reg);
		et_password = getViewById(R.id.et_password);
		et_phone = getViewById(R.id.et_phone);
		iv_showpass = getViewById(R.id.iv_show_pass);
	}

	@Override
	protected void eventOnClick() {
		btn_reg.setOnClickListener(this);
		// The button stays disabled until both text watchers report valid input.
		btn_reg.setEnabled(false);
		cb_xy.setOnClickListener(this);
		getViewById(R.id.tv_xy).setOnClickListener(this);
		iv_showpass.setOnClickListener(this);
		
		et_phone.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null){
					// Needs "1", then one or more digits from 3 to 8, then exactly nine digits,
					// across the whole string: "13812345678" passes, while "12812345678" fails on
					// its second digit.
					isPhone = Pattern.matches("^[1][3-8]+\\d{9}", s.toString());
				}else{
					isPhone = false;
				}
				if(isPhone && isPassWord){
					btn_reg.setEnabled(true);
					btn_reg.setBackgroundResource(R.drawable.btn_lvse_select_bg);
				}else{
					btn_reg.setEnabled(false);
					btn_reg.setBackgroundResource(R.drawable.btn_enabled_select_bg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		et_password.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null){
					// The password must be 4 to 20 letters or digits; the lookahead needs a letter
					// next to a digit, which means both kinds must appear: "ab12" passes, while
					// "abcd" and "1234" fail.
					isPassWord = Pattern.matches("^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$", s.toString());
				}else{
					isPassWord = false;
				}
				if(isPhone && isPassWord){
					btn_reg.setEnabled(true);
					btn_reg.setBackgroundResource(R.drawable.btn_lvse_select_bg);
				}else{
					btn_reg.setEnabled(false);
					btn_reg.setBackgroundResource(R.drawable.btn_enabled_select_bg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_pass:
			if(isShowPass){
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_showpass.setImageResource(R.drawable.icon_show_pass_normal);
			}else{
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_showpass.setImageResource(R.drawable.icon_show_pass_hold);
			}
			// Changing the transformation resets the cursor, so it is moved back to the end of the
			// text.
			int indexOn = TextUtils.isEmpty(et_password.getText().toString())? 0: et_password.getText().toString().length();
			et_password.setSelection(indexOn);
			isShowPass = isShowPass? false: true;
			break;
		case R.id.btn_reg:
			// Values are trimmed and checked again in order (empty phone, phone pattern, password
			// pattern, agreement), and only the first failure is shown.
			phone = et_phone.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				showToast(getString(R.string.register_activity_phone));
			}else{
				if(!Pattern.matches("^[1][3-8]+\\d{9}", phone)){
					showToast(getString(R.string.register_activity_err_phone));
				}else{
					if(!Pattern.matches("^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$", password)){
						showToast(getString(R.string.register_activity_err_password));
					}else{
						if(!isCheck){
							showToast(getString(R.string.register_activity_xieyi));
						}else{
							showProgressDialog();
							// The request reads the phone field stored just above, so these
							// assignments must run first.
							sendHttpRequest(2);
						}
					}
				}
			}
			break;
		case R.id.cb_xy:
			isCheck = isCheck?false:true;
			cb_xy.setChecked(isCheck);
			break;
		case R.id.tv_xy:
			Bundle bundle=new Bundle();
			// The agreement is a page bundled in the app's assets, shown by WebViewActivity.
			bundle.putString("url", "file:///android_asset/xieyi.html");
			bundle.putString("title", "注册协议");
			goActivity(WebViewActivity.class,bundle);

			break;

		}
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		switch (taskId) {
		case 2:
			
			task = ApiUtil.getTask(ApiUtil.register_setp1_url, taskId);
			task.addParam("mobile", phone);
			// The hmac covers the parameters added so far (only mobile) and is added last, so it
			// does not cover itself.
			String hmac = task.getHMACM("API",ApiUtil.register_setp1_suffix, task.getParams());
			task.addParam("hmac", hmac);

			break;

		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			
			@Override
			public void onComplete(String strResult, int tag) {
				switch (tag) {
				case 2:
					dismissProgressDialog();
					ParseResult result = ParseUtil.getParseResult(strResult);
					if(result.isSucceed()){
						Bundle bundle = new Bundle();
						// Both values come from the last register tap and are handed to step 2,
						// which carries the registration forward.
						bundle.putString("phone", phone);
						bundle.putString("password", password);
						goActivity(RegSetp2Activity.class, bundle);
					}else{
						showToast(result.getError());
					}
					break;

				}
			}
			
			@Override
			public void onException(int tag) {
				// The progress dialog is closed on failure too, so the screen does not stay
				// blocked.
				showToast(getString(R.string.network_err));
				dismissProgressDialog();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initWidget.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}

}
