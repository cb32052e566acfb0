/*
 * Withdrawal screen that takes money out of the shared balance held in TuiSHInfo. initWidget shows
 * the balance, and eventOnClick wires the clicks plus a text watcher that previews the fee and net
 * amount as the user types. Pressing the button runs checkWidget, which validates the input and
 * fills amount and settleAmount. Only when it passes does sendHttpRequest(206) post those values
 * with an MD5 hash, and a success reply closes the screen. Because amount and settleAmount carry
 * state from validation into the request, checkWidget must run first.
 */
package com.albeza.box.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.TuiSHInfo;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.MathUtil;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiTiXianActivity extends ABBaseActivity implements View.OnClickListener {
	TextView tvTXMoney, tvTXAll, tvTXFee;
	ClearEditText etTXMoney;
	Button btnTX;

	/**
	 * Filled by checkWidget and read by sendHttpRequest; settleAmount is the typed amount minus
	 * the cash fee, kept as text.
	 */
	String amount, settleAmount;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tui_tixian;
	}

	@Override
	protected void initWidget() {
		tvTXMoney = getViewById(R.id.tv_can_tx_money);
		tvTXAll = getViewById(R.id.tv_tx_all);
		tvTXFee = getViewById(R.id.tv_tx_fee);
		etTXMoney = getViewById(R.id.et_tx_money);
		btnTX = getViewById(R.id.btn_tixian);

		tvTXMoney.setText(TuiSHInfo.getInstance().getShareBalance());
	}

	@Override
	protected void eventOnClick() {
		tvTXAll.setOnClickListener(this);
		btnTX.setOnClickListener(this);

		etTXMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that does not parse leaves mAmount at 0, so the preview keeps its previous
				// text; with fee 2, input 10 shows the result of subtracting 2 from 10, while
				// input 1 gives a negative difference that is clamped to 0.
				if (!TextUtils.isEmpty(s)) {
					double mAmount = 0;
					try {
						mAmount = Double.parseDouble(s + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					double dzJE = MathUtil.subtract(mAmount, TuiSHInfo.getInstance().getCashFee());
					if (dzJE < 0) {
						dzJE = 0;
					}
					if (mAmount > 0) {
						tvTXFee.setText("提现手续费为" + TuiSHInfo.getInstance().getCashFee() + "元，届时到账金额为" + dzJE + "元");
					}
				} else
					tvTXFee.setText("提现手续费为" + TuiSHInfo.getInstance().getCashFee() + "元，届时到账金额为0元");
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
		case R.id.tv_tx_all:
			// Copies the whole balance into the field, which also fires the text watcher and
			// refreshes the fee preview.
			etTXMoney.setText(TuiSHInfo.getInstance().getShareBalance());
			break;
		case R.id.btn_tixian:
			if (checkWidget()) {
				sendHttpRequest(206);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order: non-empty, positive, balance positive, not above the balance, above the
	 * fee, at least the minimum; the first failure shows its toast and returns false. Example:
	 * balance 50, fee 2, minimum 10, input 8 passes up to the fee check (8 - 2 = 6 > 0) but fails
	 * the minimum.
	 */
	private boolean checkWidget() {
		boolean result = false;

		amount = etTXMoney.getText().toString();

		if (TextUtils.isEmpty(amount)) {
			showToast("请输入提现金额");
			return false;
		}

		double mAmount = 0;
		try {
			// A parse failure leaves mAmount at 0, which ends in the "greater than 0" toast.
			mAmount = Double.parseDouble(amount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mAmount > 0) {
			double canAmount = 0;
			try {
				canAmount = Double.parseDouble(TuiSHInfo.getInstance().getShareBalance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (canAmount > 0) {
				if (mAmount > canAmount) {
					showToast("可提现金额不足");
				} else {
					double dzJE = MathUtil.subtract(mAmount, TuiSHInfo.getInstance().getCashFee());
					if (dzJE <= 0) {
						showToast("提现金额必须大于提现手续费");
					} else {
						if(mAmount<TuiSHInfo.getInstance().getMinMoney()){
							showToast("最低提现金额为"+TuiSHInfo.getInstance().getMinMoney()+"元");
						}else{
							// Stored as the double's string form, which is what gets sent and
							// hashed.
							settleAmount = dzJE + "";
							result = true;
						}
					}
				}
			} else {
				showToast("可提现金额为0");
			}
		} else {
			showToast("提现金额请大于0");
		}
		return result;
	}

	@Override
	protected void sendHttpRequest(int httpId) {
		showProgressDialog();

		Task task = null;
		switch (httpId) {
		case 206:
			task = ApiUtil.getTask(ApiUtil.TUI_TX_URL, httpId);

			String merchantNoTX = UserData.getInstance().getMerchantNo();
			task.addParam("merchantNo", merchantNoTX);
			task.addParam("amount", amount);
			task.addParam("settleAmount", settleAmount);

			// The hash input joins merchant number, amount and settle amount in this order with a
			// fixed suffix; the same values go out as params, so changing either side changes the
			// hmac.
			String sta = merchantNoTX + amount + settleAmount + "HMAC_KEY_PLACEHOLDER";
			String hmac = Md5.md5Str(sta);
			task.addParam("hmac", hmac);

			break;
		default:
			break;
		}

		// The callback branches on the flag it gets back; only 206 is handled, and the progress
		// dialog shown above is dismissed on both the 206 path and the exception path.
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String result, int flg) {
				switch (flg) {
				case 206:
					System.out.println("提现>>" + result);
					dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject != null) {
							String success = jsonObject.get("success") + "";
							// success is compared as text, so a boolean true and the string "true"
							// both count; the server msg is shown either way, and only success
							// closes the screen.
							if ("true".equals(success)) {
								showToast(jsonObject.getString("msg"));
								finish();
							} else {
								showToast(jsonObject.getString("msg"));
							}
						}
					} catch (JSONException e) {
						showToast("解析异常");
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onException(int flg) {
				showToast("网络异常");
				System.out.println("提现>>网络异常");
				dismissProgressDialog();
			}
		});

	}
}
