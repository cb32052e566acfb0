/*
 * Shows the review opinions passed from the merchant review screen and, on next, opens the edit
 * screen of the first failed section, then closes itself.
 */
package com.albeza.box.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;

public class AccErrActivity extends ABBaseActivity {

	TextView tv_errmsg;

	boolean item1 = false;
	boolean item2 = false;
	boolean item3 = false;
	String examination_opinions = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_acc_err;
	}

	@Override
	protected void initWidget() {
		item1=bundle.getBoolean("item1");
		item2=bundle.getBoolean("item2");
		item3=bundle.getBoolean("item3");
		// The flags default to false when absent from the bundle.
		examination_opinions=bundle.getString("examination_opinions");
		
		tv_errmsg=getViewById(R.id.tv_err);
		tv_errmsg.setText(examination_opinions);
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Priority is basic info, then settlement, then photos; the received
						// bundle, including its account, is passed on unchanged.
						Class<? extends Activity> class1 = null;
						if (item1) {
							class1 = AccBasicActivity.class;
						} else if (item2) {
							class1 = AccSettleActivity.class;
						} else if (item3) {
							class1 = AccPhotoActivity.class;
						}
						goActivity(class1,bundle);
						finish();
					}
				});
	}
}
