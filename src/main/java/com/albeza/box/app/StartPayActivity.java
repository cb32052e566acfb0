/*
 * Payment start screen: it shows the amount passed in, lets the user pick a payment type on
 * another screen, and forwards the amount and the chosen type to the quick-pay screen.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.util.BaseCons;

public class StartPayActivity extends ABBaseActivity implements View.OnClickListener {

    TextView tv_pay_type, tv_pay_price;
    Button btn_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initWidget() {
        tv_pay_type = getViewById(R.id.tv_pay_type);
        tv_pay_price = getViewById(R.id.tv_pay_price);
        btn_next = getViewById(R.id.btn_next);

    }

    @Override
    protected void eventOnClick() {
        btn_next.setOnClickListener(this);
        tv_pay_type.setOnClickListener(this);
        // 接收金额
        tv_pay_price.setText(bundle.getString("text"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // 支付产品
                bundle.putString("productName", tv_pay_type.getText().toString());
                goActivity(QuickPaySDKActivity.class, bundle);
                break;

            case R.id.tv_pay_type:
                goActivity(SelectTypeActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the selection screen's RESULTCODE_100 reply updates the type and enables Next; any
        // other result code leaves both untouched.
        if (resultCode == BaseCons.RESULTCODE_100) {
            String sType = data.getStringExtra("text");
            tv_pay_type.setText(sType);
            btn_next.setEnabled(true);
            btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        }
    }
}
