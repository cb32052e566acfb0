package com.albeza.box.app;

/**
 * 订单快付失败（QuickPayActivity）：显示 "msg" 失败原因，完成或返回回到首页
 */
public class QuickPayFailActivity extends QuickPayResultActivity {

    @Override
    protected boolean isSuccess() {
        return false;
    }
}
