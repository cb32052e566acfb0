package com.albeza.box.alipay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.box.app.R;
import com.albeza.box.util.UserData;

/**
 * T+0 提现未开通时的提示：本次刷卡按 T+1 结算。确定后回调 onConfirm 并关闭，取消只关闭。
 */
public class T0Dialog extends Dialog {

	private final View.OnClickListener onConfirm;

	public T0Dialog(Context context, View.OnClickListener onConfirm) {
		super(context, R.style.dialog_custom_style);
		this.onConfirm = onConfirm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(ctx);
		title.setText("温馨提示");
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		// 登录时保存的“关闭提示”，没有时用默认说明
		String note = UserData.getInstance().getCjkCloseSwitchNote();
		TextView msg = new TextView(ctx);
		msg.setText(TextUtils.isEmpty(note) ? "T+0提现暂未开通，本次刷卡将于T+1日结算到账" : note);
		msg.setPadding(0, pad, 0, pad);
		root.addView(msg);

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(ctx);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button confirm = new Button(ctx);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirm != null) {
					onConfirm.onClick(v);
				}
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		setContentView(root);
	}
}
