/*
 * Holds app-wide constants: numeric result codes, type and version numbers, broadcast action
 * strings and key strings. Of these, ReceiverListener uses BROADCAST_DEVICE_BLUE, filtering for it
 * and reading a boolean state extra from it.
 */
package com.albeza.box.util;

public class BaseCons {
	/**
	 * Consecutive values 100 to 103; because they are distinct, they can be told apart in a switch
	 * or an equality check.
	 */
	public static final int RESULTCODE_100 = 100;
	public static final int RESULTCODE_101 = 101;
	public static final int RESULTCODE_102 = 102;
	public static final int RESULTCODE_103 = 103;
	public static final int POSTYPE_DF=12;
	public static final int POSTYPE_YLSTSFB_I=13;
	public static final int CJK_VERSION = 81;
	public static final int SHENGQIANBAO_VERSION = 200;//盛钱包采购版本
	public static final int SHENGQIANBAO_SHB_VERSION = 128;//盛钱包
	/** 广播注册账户到别的activity **/
	public static final String BROADCAST_INTENT_USRR = "com.albeza.box.fragment.UserFragmnet";
	/**
	 * IntentFilter matches action strings exactly, so sender and receiver must both use these
	 * constants unchanged.
	 */
	public static final String BROADCAST_INTENT_CARD = "com.albeza.box.fragment.cardfragmnet";
	/** 广播 切换底部时改变消息点显隐 **/
	public static final String BROADCAST_NOTICE_POINT = "com.albeza.box.notice.point";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TEXT = "text";
	public static final String KEY_LIST = "list";
	/** 广播 退出app **/
	public static final String BROADCAST_EXIT_APP = "com.cn.albeza.exit_app";
	/**
	 * Differs from BROADCAST_EXIT_APP only by its suffix, so a filter must name the exact action
	 * it wants.
	 */
	public static final String BROADCAST_EXIT_START = "com.cn.albeza.exit";
	/** 广播 刷新交易记录 **/
	public static final String BROADCAST_INTENT_RECORD = "com.cn.albeza.record";
	/** 广播 蓝牙连接状态广播 **/
	public static final String BROADCAST_DEVICE_BLUE = "com.cn.albeza.device.blue";

	public static final String KEY_IS_USE = "isUse";

	public static final String KEY_IS_SHOW_JR="is_show_jr";
	/** 广播 银行列表更新 **/
	public static final String BROADCAST_BANK_LIST_REFRESHVIEW = "com.albeza.bky.app.refresh";
	/** 广播 银行列表单个刷新 **/
	public static final String BROADCAST_BANK_LIST_REFRESHVIEWITEM = "com.albeza.bky.app.refresh.item";

	/** 蓝牙名称 **/
	public static final String KEY_DEVICE_BLUENAME = "_bluename";
	/** ksn **/
	public static final String KEY_DEVICE_KSN = "_ksn";
	/** 是否签到 **/
	public static final String KEY_DEVICE_IS_SIGN = "is_sign";
	/** 上次刷卡方式 **/
	public static final String KEY_LAST_PAYTYPE = "last_paytype";
	/** 工作密钥 **/
	public static final String KEY_DEVICE_WORKKEY = "workKey";
	public static final String KEY_TAG = "tag";
	public static final String USERINFO_PIC = "userinfos";
	public static final String TUI_TX_HMAC = "YOUR_HMAC_KEY";
}
