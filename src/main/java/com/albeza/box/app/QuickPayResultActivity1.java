package com.albeza.box.app;

/**
 * 快捷支付失败（QuickPaySetpActivity）：显示 "msg" 失败原因、"money" 金额和 "mOrderId" 订单号
 */
public class QuickPayResultActivity1 extends QuickPayResultActivity {

    @Override
    protected boolean isSuccess() {
        return false;
    }
}
