/*
 * Collects the card security code (CVV2) and the payment password before a quick payment. The
 * amount comes from the launching bundle, and the first card in the QuickPayManger list is
 * preselected. The user can pick another card from a WheelDialog, and each choice copies the
 * card's type, id and mobile number into the QuickPayManger singleton. The next button unlocks
 * once the CVV2 has 3 characters and the password has at least 6. Tapping it verifies the password
 * with request 216, and on "SUCCESS" the CVV2 is stored in QuickPayManger and QuickPayActivity
 * opens.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.enc.Md5;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.QuickCardModel;
import com.albeza.box.util.MathUtil;
import com.albeza.box.util.QuickPayManger;
import com.albeza.box.util.UserData;
import com.albeza.box.view.WheelDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickShouActivity extends ABBaseActivity implements View.OnClickListener {

	private Context mContext;
	private TextView tv_pay;
	private TextView tv_phone;
	private LinearLayout layout_card;
	private TextView tv_bank_name;
	/**
	 * Raw amount string read from the bundle key "text", kept to build the pay label.
	 */
	private String txnAmt;
	private Button btn_next;

	private ClearEditText et_cvv2;
	private ClearEditText et_pass;
	/**
	 * Filled by checkWidget from the CVV2 field each time next is tapped.
	 */
	private String mCvv2;
	/**
	 * Set by the text watchers and read together by checkBtnNext, which needs both to be true
	 * before it enables the next button.
	 */
	private boolean isCvv2 = false;
	private boolean isPass = false;

	private LocalBroadcastManager localBroadcastManager;
	protected CustomDialog progressDialog;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_quick_pay1;
	}

	@Override
	protected void initWidget() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are registered, but localReceiver reacts only to the refresh action.
		intentFilter.addAction("com.albeza.box.fragment.cardfragmnet");
		intentFilter.addAction("com.albeza.bky.app.refresh.item");
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		mContext = this;
		tv_pay = getViewById(R.id.tv_pay);
		tv_phone = getViewById(R.id.tv_phone);
		layout_card = getViewById(R.id.layout_card);
		tv_bank_name = getViewById(R.id.tv_bank_name);
		et_pass = getViewById(R.id.et_pass);
		et_cvv2 = getViewById(R.id.et_cvv2);
		btn_next = getViewById(R.id.btn_next);
	}

	/**
	 * Copies the chosen card into the shared QuickPayManger state, where later payment screens can
	 * read it; both the initial card and each wheel selection pass through here.
	 */
	private void setParams(QuickCardModel card) {
		QuickPayManger.getInstance().setCardType(card.getCard_type());
		QuickPayManger.getInstance().setBandId(card.getCid());
		QuickPayManger.getInstance().setMobile_no(card.getMobile_no());
	}

	@Override
	protected void eventOnClick() {
		layout_card.setOnClickListener(this);

		// The bundle must carry the amount under "text"; it is shown through the pay_price format
		// after MathUtil.twoNumber.
		txnAmt = bundle.getString("text");
		tv_pay.setText(String.format(getString(R.string.pay_price), MathUtil.twoNumber(txnAmt)));

		// 初始绑定第一个银行卡的信息
		//先判断有无绑定的银行卡，没有清空默认的信息
		if(QuickPayManger.getInstance().getList().size() > 0){
			QuickCardModel card = QuickPayManger.getInstance().getList().get(0);
			String account_no = card.getAccount_no();
			// The label is bank name plus card type plus the last four characters of the account
			// in brackets, so "6222021234567890" ends in "(7890)"; an account shorter than 4
			// characters makes substring throw.
			String str_bankName = card.getBank_name()+card.getCard_type()+"("+account_no.substring(account_no.length()-4, account_no.length())+")";
			tv_bank_name.setText(str_bankName);
			tv_phone.setText(card.getMobile_no());
			setParams(card);
		}else{
			tv_bank_name.setText("请选择银行卡");
		}

		btn_next.setOnClickListener(this);

		et_cvv2.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field skips the update, so the flag and the button keep their previous
				// state.
				if (!TextUtils.isEmpty(s)) {
					if (s.toString().length() == 3) {
						isCvv2 = true;
					} else {
						isCvv2 = false;
					}
					checkBtnNext();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {


			}

		});

		et_pass.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					// Any length of 6 or more counts, so both "123456" and "1234567" set the flag.
					if (s.toString().length() >= 6) {
						isPass = true;
					} else {
						isPass = false;
					}
					checkBtnNext();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next: {
				// checkWidget runs again on click because the watcher flags may not match the
				// current text.
				if(checkWidget()){
					showProgressDialog();
					sendHttpRequest(216);
				}

			}
			break;
			case R.id.layout_card:
				// Labels are built in the same order as the card list, so the wheel position maps
				// straight back to a card at the same index in onSelect.
				ArrayList<QuickCardModel> _list = QuickPayManger.getInstance().getList();
				ArrayList<String> list = new ArrayList<String>();
				for (QuickCardModel card : _list) {
					String account_no = card.getAccount_no();
					String str_bankName = card.getBank_name()+card.getCard_type()+"("+account_no.substring(account_no.length()-4, account_no.length())+")";
					list.add(str_bankName);

				}
				WheelDialog dialog = new WheelDialog(mContext, list);
				dialog.set_listener(new WheelDialog.SelectTypeListener() {

					@Override
					public void onSelect(String text, int postion) {
						tv_bank_name.setText(text);
						QuickCardModel card = QuickPayManger.getInstance().getList().get(postion);
						tv_phone.setText(card.getMobile_no());
						setParams(card);
					}

					@Override
					public void addCard() {
						// Opens the add-card screen; the refresh broadcast handled by
						// localReceiver reopens this picker.
						goActivity(AddQuickCardActivity.class);

					}
				});
				dialog.show();

				break;

			default:
				break;
		}

	}

	@Override
	protected void sendHttpRequest(int taskId) {
		// Only task id 216 builds a request here.
		Task task = null;
		switch (taskId) {
			case 216://验证支付密码
			{
				String strPass = et_pass.getText().toString().trim();
				// The password is passed through Md5.encode before it is sent as "pwd".
				strPass = Md5.encode(strPass);
				task = ApiUtil.getTask(ApiUtil.GET_VALIDPWD_URL, taskId);
				task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
				task.addParam("pwd", strPass);
				// Names of the parameters covered by the mac, in the order given to getHMACM.
				String[] arrs = {"merchant_no", "pwd"};
				// The mac is computed before it is added, so it covers only merchant_no and pwd.
				String mac = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs);
				task.addParam("mac", mac);
			}
			break;

			default:
				break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String httpResult, int tag) {
				// Dismissed before parsing so that the dialog closes on both the success path and
				// the error path.
				dismissProgressDialog();
				switch (tag) {
					case 216:
					{
						try {
							JSONObject json = new JSONObject(httpResult);
							// Expects a "head" object holding result_code and result_msg; a
							// missing key throws JSONException, which is only printed and shows
							// the user nothing.
							String result_msg = json.getJSONObject("head").getString("result_msg");
							String result_code = json.getJSONObject("head").getString("result_code");
							if("SUCCESS".equals(result_code)){
								// The CVV2 is read from the field at response time and stored only
								// after the password check passes.
								QuickPayManger.getInstance().setCvv2(et_cvv2.getText().toString().trim());
								goActivity(QuickPayActivity.class);
							}else{
								showToast(result_msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;


				}
			}

			@Override
			public void onException(int tag) {
				dismissProgressDialog();
				showToast(getResources().getString(R.string.toast_acc_error));
			}
		});

	}

	/**
	 * Keeps the button's enabled state and background in step with both flags; it returns true in
	 * every case.
	 */
	private boolean checkBtnNext() {

		if (isCvv2 && isPass) {
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_next.setEnabled(true);
		} else {
			btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
			btn_next.setEnabled(false);
		}

		return true;

	}

	private boolean checkWidget() {
		mCvv2 = et_cvv2.getText().toString();
		// The CVV2 length is checked directly on the text, while the password relies on the isPass
		// flag set by its watcher.
		if (TextUtils.isEmpty(mCvv2) || mCvv2.length() != 3) {
			showToast("请输入卡背面3位cvv2数字");
			return false;
		}
		if (!isPass) {
			showToast("请输入支付密码");
			return false;
		}


		return true;
	}


	/**
	 * The dialog is created once and then reused for every later call.
	 */
	@Override
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogUtil.getHorizontalProgressDialog(mContext);

		}
		progressDialog.show();
	}

	@Override
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			// The message applies only when the dialog is first created; after that the existing
			// dialog is shown unchanged.
			progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, message);

		}
		progressDialog.show();
	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	BroadcastReceiver localReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh simulates a tap on the card row, which rebuilds the wheel from the current
			// card list and shows it.
			if ("com.albeza.bky.app.refresh.item".equals(action)) {
				layout_card.performClick();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initWidget so the receiver does not outlive the activity.
		localBroadcastManager.unregisterReceiver(localReceiver);
	}
}
