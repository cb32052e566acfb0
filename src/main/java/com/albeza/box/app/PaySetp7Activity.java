package com.albeza.box.app;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.div.android.view.TitleBar;

/**
 * 支付第 7 步：交易（106）和签名上传（107）都已在 PaySetp3/4 完成。
 * 显示签购单；可填持卡人手机号发送电子签购单（108，沿用 PaySetp5 的请求和重试），
 * 然后以成功状态进入 PaySetp6。跳过、返回键同样直接进入 PaySetp6。
 */
public class PaySetp7Activity extends PaySetp5Activity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paysetp7;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setText(R.id.tv_receipt, "商户名称：" + text("acqMerchantName")
                + "\n商户编号：" + text("posMid")
                + "\n终端编号：" + text("terminalNo")
                + "\n卡号：" + text("cardNo")
                + "\n发卡行：" + text("bankName")
                + "\n交易类型：" + text("transType")
                + "\n批次号：" + text("batchno")
                + "\n参考号：" + text("referenceno")
                + "\n授权码：" + text("authorizationcode")
                + "\n交易时间：" + text("transTime")
                + "\n订单号：" + text("orderId")
                + "\n金额：" + text("money") + "元");
        String signPicPath = bundle.getString("signPicPath");
        if (!TextUtils.isEmpty(signPicPath)) {
            ((ImageView) getViewById(R.id.iv_sign)).setImageBitmap(BitmapFactory.decodeFile(signPicPath));
        }
    }

    private String text(String key) {
        String value = bundle.getString(key);
        return value == null ? "" : value;
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setShowRight(View.INVISIBLE);
        titleBar.setLeftOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftClick(View view) {
                finishPay();
            }
        });
        getViewById(R.id.tv_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: // 发送电子签购单
                showProgressDialog();
                bundle.putString("success", "yes");
                sendHttpRequest(108);
                break;
            case R.id.tv_skip:
                finishPay();
                break;
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        // 签名已在 PaySetp3/4 上传过，PaySetp5 的链在手机号上传后要传签名，这里直接结束
        if (taskId == 107) {
            dismissProgressDialog();
            goActivity(PaySetp6Activity.class, bundle);
            return;
        }
        super.sendHttpRequest(taskId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 交易已成功，进入结果页
     */
    private void finishPay() {
        bundle.putString("success", "yes");
        goActivity(PaySetp6Activity.class, bundle);
    }
}
