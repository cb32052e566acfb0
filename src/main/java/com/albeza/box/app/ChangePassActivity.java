/*
 * Screen where a logged-in user changes their login password. Each of three fields is checked
 * against the same pattern on every keystroke, and the next button is enabled only while all three
 * match; eye icons switch each field between masked and plain text. Tapping next rejects a new
 * password equal to the old one or different from its repeat. It then sends task 14 with both
 * passwords passed through EncRSA.EncPass, the tradeId and the stored phone. On success the new
 * password is saved in UserData, and MainActivity is brought to the front as this screen closes.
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
import com.albeza.box.util.UserData;

public class ChangePassActivity extends ABBaseActivity implements View.OnClickListener {

	ClearEditText et_oldpass, et_newpass, et_renewpass;
	ImageView iv_showoldpass, iv_shownewpass, iv_showrenewpass;
	Button btn_next;

	/**
	 * One flag per field, true while that field's text matches the pattern; setEnabled reads all
	 * three.
	 */
	boolean isOld = false, isNew = false, isReNew = false;
	/**
	 * These start false to match the masked fields, and each flips on every tap of its eye icon.
	 */
	boolean isShowOldPass = false, isShowNewPass = false, isShowReNewPass = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_changerpass;
	}

	@Override
	protected void initWidget() {
		et_oldpass = getViewById(R.id.et_oldpass);
		et_newpass = getViewById(R.id.et_newpass);
		et_renewpass = getViewById(R.id.et_renewpass);

		iv_showoldpass = getViewById(R.id.iv_show_old_pass);
		iv_shownewpass = getViewById(R.id.iv_show_new_pass);
		iv_showrenewpass = getViewById(R.id.iv_show_renew_pass);
		btn_next = getViewById(R.id.btn_next);
	}

	@Override
	protected void eventOnClick() {
		iv_showoldpass.setOnClickListener(this);
		iv_shownewpass.setOnClickListener(this);
		iv_showrenewpass.setOnClickListener(this);
		
		et_oldpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// The pattern allows 4 to 20 letters and digits, and its lookahead needs a letter
				// next to a digit somewhere, which holds whenever both kinds are present. For
				// example, "abc1" passes, while "abcd" and "1234" fail, and "ab 1" fails on the
				// space.
				isOld = ABRegUtil.isRegiest(cs, "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
				setEnabled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_newpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				isNew = ABRegUtil.isRegiest(cs, "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
				setEnabled();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		et_renewpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				isReNew = ABRegUtil.isRegiest(cs, "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
				
				setEnabled();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_show_old_pass:
			if(isShowOldPass){
				// When the text is shown, this goes back to masking with the normal icon; when it
				// is masked, it shows plain text with the hold icon.
				et_oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_showoldpass.setImageResource(R.drawable.icon_show_pass_normal);
			}else{
				et_oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_showoldpass.setImageResource(R.drawable.icon_show_pass_hold);
			}
			// Puts the cursor after the last character once the display changes; an empty field
			// gives 0, the same as its length.
			int index = TextUtils.isEmpty(et_oldpass.getText().toString())?0:et_oldpass.getText().toString().length();
			et_oldpass.setSelection(index);
			isShowOldPass = !isShowOldPass;
			break;
			
		case R.id.iv_show_new_pass:
			if(isShowNewPass){
				et_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_shownewpass.setImageResource(R.drawable.icon_show_pass_normal);
			}else{
				et_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_shownewpass.setImageResource(R.drawable.icon_show_pass_hold);
			}
			int index2 = TextUtils.isEmpty(et_newpass.getText().toString())?0:et_newpass.getText().toString().length();
			et_newpass.setSelection(index2);
			isShowNewPass = !isShowNewPass;
			break;
			
		case R.id.iv_show_renew_pass:
			if(isShowReNewPass){
				et_renewpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_showrenewpass.setImageResource(R.drawable.icon_show_pass_normal);
			}else{
				et_renewpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_showrenewpass.setImageResource(R.drawable.icon_show_pass_hold);
			}
			int index3 = TextUtils.isEmpty(et_renewpass.getText().toString())?0:et_renewpass.getText().toString().length();
			et_renewpass.setSelection(index3);
			isShowReNewPass = !isShowReNewPass;
			break;

		case R.id.btn_next:
			String oldpass = et_oldpass.getText().toString().trim();
			String newpass = et_newpass.getText().toString().trim();
			String renewpass = et_renewpass.getText().toString().trim();
			// This compares trimmed text, but the pattern admits no spaces, so trimming changes
			// nothing for input that enabled the button. Equal old and new passwords are caught
			// before the repeat check.
			if(oldpass.equals(newpass)){
				showToast("新密码和旧密码不能相同");
				return;
			}else if(!(renewpass.equals(newpass))){
				showToast("两次输入密码不相同，请重新输入");
				return;
			}
			
			sendHttpRequest(14);
			break;
		}
	}
	
	/**
	 * 判断是否可以点击下一步
	 */
	private void setEnabled(){
		// Called from every watcher, so the button follows the latest state of all three fields;
		// for example, clearing the repeat field disables it again.
		if(isOld && isNew && isReNew){
			btn_next.setEnabled(true);
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
		}else{
			btn_next.setEnabled(false);
			btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
		}
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		// The dialog is shown before the request is built and is dismissed only in the two
		// callbacks.
		showProgressDialog();
		Task task = ApiUtil.getTask(ApiUtil.change_pass_url, taskId);
		String loginPwd = et_oldpass.getText().toString().trim();
		String newLoginPwd = et_newpass.getText().toString().trim();

		try {
			loginPwd = EncRSA.EncPass(loginPwd);
			// Kept final because the success callback stores this processed form as the saved
			// password.
			final String encNewLoginPwd = EncRSA.EncPass(newLoginPwd);
			task.addParam("loginPwd", loginPwd);
			task.addParam("newLoginPwd", encNewLoginPwd);
			task.addParam("tradeId", "merUpdateLoginPwd");
			task.addParam("loginMobile", UserData.getInstance().getPhone());
			HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
				@Override
				public void onComplete(String result, int tag) {
					dismissProgressDialog();
					ParseResult parseResult = ParseUtil.getDatagramResult(result);
					if (parseResult.isSucceed()) {
						showToast("修改成功");

						UserData.getInstance().setPassword(encNewLoginPwd);
						// The plain new password is read again from the field and kept next to the
						// processed copy, and saveUserInfo persists both.
						UserData.getInstance().setDecPassword(et_newpass.getText().toString().trim());
						UserData.getInstance().saveUserInfo();
						Intent intent = new Intent(mContext, MainActivity.class);
						// CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and
						// drops the activities above it, and finish removes this screen as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else {
						showToast(parseResult.getErrMsg());
					}
				}
				@Override
				public void onException(int taskId) {
					// Only the dialog is closed; a failed request shows no message.
					dismissProgressDialog();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
