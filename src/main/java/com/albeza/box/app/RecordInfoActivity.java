/*
 * Shows the details of one payment record, passed as a Serializable PayRecord under the bundle key
 * "list". initWidget reads the record and eventOnClick fills the labelled rows from it. The payWay
 * value decides whether the shared tv_terminal_no row shows a terminal number or an order number,
 * and what the pay-type row reads. Rows whose value is empty are hidden.
 */
package com.albeza.box.app;

import android.text.TextUtils;
import android.view.View;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.bean.PayRecord;

public class RecordInfoActivity extends ABBaseActivity {
	PayRecord payRecord;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recordinfo;
	}

	@Override
	protected void initWidget() {
		// The bundle must hold a PayRecord under "list", because eventOnClick dereferences it
		// without a null check.
		payRecord = (PayRecord) bundle.getSerializable("list");
	}

	@Override
	protected void eventOnClick() {
		setText(R.id.tv_merchantName, String.format(getString(R.string.record_merchantName), payRecord.getMerchantName()));
		setText(R.id.tv_merchantNo, String.format(getString(R.string.record_merchantNo), payRecord.getMerchantNo()));
		String payWay = payRecord.getPayWay();
		// For "posPay" the row shows the terminal number, and the pay type is the app name
		// followed by the device suffix.
		if ("posPay".equals(payWay)) {
			String data = payRecord.getTerminal_no();
			if(TextUtils.isEmpty(data)){
				getViewById(R.id.tv_terminal_no).setVisibility(View.GONE);
			}else{
				setText(R.id.tv_terminal_no, String.format(getString(R.string.record_terminal_no), data));
			}
			setText(R.id.tv_paytype, String.format(getString(R.string.record_paytype_no), getString(R.string.app_name)) + "设备");
		} else if ("fastPay".equals(payWay)) {
			// For "fastPay" the same tv_terminal_no view shows the order number instead, using the
			// record_order_no format.
			String data = payRecord.getOrder_no();
			if(TextUtils.isEmpty(data)){
				getViewById(R.id.tv_terminal_no).setVisibility(View.GONE);
			}else{
				setText(R.id.tv_terminal_no, String.format(getString(R.string.record_order_no), data));
			}
			setText(R.id.tv_paytype, String.format(getString(R.string.record_paytype_no), "订单快付"));
		} else {
			// Any other payWay fills only the terminal row, leaving tv_paytype as the layout
			// defines it.
			String data = payRecord.getTerminal_no();
			if(TextUtils.isEmpty(data)){
				getViewById(R.id.tv_terminal_no).setVisibility(View.GONE);
			}else{
				setText(R.id.tv_terminal_no, String.format(getString(R.string.record_terminal_no), data));
			}
		}
		setText(R.id.tv_accountNo, String.format(getString(R.string.record_accountNo), payRecord.getAccountNo()));
		setText(R.id.tv_create_time, String.format(getString(R.string.record_create_time), payRecord.getCreate_time()));
		setText(R.id.tv_status, String.format(getString(R.string.record_status), payRecord.getStatus()));
		// The amount is appended to "" so that it is passed as a string argument to the format.
		setText(R.id.tv_amount, String.format(getString(R.string.record_amount), payRecord.getAmount() + ""));

		setText(R.id.tv_title_amount, String.format(getString(R.string.record_title_amount), payRecord.getAmount() + ""));
		String data = payRecord.getAcq_reference_no();
		if(TextUtils.isEmpty(data)){
			getViewById(R.id.tv_acq_reference_no).setVisibility(View.GONE);
		}else{
			setText(R.id.tv_acq_reference_no, String.format(getString(R.string.record_acq_reference_no), payRecord.getAcq_reference_no()));
		}
		data = payRecord.getAcq_auth_no();
		// The auth number is also hidden when the server sends the literal text "null" in any
		// letter case.
		if(TextUtils.isEmpty(data) || "NULL".equals(data.toUpperCase())){
			getViewById(R.id.tv_acq_auth_no).setVisibility(View.GONE);
		}else{
			setText(R.id.tv_acq_auth_no, String.format(getString(R.string.record_acq_auth_no), data));
		}

	}
}
