/*
 * Shows a payment record's fee and amount, read from the PayRecord passed under the bundle key
 * "list".
 */
package com.albeza.box.app;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.bean.PayRecord;

public class RecordOverInfoActivity extends ABBaseActivity {
	
	PayRecord payRecord;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recordoverinfo;
	}

	@Override
	protected void initWidget() {
		payRecord = (PayRecord) bundle.getSerializable("list");
	}

	@Override
	protected void eventOnClick() {
		
		// The fee is turned into a string before formatting; the amount below is passed as
		// returned.
		setText(R.id.tv_tsxf, String.format(getString(R.string.record_sxf), "" + payRecord.getFee()));
		setText(R.id.tv_title_amount, String.format(getString(R.string.record_title_amount), payRecord.getAmount()));

	}

}
