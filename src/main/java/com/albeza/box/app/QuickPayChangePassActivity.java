package com.albeza.box.app;

/**
 * 重置快捷支付密码：短信验证通过后（QuickChangePassMsgActivity）设置新密码，
 * 流程和首次设置密码完全相同（两次输入一致 → 211 设置密码 → 回到首页）
 */
public class QuickPayChangePassActivity extends QuickPaySetPassActivity {
}
