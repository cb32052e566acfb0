package com.albeza.box.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.div.android.ui.ABBaseActivity;
import com.div.android.view.TitleBar;

/**
 * 快捷支付结果。extras：
 * "text" 银联控件的支付结果文字（QuickPaySDKActivity），或
 * "money"（已格式化的金额）、"mOrderId" 订单号、失败时 "msg" 失败原因（QuickPaySetpActivity）。
 * 完成和返回键都回到首页。
 */
public class QuickPayResultActivity extends ABBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_result;
    }

    /**
     * 本页是否显示成功：没有 "text" 时是成功页，有则看银联返回的文字
     */
    protected boolean isSuccess() {
        String text = bundle.getString("text");
        return text == null || text.startsWith("支付成功");
    }

    @Override
    protected void initWidget() {
        ((TitleBar) getViewById(R.id.titleBar)).setShowLeft(View.GONE);
        boolean success = isSuccess();
        ((ImageView) getViewById(R.id.iv_status)).setImageResource(success ? R.drawable.dealsuccess : R.drawable.dealfailed);
        String text = bundle.getString("text");
        setText(R.id.tv_status, !TextUtils.isEmpty(text) ? text : (success ? "支付成功" : "支付失败"));
        showRow(R.id.tv_msg, "失败原因：", bundle.getString("msg"));
        // money 已经是带“元”的格式化文字，直接显示
        showRow(R.id.tv_money, "支付金额：", bundle.getString("money"));
        showRow(R.id.tv_order_id, "订单号：", bundle.getString("mOrderId"));
    }

    private void showRow(int id, String label, String value) {
        if (TextUtils.isEmpty(value)) {
            getViewById(id).setVisibility(View.GONE);
        } else {
            setText(id, label + value);
        }
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                intentMain();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intentMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void intentMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
