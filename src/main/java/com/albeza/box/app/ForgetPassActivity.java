/*
 * Runs the first step of password recovery. The user asks for an SMS code for a mobile number,
 * types the six-digit code, and moves on to ForgetPassInputActivity once the server accepts it.
 * The timer button starts a 60-second countdown and sends task 16, or task 110 and then 16 for the
 * SQB app type. The commit button sends task 2, whose callback chains into task 15. An SMS content
 * observer, registered in getLayoutId and removed in onDestroy, asks for permission under request
 * code 100 so the code can be autofilled; the hotline call button uses the same code, and
 * permissonFlag tells the shared success callback which action to run.
 */
package com.albeza.box.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.RandomUtils;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class ForgetPassActivity extends ABBaseActivity implements View.OnClickListener {
	// 下一步按钮
	Button btn_commit;
	/**
	 * True only while the code field holds exactly six characters; it decides whether the commit
	 * button is enabled.
	 */
	boolean isMsg = false;
	CountDownTimer mCountDownTimer;
	Button btn_time;
	String orderNo;
	String msg;
	String phone;
	ClearEditText et_msg;
	ClearEditText et_phone;
	/**
	 * 1 means dial the hotline and 2 means read the SMS inbox; it is set just before each
	 * permission request with code 100, because doSomething branches on it.
	 */
	int permissonFlag = 0;
	private Cursor cursor = null;
	SmsContent smsContent;
	CustomDialog mCustomDialog;
	TextView txt_kf;
	/**
	 * Closes this screen when a broadcast arrives with the exit action.
	 */
	public class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cn.albeza.exit".equals(action)) {
				finish();
			}
		}
	}
	@Override
	protected int getLayoutId() {
		// Registered here and unregistered in onDestroy; passing true also reports changes under
		// any sub-URI of the sms provider.
		smsContent = new SmsContent(new Handler());
		//注册短信变化监听
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
		return R.layout.activity_forgetpass;
	}
	UserData userData;
	@Override
	protected void initWidget() {
		userData = UserData.getInstance();
		//获取上一个界面传过来的手机号码
		phone = bundle.getString("text");
		// A 14-character timestamp followed by 3 random digits, 17 characters in all. It is built
		// once per screen, so every resend and the final verification carry the same orderNo.
		orderNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss")
				+ RandomUtils.getRandomNumbers(3);
		btn_commit = getViewById(R.id.btn_commit);
		et_msg = getViewById(R.id.et_msg);
		btn_time = getViewById(R.id.btn_time);
		et_phone = getViewById(R.id.tv_msg_phone);
		et_phone.setText(phone);
		txt_kf = getViewById(R.id.tv_kh);
		// The hotline link is hidden on those device and app types, so its click case never runs
		// there.
		if (Util.isDF_Devices() || Util.isSQB(ConfigPorperties.getInstance().getApptype())){
			txt_kf.setVisibility(View.GONE);
		}
	}


	@Override
	protected void eventOnClick() {
		btn_time.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		txt_kf.setOnClickListener(this);
		et_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,

			int count) {

			// For example, "12345" leaves commit disabled with the grey background, and "123456"
			// enables it with the green one.
			if (s != null && s.length() == 6) {
				isMsg = true;
			} else {
				isMsg = false;
			}
			if (isMsg) {
				btn_commit.setEnabled(true);
				btn_commit.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			} else {
				btn_commit.setEnabled(false);
				btn_commit
						.setBackgroundResource(R.drawable.btn_enabled_select_bg);
			}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,

			int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// Counts 60 seconds in 1-second ticks; at 59000 ms left the label shows 59. Failure paths
		// call cancel and then onFinish directly, which resets the button at once.
		mCountDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btn_time.setText(String.format(getString(R.string.msg_time), millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				btn_time.setText(getString(R.string.msg_restart));
				btn_time.setEnabled(true);
			}

		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// The dialog is dismissed by the task 2 success branch, the task 15 callback,
			// onException, or the invalid-number branch of case 2.
			showProgressDialog();
			msg = et_msg.getText().toString().trim();
			sendHttpRequest(2);
			break;
		case R.id.btn_time:
			// A countdown only starts for a number that passes the mobile check; the button stays
			// disabled until onFinish re-enables it.
			if (CardTools.mobile(et_phone.getText().toString().trim()))
			{
				mCountDownTimer.start();
				btn_time.setEnabled(false);
				// The SQB app type clears the cached user data and loads merchant info first; only
				// a successful task 110 goes on to request the code with task 16.
				if(Util.isSQB(ConfigPorperties.getInstance().getApptype())){
					//获取商户信息
					UserData.getInstance().clear();
					sendHttpRequest(110);
				}else{
					sendHttpRequest(16);
				}
			}else{
				showToast("请输入正确手机号");
			}
			break;
		case  R.id.tv_kh:
			mCustomDialog = new CustomDialog(mContext);
			mCustomDialog.setTitles("客服热线");
			mCustomDialog.setMessage(
					getString(R.string.lib_telephone));
			mCustomDialog.setPositiveButton("拨打", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Selects the dial branch in doSomething once the permissions are granted.
					permissonFlag = 1;
					PermissionGen.needPermission(mContext, 100,new String[]{
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.CALL_PHONE});
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void sendHttpRequest(int taskId) {

		Task task = null;
		switch (taskId) {
		case 2:
			// The number is checked again here, and the request parameters are signed with an HMAC
			// built from "API" and the step-1 suffix. An invalid number returns before any request
			// is made.
			if (CardTools.mobile(et_phone.getText().toString().trim())) {// 判断手机号码是否正确
				task = ApiUtil.getTask(ApiUtil.register_setp1_url, taskId);
				task.addParam("mobile", et_phone.getText().toString().trim());
				String hmac = task.getHMACM("API",
						ApiUtil.register_setp1_suffix, task.getParams());
				task.addParam("hmac", hmac);
			} else {
				dismissProgressDialog();
				showToast("请输入正确手机号");
				return;
			}

			break;
		case 16:
			task = ApiUtil.getTask(ApiUtil.forget_pass_msg_url, taskId);
			task.addParam("mobile", et_phone.getText().toString().trim());
			task.addParam("orderNo", orderNo);
			break;
		// Reached only from the task 2 callback. It sends the code captured at commit (msg) with
		// the same orderNo as the SMS request.
		case 15:
			showProgressDialog();
			task = ApiUtil.getTask(ApiUtil.forget_pass_url, taskId);
			task.addParam("mobile", et_phone.getText().toString().trim());
			task.addParam("orderNo", orderNo);
			task.addParam("verifyCode", msg);
			break;
			case 110://商户信息
				task = ApiUtil.getTask(ApiUtil.LOGIN_APPINFO_CODE, taskId);
				task.addParam("loginMobile",  et_phone.getText().toString().trim());
				task.addParam("appNoNew", String.valueOf(ConfigPorperties.getInstance().getApptype()));
				break;
		default:
			break;
		}

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String response, int taskId) {
				// Each response is routed by the taskId it carries, so one callback serves every
				// chained request.
				switch (taskId) {
				case 2:
					ParseResult result = ParseUtil.getParseResult(response);
					// If the step-1 call succeeds, the flow stops with a toast and the countdown
					// resets; only a failed step-1 result goes on to verification with task 15.
					if (result.isSucceed()) {
						dismissProgressDialog();
						showToast("请输入正确的账号");
						mCountDownTimer.cancel();
						mCountDownTimer.onFinish();
					} else {
						sendHttpRequest(15);
					}

					break;
				case 15: {
					dismissProgressDialog();
					ParseResult parseResult = ParseUtil
							.getDatagramResult(response);
					// The trimmed phone is passed under "phone", the key ForgetPassInputActivity
					// reads.
					if (parseResult.isSucceed()) {
						Bundle bundle = new Bundle();
						bundle.putString("phone", et_phone.getText().toString()
								.trim());
						goActivity(ForgetPassInputActivity.class, bundle);
					} else {
						showToast(parseResult
								.getErrMsg());
						mCountDownTimer.cancel();
						mCountDownTimer.onFinish();
					}
					break;
				}
					case 16: {
						ParseResult parseResult = ParseUtil
								.getDatagramResult(response);
						if (parseResult.isSucceed()) {
						} else {

						}
						break;
					}

					case 110:{
						ParseResult parseResult = ParseUtil
								.getDatagramResult(response);
						// Merchant fields from the datagram are saved to UserData before the code
						// request is sent, so the code request depends on this response.
						if (parseResult.isSucceed()) {
							userData.setAppType(parseResult.getDatagram().getStrFas("appNo"));
							userData.setMerchangName(parseResult.getDatagram().getStrFas("commpanyName"));
							userData.setMerchangPhoneNo(parseResult.getDatagram().getStrFas("agentLinkTel"));
							userData.setQrCode(parseResult.getDatagram().getStrFas("qrcode"));
							userData.saveUserInfo();
							sendHttpRequest(16);
						}else{
							showToast(parseResult
									.getErrMsg());
							mCountDownTimer.cancel();
							mCountDownTimer.onFinish();
						}
						break;
					}
				}
			}

			@Override
			public void onException(int taskId) {
				showToast(getString(R.string.network_err));
				dismissProgressDialog();
				mCountDownTimer.cancel();
				mCountDownTimer.onFinish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.getContentResolver().unregisterContentObserver(smsContent);
	}
	//权限获取成功：拨打客服电话，或读取短信验证码
	@PermissionSuccess(requestCode = 100)
	public void doSomething() {
		// 拨打电话
		if(1 == permissonFlag)
		{
			// Dials the same hotline string that the dialog shows; ACTION_CALL places the call
			// directly, which is why CALL_PHONE is requested.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getString(R.string.lib_telephone)));
			mContext.startActivity(intent);
		}

		// 查询短信
		else if(2 == permissonFlag)
		{
			// Lists unread inbox messages newest first (read = 0, _id descending), and moveToNext
			// lands on the newest one. Its body goes through getDynamicPassword with length 6.
			cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" }, "read=?", new String[] { "0" }, "_id desc");
			if (null != cursor && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				cursor.moveToNext();

				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				String smsVerifyCode = Util.getDynamicPassword(smsBody,6);
				//自动填写验证码
				et_msg.setText(smsVerifyCode);
				et_msg.setSelection(smsVerifyCode.length());
			}
			// 4.0以下版本
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}



	}

	@PermissionFail (requestCode = 100)
	public void doFailSomething() {
		// One message covers denial of either the call permissions or the SMS permissions.
		showToast(getString(R.string.permission_denied));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passing the result to PermissionGen is what invokes the methods annotated with request
		// code 100.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	class SmsContent extends ContentObserver {

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change in the SMS provider triggers a permission request; the inbox is read only
			// when it is granted.
			permissonFlag = 2;
			PermissionGen.with(mContext).addRequestCode(100).permissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS).request();

		}
	}

}
