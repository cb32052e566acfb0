/*
 * Runs the second step of password recovery: the user enters a new password twice for the phone
 * passed in from ForgetPassActivity. Each field's watcher re-checks the field against the password
 * pattern and calls setEnabled, so Next works only when both fields are valid. Next then checks
 * that the two fields are equal and sends task 18 with the phone and the RSA-encrypted password.
 * Success opens LoginActivity. The eye icons switch each field between masked and plain text.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.util.ABRegUtil;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.enc.EncRSA;
import com.albeza.box.util.ParseUtil;

public class ForgetPassInputActivity extends ABBaseActivity implements
		View.OnClickListener {
	// 密码是否可见忘记密码
	ImageView ivew_newShowpass, ivew_reShowpass;
	ClearEditText et_newpass, et_repass;
	Button btn_next;
	String phone = "";
	/**
	 * isNew and isReNew hold the pattern result for each field; isShowPass and isShowRePass hold
	 * whether each field is shown in plain text.
	 */
	boolean isNew = false, isReNew = false, isShowPass = false, isShowRePass = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forgetpass_input;
	}

	@Override
	protected void initWidget() {
		ivew_newShowpass = getViewById(R.id.iv_show_pass);
		ivew_reShowpass = getViewById(R.id.iv_show_new_pass);
		et_newpass = getViewById(R.id.et_newpass);
		et_repass = getViewById(R.id.et_repass);
		btn_next = getViewById(R.id.btn_next);
		//获取上一个界面传过来的手机号码
		phone = bundle.getString("phone");
	}

	@Override
	protected void eventOnClick() {
		//监听输入框，达到规定格式才启用下一步按钮
		et_newpass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,

			int count) {
				// 4 to 20 letters or digits, and the lookahead needs a letter next to a digit,
				// which means at least one of each. For example, "abc1" passes, while "abcd" and
				// "ab1" fail.
				isNew = ABRegUtil.isRegiest(
						s,
						"^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
				setEnabled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,

			int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		et_repass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,

			int count) {

				isReNew = ABRegUtil.isRegiest(
						s,
						"^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
				setEnabled();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,

			int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		ivew_newShowpass.setOnClickListener(this);
		ivew_reShowpass.setOnClickListener(this);
		btn_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Both fields already match the pattern when Next is enabled, so only equality is
			// checked here.
			if (et_newpass.getText().toString().trim().equals(et_repass.getText().toString().trim())) {
				sendHttpRequest(18);
			} else {
				showToast("两次输入密码不相同，请重新输入");
			}
			break;
		// This icon id controls the repeat field (et_repass); iv_show_pass below controls the
		// first field.
		case R.id.iv_show_new_pass://设置是否显示密码
			if (isShowRePass) {
				et_repass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				ivew_reShowpass.setImageResource(R.drawable.icon_show_pass_normal);
			} else {
				et_repass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				ivew_reShowpass.setImageResource(R.drawable.icon_show_pass_hold);
			}
			// Moves the cursor to the end of the text after the toggle; an empty field gives 0.
			int index=TextUtils.isEmpty(et_repass.getText().toString())?0:et_repass.getText().toString().length();
			et_repass.setSelection(index);
			isShowRePass = isShowRePass ? false : true;
			break;
		case R.id.iv_show_pass:
			if (isShowPass) {
				et_newpass.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ivew_newShowpass.setImageResource(R.drawable.icon_show_pass_normal);
			} else {

				et_newpass.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				ivew_newShowpass.setImageResource(R.drawable.icon_show_pass_hold);

			}
			int index2=TextUtils.isEmpty(et_newpass.getText().toString())?0:et_newpass.getText().toString().length();
			et_newpass.setSelection(index2);
			isShowPass = isShowPass ? false : true;
			break;
		default:
			break;
		}
	}

	/**
	 * Enables Next only when both fields currently match the pattern; any edit to either field
	 * calls this again.
	 */
	private void setEnabled() {

		if (isReNew && isNew) {
			btn_next.setEnabled(true);
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
		} else {
			btn_next.setEnabled(false);
			btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
		}

	}

	@Override
	protected void sendHttpRequest(int taskId) {
		showProgressDialog();
		Task task = ApiUtil.getTask(ApiUtil.forget_pass_fastplus_url, taskId);
		String loginPwd = et_newpass.getText().toString().trim();
		String newLoginPwd = et_repass.getText().toString().trim();
		try {
			EncRSA.EncPass(loginPwd);
			// Only the repeat field's ciphertext is sent as newPwd; the equality check in onClick
			// makes it the same password.
			newLoginPwd = EncRSA.EncPass(newLoginPwd);
			task.addParam("mobile", phone);
			task.addParam("newPwd", newLoginPwd);
			HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
				
				@Override
				public void onComplete(String response, int taskId) {
					dismissProgressDialog();
					ParseResult parseResult = ParseUtil.getDatagramResult(response);
					if (parseResult.isSucceed()) {
						Intent intent = new Intent(mContext,LoginActivity.class);
						// CLEAR_TOP removes the recovery screens above an existing LoginActivity
						// in the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						showToast("重置成功");
					} else {
						showToast(parseResult
								.getErrMsg());
					}
				}
				
				@Override
				public void onException(int taskId) {
					// Only the dialog is closed here, with no message, so the user can press Next
					// again.
					dismissProgressDialog();
					
				}
			});
		} catch (Exception e) {
			// An exception from encryption or building the request ends with a generic toast, and
			// nothing is sent.
			e.printStackTrace();
			dismissProgressDialog();
			showToast("数据异常");
		}
	}
}
