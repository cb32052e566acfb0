/*
 * Edit screen for the basic merchant details of the account passed in under "list". Fields are
 * filled from the account, and each one named in the failed-item text gets a red background and is
 * made editable. Submit is enabled only when such a field was found and the merchant-name check
 * did not reject it. Submitting sends the field values as task 17 and, on success, saves open
 * status "2" and returns to the main screen.
 */
package com.albeza.box.app;

import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本信息
 * 
 *
 */
public class AccBasicActivity extends ABBaseActivity implements View.OnClickListener {

	EditText tv_shmc;
	EditText tv_shbh;
	EditText tv_jyss;
	EditText tv_adds;
	EditText tv_jjbh;
	EditText tv_phone;

	View layout_jjbh;
	View line_jjbh;

	Button btn_commit;

    /**
     * Keys are the server's failed-item names, and values are the row layouts whose second child
     * is the matching EditText.
     */
    ArrayMap<String, View> map = new ArrayMap<>();
	Account mAccount;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_basic;
	}

    /**
     * Set when at least one red field was made editable; it decides the submit button's state at
     * the end of initWidget.
     */
    boolean isRedError = false;
	@Override
	protected void initWidget() {
		mAccount = (Account) bundle.getSerializable("list");
		btn_commit = getViewById(R.id.btn_commit);

		tv_shmc = getViewById(R.id.tv_shmc);
		tv_shbh = getViewById(R.id.tv_shbh);
		tv_jyss = getViewById(R.id.tv_jyss);
		tv_adds = getViewById(R.id.tv_adds);
		tv_jjbh = getViewById(R.id.tv_jjbh);
		layout_jjbh = getViewById(R.id.layout_jjbh);
		tv_phone = getViewById(R.id.tv_phone);
		line_jjbh = getViewById(R.id.line_jjbh);
		
		tv_shmc.setText(mAccount.getMerchant_name());
		tv_shbh.setText(mAccount.getMerchant_no());
		tv_jyss.setText(mAccount.getProvince() + mAccount.getCity());
		tv_adds.setText(mAccount.getAddress());
		// The terminal number row is shown only for device registrations; otherwise the row and
		// its divider are hidden.
		if ("device".equals(mAccount.getReg_type())) {
			tv_jjbh.setText(mAccount.getTerminal_no());
		} else {
			layout_jjbh.setVisibility(View.GONE);
			line_jjbh.setVisibility(View.GONE);
		}
		tv_phone.setText(mAccount.getMobile_username());
		
		
		map.put("merchant_name", getViewById(R.id.layout_shmc));
		map.put("merchant_no", getViewById(R.id.layout_shbh));
		map.put("province", getViewById(R.id.layout_province));
		map.put("address", getViewById(R.id.layout_adds));
		map.put("terminal_no", getViewById(R.id.layout_jjbh));
		map.put("mobile_username", getViewById(R.id.layout_phone));
		
		//遍历出哪个字段错误，让对应的控件可编辑，并变成红色
		if(!TextUtils.isEmpty(mAccount.getFailed_item())){
			Set<Map.Entry<String, View>> sets = map.entrySet();
			for (Map.Entry<String, View> entry : sets) {
				// This is a substring test, so "province" also matches a failed item named
				// "account_province".
				if(mAccount.getFailed_item().contains(entry.getKey())){
					View view = entry.getValue();
					view.setBackgroundResource(R.drawable.err_red_corner_normal);
					// Relies on each row layout holding its EditText at child index 1, and puts
					// the cursor after the current text.
					EditText editText = (EditText)((ViewGroup)view).getChildAt(1);
					int index = 0;
					if(TextUtils.isEmpty(editText.getText().toString())){
						index=0;
					}else{
						index = editText.getText().toString().length();
					}
					editText.setSelection(index);
					editText.setEnabled(true);
					isRedError = true;
					// Checks the current name at setup, and again on each edit. It is rejected
					// if it contains any listed symbol, is digits only, or is letters only. For
					// example, "123" and "abc" fail, and "Shop12" passes. Because [0-9]* also
					// matches an empty string, an empty name fails too.
					if("merchant_name".equals(entry.getKey())){
						String str = editText.getText().toString().trim();
						String reg1 = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
						String reg2 = "[0-9]*";
						String reg3 = "[a-zA-Z]+";
						Pattern p = Pattern.compile(reg1);
						Matcher m = p.matcher(str);
						Pattern p1 = Pattern.compile(reg2);
						Matcher m1 = p1.matcher(str);
						Pattern p2 = Pattern.compile(reg3);
						Matcher m2 = p2.matcher(str);
						// A corrected name enables submit, a name edited into a rejected one
						// disables it.
						editText.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								String name = s.toString().trim();
								boolean valid = !p.matcher(name).find() && !p1.matcher(name).matches() && !p2.matcher(name).matches();
								btn_commit.setBackgroundResource(valid ? R.drawable.btn_lvse_select_bg : R.drawable.btn_enabled_select_bg);
								btn_commit.setEnabled(valid);
							}
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
							@Override
							public void afterTextChanged(Editable s) {}
						});
						// Each rejection shows the same toast and clears isRedError; a later
						// failed field in the loop sets it back to true.
						if(m.find()){
							showToast(getString(R.string.note_step1_merchantname1));
							isRedError = false;
							continue;
						}
						if(m1.matches()){
							showToast(getString(R.string.note_step1_merchantname1));
							isRedError = false;
							continue;
						}
						if(m2.matches()){
							showToast(getString(R.string.note_step1_merchantname1));
							isRedError = false;
						}
					}
				}
			}
		}
		// With no editable red field, or only a rejected name, submit stays disabled until the
		// name watcher enables it.
		if(isRedError){
			btn_commit.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_commit.setEnabled(true);
		}else{
			btn_commit.setBackgroundResource(R.drawable.btn_enabled_select_bg);
			btn_commit.setEnabled(false);
		}
	}

	@Override
	protected void eventOnClick() {
		btn_commit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			sendHttpRequest(17);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void sendHttpRequest(int taskId) {
		showProgressDialog();
        String province = tv_jyss.getText().toString().trim();

		Task task = ApiUtil.getTask(ApiUtil.updata_acc_info_url, taskId,true);
        // Every field is sent whether or not it was edited, with all spaces removed from the
        // merchant name.
        task.addParam("merchant_no",tv_shbh.getText().toString().trim());
		task.addParam("merchant_name", tv_shmc.getText().toString().trim().replace(" ",""));
		task.addParam("address",tv_adds.getText().toString().trim());
		// 经营省市 shows province and city joined, so it goes as the province only when edited.
		if (!province.equals(mAccount.getProvince() + mAccount.getCity())) {
			task.addParam("province", province);
		}
		// For non-device registrations the hidden terminal field was never filled from the
		// account, so its text is sent as it stands.
		task.addParam("terminal_no",tv_jjbh.getText().toString().trim());
        task.addParam("auto_check_switch", FaceInfo.getInstance().getAutoCheckSwitch());
		// The hmac is added last so that it covers all params above.
		String hmac = task.getHMACM("API", "ACCOUNTCLIENT", task.getParams());
		task.addParam("hmac", hmac);
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String data, int id) {
				dismissProgressDialog();
				ParseResult mParseResult = ParseUtil.getParseResult(data);
				// On success the server message is still read through getError and shown, and the
				// user data is marked improved, given open status "2" and saved before the main
				// screen opens.
				if (mParseResult.isSucceed()) {
					showToast(mParseResult.getError());
					UserData.getInstance().setImprove(true);
					UserData.getInstance().setOpenStatus("2");
					UserData.getInstance().saveUserInfo();
					goActivity(MainActivity.class);
				} else {
					showToast(mParseResult.getError());
				}
			}
			@Override
			public void onException(int id) {
				dismissProgressDialog();
			}
		});
	}
	
    
}
