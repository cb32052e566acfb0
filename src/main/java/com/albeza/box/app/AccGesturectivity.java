/*
 * Shows one gesture picture chosen by the "tag" index and, on next, returns that gesture's name as
 * the result.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.util.BaseCons;

/** 
 * 绘制手势
 *
 */
public class AccGesturectivity extends ABBaseActivity {

	ImageView iv_gesture;
	
	String gesture;
	/**
	 * Paired with ids by index: one position gives both the name returned and the picture shown,
	 * so both arrays must keep the same order and length.
	 */
	String[] arrs = { "gesture_0", "gesture_1", "gesture_2", "gesture_3",
			"gesture_4", "gesture_5", "gesture_6", "gesture_8" };

	int[] ids = { R.drawable.icon_auth_shoushi0, R.drawable.icon_auth_shoushi1,
			R.drawable.icon_auth_shoushi2, R.drawable.icon_auth_shoushi3,
			R.drawable.icon_auth_shoushi4, R.drawable.icon_auth_shoushi5,
			R.drawable.icon_auth_shoushi6, R.drawable.icon_auth_shoushi7 };
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_acc_gesture;
	}

	@Override
	protected void initWidget() {
		iv_gesture=getViewById(R.id.iv_gesture);
		// tag must be 0 to 7; any other value throws when the arrays are indexed.
		int random = bundle.getInt("tag");
		gesture = arrs[random];
		iv_gesture.setImageResource(ids[random]);
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("text", gesture);
				// The caller gets the name under "text" with RESULTCODE_100.
				setResult(BaseCons.RESULTCODE_100, intent);
				finish();
			}
		});
	}
}
