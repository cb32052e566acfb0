/*
 * Holds the app's HTTP endpoint table and the factory that builds request tasks. Integer tags
 * identify each request. URL strings are built once, at class load, by joining one of three base
 * hosts from ConfigPorperties with a path. getTask turns a URL and tag into a Task: it may first
 * swap the base host for one stored in preferences, then attaches the appType pair and a fixed set
 * of device, version, user and location parameters. Preferences, ConfigPorperties and the UserData
 * singleton are read again on every getTask call, so changes there apply to the next task built.
 */
package com.albeza.box.api;

import android.text.TextUtils;

import com.div.android.api.Task;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.UserData;

public class ApiUtil {
	// =========测试系统key=============

    public static final String TEST_KEY = "change_key";
	/**
	 * http协议类型编号常量
	 */
	public static final int siss_tag = 0;
	/**
	 * getTask checks tags 2, 3, 5, 6, 7, 10, 12, 13 and 17 by these names, and callers pass them as
	 * literals, so renumbering any of these changes which appType value that request sends.
	 */
	public static final int login_tag = 1;
	public static final int register_setp1_tag = 2;
	public static final int register_setp2_tag = 3;
	public static final int register_setp3_tag = 4;
	public static final int note_message_tag = 5;
	public static final int get_bankcard_tag = 6;
	public static final int bind_device_tag = 7;
	public static final int get_bankcardInfn_tag = 9;
	public static final int auto_state_tag = 10;
	public static final int auto_face_tag = 20;
	public static final int get_record_tag = 11;
	public static final int get_accinfo_tag = 12;
	public static final int change_phone_tag = 13;
	public static final int change_pass_tag = 14;
	public static final int forget_pass_tag = 15;
	public static final int forget_pass_msg_tag = 16;
	public static final int updata_acc_info_tag = 17;
	public static final int forget_pass_fastplus_tag = 18;
	public static final int get_notice_tag = 19;
	public static final int get_regAgeScope_tag = 40;

	/**
	 * Every tag from here down is above 17, the largest value in getTask's fixed-appType list.
	 * Under the two per-tag app types, these requests therefore send the user's appType whenever
	 * one is set.
	 */
	public static final int quick_pay_tag = 20;
	public static final int quick_pic_tag = 21;
	public static final int quick_quick_order_tag = 22;
	public static final int quick_message_tag = 23;
	public static final int quick_yeepay_tag = 24;
	public static final int bindInviteCode_tag = 25;
	// ******************************************************************** //
	public static final int billno_tag = 101;
	public static final int wallet_login_tag = 102;
	public static final int swiper_auth_tag = 103;
	public static final int usersmsvalidate_tag = 104;
	public static final int verifyuser_tag = 105;
	public static final int swip_card_tag = 106;
	public static final int signupload_tag = 107;
	public static final int favcardholder_tag = 108;
	public static final int user_advice_tag = 109;
	public static final int login_appinfo_tag = 110;
	public static final int weixin_bind_tag = 111;
	public static final int loanStat_tag1 = 112;
	public static final int loanStat_tag2 = 113;
	// ******************************************************************** //
	public static final int sign_tag = 100; // 签到接口

	// ******************************************************************** //
	public static final int user_face_tag = 200;
	public static final int user_face_config = 201; // 活体检测配置

	// *********************推荐消费商****************//
	public static final int tui_sh_data_tag = 202; // 推荐消费商统计
	public static final int tui_tx_record_tag = 203; // 推荐消费商提现记录
	public static final int tui_fr_record_tag = 204; // 推荐消费商分润记录
	public static final int tui_sh_record_tag = 205; // 推荐消费商查询商返
	public static final int tui_tx_tag = 206; // 推荐消费商提现
	public static final int tui_state_tag = 207; // 推荐消费商认证
	public static final int add_card_tag = 208; // 快捷,添加卡
	public static final int get_msg_tag = 209; // 获取短信
	public static final int check_msg_tag = 210; // 检测短信
	public static final int quick_setpass_tag = 211; // 设置支付密码
	public static final int check_setpass_tag = 212; // 验证支付密码
	public static final int cardbin_tag = 213; // 获取卡列表
	public static final int check_cardbin_tag = 214; // 验证卡
	public static final int get_deleteCard_tag = 215; // 删除卡
	public static final int get_validPwd_tag = 216; // 验证密码
	public static final int get_quickPayOrder_tag = 217; // 快捷支付
	public static final int get_fastPayOrder_tag = 218; // 快捷支付
	public static final int get_validTrans_tag = 219; // 验证交易

	/**
	 * These are read once when the class loads. The URL fields below concatenate them during the
	 * same static initialisation, so they must stay declared above those fields, or the URLs would
	 * begin with "null". Reassigning these later does not change URLs already built.
	 */
	public static String API_HOST_OLD = ConfigPorperties.getInstance().getCoreUrl();
	public static String API_HOST_CLIENT = ConfigPorperties.getInstance().getClientUrl();
	public static String API_HOST_WALLET = ConfigPorperties.getInstance().getWalletUrl();
	
	/**
	 * This is an absolute URL, not built from the configured hosts. getTask's host switch changes
	 * it only if it happens to begin with one of them.
	 */
	public static final String USER_FACE_URL = "https://v1-auth-api.visioncloudapi.com/identity/historical_selfie_verification?";
	/**
	 * These are preference keys under which getTask looks up replacement core, client and wallet
	 * hosts when the environment switch is 1 or 2.
	 */
	public static final String clienturl = "clienturl";
	public static final String coreurl = "coreurl";
	public static final String wallet = "wallet";

	/**
	 * Built from a literal rather than API_HOST_OLD, so changing the configured core host does not
	 * move this endpoint.
	 */
	public static String siss_url = "https://api-core.merchant.example/mer/pub/merPubData.do?";
	public static String login_url = API_HOST_OLD + "mer/user/merLoginMbs.do?";
	public static String register_setp1_url = API_HOST_CLIENT + "auto/checkMobile?"; // 注册第一步检测手机号是否被注册
	/**
	 * Each suffix repeats the last path segment of its URL in upper case, e.g. auto/checkMobile?
	 * gives CHECKMOBILE. getTask does not read any of them.
	 */
	public static String register_setp1_suffix = "CHECKMOBILE";
	public static String register_setp2_url = API_HOST_CLIENT + "auto/simpleMer?"; // 注册第二步提交注册手机号
	public static String register_setp2_suffix = "SIMPLEMER";
	public static String register_setp3_url = API_HOST_OLD + "mer/pub/sendSms.do?"; // 注册第三步发送验证码
	public static String note_message_url = API_HOST_CLIENT + "auto/supplementMerInfo?"; // 注册第四补重资料
	public static String note_message_suffix = "SUPPLEMENTMERINFO";
	public static String get_bankcard_url = API_HOST_CLIENT + "client/getBankAndCnap?"; // 从mapi接口获取银行卡列表
	public static String get_bankcard_suffix = "GETBANKANDCNAP";
	public static String bind_device_url = API_HOST_CLIENT + "auto/bindTerminal?"; // 绑定手刷机开通POS
	public static String bind_device_suffix = "BINDTERMINAL";
	public static String get_bankcardInfo_url = API_HOST_WALLET + "bag/cardBin.do?"; // 获取银行卡信息
	public static String auto_state_url = API_HOST_CLIENT + "auto/realNameAuth?"; // 自动认证
	public static final String auto_state_suffix = "REALNAMEAUTH";
	public static String auto_face_url = API_HOST_CLIENT + "auto/checkNameIdCard?"; // 校验身份证和姓名
	public static final String auto_face_suffix = "CHECKNAMEIDCARD";
	public static String get_record_url = API_HOST_WALLET + "bag/findOrderListNew.do?"; // 获取交易记录

	public static String get_accinfo_url = API_HOST_CLIENT + "auto/accountClient?"; // 获取个人信息
	public static final String get_accinfo_suffix = "ACCOUNTCLIENT";
	public static String change_phone_url = API_HOST_CLIENT + "auto/updateMob?"; // 更换手机号
	public static final String change_phone_suffix = "UPDATEMOB";
	public static String change_pass_url = API_HOST_OLD + "mer/user/merUpdateLoginPwd.do?"; // 修改登陆密码
	public static String forget_pass_url = API_HOST_OLD + "mer/pub/fastPlusForgetPwd.do?"; // 忘记密码
	public static String forget_pass_msg_url = API_HOST_OLD + "mer/pub/sendPwdValidate.do?"; // 发送忘记密码短信验证码
	/**
	 * Same URL and suffix as get_accinfo_url. Only the tag (17 versus 12) tells the two requests
	 * apart, and both are in getTask's fixed-appType list.
	 */
	public static String updata_acc_info_url = API_HOST_CLIENT + "auto/accountClient?";
	public static final String updata_acc_info_suffix = "ACCOUNTCLIENT";
	// 修改个人信息
	public static String forget_pass_fastplus_url = API_HOST_OLD + "mer/pub/fastPlusUpdatePwd.do?"; // 快速忘记密码
	public static String get_notice_url = API_HOST_OLD + "mer/user/clientNotice.do?"; // 获取公告信息
	public static String get_regAgeScope_url = API_HOST_CLIENT + "auto/regAgeScope?";

	public static String quick_pay_url = API_HOST_OLD + "api/quickPay/creatOrderID?"; // 获取快捷预订单ID
	public static String quick_pic_url = API_HOST_CLIENT + "api/validation/ocr/getCradNoByCradPic?"; // 识别银行卡
	public static String quick_quick_order_url = API_HOST_OLD + "api/quickPay/getQuickOrderID?"; // 获取快捷订单ID
	/**
	 * Ends with the query key id=, so a value appended directly to this string becomes the id
	 * parameter.
	 */
	public static String get_noticeinfo_url = API_HOST_OLD + "noticeContent?id="; // 获取公告内容
	public static String quick_message_url = API_HOST_OLD + "api/quickPay/quickPaySmsValidate?"; // 快捷支付发送短信
	public static String quick_yeepay_url = API_HOST_OLD + "api/quickPay/quickPayPayment?"; // 快捷支付
	public static String quick_pay_suffix = "6JCM6JCMaWxvdmV5b3U"; // 快捷支付后缀
	public static String bindInviteCode_url = API_HOST_CLIENT + "auto/bindInviteCode?";
	public static String bindInviteCode_suffix = "BINDINVITECODE";

	public static String SIGN_UP_CODE = API_HOST_OLD + "mer/workKey.do?";
	public static String BILLNO_CODE = API_HOST_OLD + "mer/billNo.do?";
	public static String WALLET_LOGIN_CODE = API_HOST_WALLET + "bag/login.do?";
	public static String SWIPER_AUTH_COOD = API_HOST_OLD + "card/auth.do?";
	public static String USERSMSVALIDATE_COOD = API_HOST_OLD + "interface/userSmsValidate.do?";
	public static String VERIFYUSER_COOD = API_HOST_OLD + "interface/verifyUser.do?";
	public static String SWIP_CARD_URL = API_HOST_OLD + "mer/merGather.do?";
	public static String SIGN_UPLOAD_URL = API_HOST_OLD + "mer/signUpload.do?";

	public static String FAVCARDHOLDER_CODE = API_HOST_OLD + "mer/favCardholder.do?";
	public static String USER_ADVICE_CODE = API_HOST_OLD + "mer/user/merAdvice.do?";
	public static String LOGIN_APPINFO_CODE = API_HOST_OLD + "mer/user/appMapping.do?";
	public static String WEIXIN_BIND_CODE = API_HOST_WALLET + "weixin/checkMerchantIsBind.do?";
	public static String LOANSTAT_CODE = API_HOST_OLD + "mer/user/loanStat.do?";

	// **************************************************************//
	public static final String API_HMAC = "API";

	/**
	 * Unlike most URL fields above, these are final and cannot be reassigned. They keep the host
	 * configured at class load, and only getTask's per-request rewrite can change the host they
	 * reach.
	 */
	public static final String USER_FACE_CONFIG_URL = API_HOST_CLIENT
			+ "auto/getHuoTiConfig?";
	public static final String TUI_SH_DATA_URL = API_HOST_OLD
			+ "superMer/user/superMerData.do?";
	public static final String TUI_TX_RECORD_URL = API_HOST_OLD
			+ "superMer/user/superPushCash.do?"; // 推荐消费商提现记录
	public static final String TUI_FR_RECORD_URL = API_HOST_OLD
			+ "superMer/user/superPushShare.do?"; // 推荐消费商分润记录
	public static final String TUI_SH_RECORD_URL = API_HOST_OLD
			+ "superMer/user/superMersSearch.do?"; // 推荐消费商查询商返
	public static final String TUI_TX_URL = API_HOST_WALLET
			+ "superPush/superCash.do?";
	public static final String TUI_STATE_URL = API_HOST_OLD
			+ "superMer/user/superPushInfo.do?";

	public static final String ADD_CARD_URL = API_HOST_OLD + "fastPay/bindCard?";
	public static final String GET_MSG_URL = API_HOST_OLD + "fastPay/msgSend?";
	public static final String CHECK_MSG_URL = API_HOST_OLD
			+ "fastPay/validCode?";
	public static final String QUICK_SETPASS_URL = API_HOST_OLD
			+ "fastPay/setPayPwd?";
	public static final String CHECK_SETPASS_URL = API_HOST_OLD
			+ "fastPay/checkPayPassowrd?";
	public static final String CARDBIN_URL = API_HOST_OLD + "fastPay/cardList?";
	public static final String CHECK_CARDBIN_URL = API_HOST_OLD
			+ "fastPay/cardBin?";
	public static final String GET_DELECT_URL = API_HOST_OLD
			+ "fastPay/delCard?";
	public static final String GET_VALIDPWD_URL = API_HOST_OLD
			+ "fastPay/validPwd?";
	public static final String GET_QUICKPAYORDER_URL = API_HOST_OLD
			+ "fastPay/quickPayOrder?";
	public static final String GET_FASTPAYORDER_URL = API_HOST_OLD
			+ "fastPay/fastPayOrder?";
	public static final String GET_VALITRANS_URL = API_HOST_OLD
			+ "fastPay/validTrans?";

	/**
	 * 创建网络请求任务
	 * 
	 * @param url
	 *            请求的URL
	 * @param tag
	 *            请求的标志
	 * @return 请求任务
	 */
	public static Task getTask(String url, int tag) {
		// Defaults to a non-POST request. All host switching and parameters come from the
		// three-argument form.
		return getTask(url, tag, false);
	}

	/**
	 * @param url
	 *            请求的url
	 * @param tag
	 *            请求的标志
	 * @param isPost
	 *            是否是POST方式
	 * @return 请求任务
	 */
	public static Task getTask(String url, int tag, boolean isPost) {
		// 切换房问的坏境
		int letterID = ABPreferenceUtils.getIntParam(TEST_KEY, 0);
		// The environment switch is the TEST_KEY integer preference, 0 when unset. Only the values
		// 1 and 2 rewrite the host; any other value sends the URL unchanged.
		switch (letterID) {
		case 1:
		case 2:
			// The three replacement hosts are read on every call, so a new stored value takes
			// effect for the next task built.
			String mCoreurl = ABPreferenceUtils.getStringParam(coreurl);
			String mClienturl = ABPreferenceUtils.getStringParam(clienturl);
			String mWallet = ABPreferenceUtils.getStringParam(wallet);
			// The prefix checks run in the order core, client, wallet and stop at the first match.
			// If one configured host were a prefix of another, URLs on the longer host would be
			// rewritten by the earlier branch. A URL that starts with none of them is left as is.
			if (url.startsWith(ConfigPorperties.getInstance().getCoreUrl())) {
				// Core-host URLs sent with siss_tag (0) keep their configured host even when
				// switching is on.
				if (tag != siss_tag) {
					url = url.replace(ConfigPorperties.getInstance()
							.getCoreUrl(), mCoreurl);
				}
			} else if (url.startsWith(ConfigPorperties.getInstance()
					.getClientUrl())) {
				// String.replace swaps every occurrence of the host text, not only the leading
				// one. Example: with switch 1 and a stored clienturl of H, register_setp1_url
				// becomes H + auto/checkMobile?.
				url = url.replace(ConfigPorperties.getInstance().getClientUrl(),
						mClienturl);
			} else if (url.startsWith(ConfigPorperties.getInstance()
					.getWalletUrl())) {
				url = url.replace(ConfigPorperties.getInstance().getWalletUrl(),
						mWallet);
			}
			break;
		default:
			break;
		}

		// The Task is created after the rewrite so that it receives the final URL.
		Task task = new Task(url, tag, isPost);
		// The appType rule depends on the configured app type. Two values get per-tag handling;
		// any other value always sends the configured number.
		if (BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype()) {
			// These tags always send the configured appType. Every other tag prefers the user's
			// appType.
			if (register_setp1_tag != tag && register_setp2_tag != tag && note_message_tag != tag
					&& get_bankcard_tag != tag && bind_device_tag != tag && auto_state_tag != tag
					&& get_accinfo_tag != tag && change_phone_tag != tag && updata_acc_info_tag != tag) {
				// 优先使用用户的appType,为空时使用配置值
				task.addParam("app_no", TextUtils.isEmpty(UserData.getInstance().getAppType()) ? ConfigPorperties.getInstance().getApptype()+"" : UserData.getInstance().getAppType());
				// TextUtils.isEmpty treats both null and an empty string as missing. Example: a
				// user appType of "" with a configured appType of 3 sends "3"; a user appType of
				// "5" sends "5". In every branch, app_no and appType carry the same value.
				task.addParam("appType", TextUtils.isEmpty(UserData.getInstance().getAppType()) ? ConfigPorperties.getInstance().getApptype()+"" : UserData.getInstance().getAppType());
			} else {
				// 注册及资料类接口固定使用配置的appType
				task.addParam("app_no", ConfigPorperties.getInstance().getApptype() + "");
				// Because tags are compared by value, any constant that equals one of the nine
				// listed numbers also lands here.
				task.addParam("appType", ConfigPorperties.getInstance().getApptype() + "");
			}
		} else if (BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype()) {
			// Same tag list and fallback as the branch above, applied when the configured type
			// matches CJK_VERSION instead.
			if (register_setp1_tag != tag && register_setp2_tag != tag && note_message_tag != tag
					&& get_bankcard_tag != tag && bind_device_tag != tag && auto_state_tag != tag
					&& get_accinfo_tag != tag && change_phone_tag != tag && updata_acc_info_tag != tag) {
				// 优先使用用户的appType,为空时使用配置值
				task.addParam("app_no", TextUtils.isEmpty(UserData.getInstance().getAppType()) ? ConfigPorperties.getInstance().getApptype() + "": UserData.getInstance().getAppType());
				task.addParam("appType", TextUtils.isEmpty(UserData.getInstance().getAppType()) ? ConfigPorperties.getInstance().getApptype() + "": UserData.getInstance().getAppType());
			} else {
				// 注册及资料类接口固定使用配置的appType
				task.addParam("app_no", ConfigPorperties.getInstance().getApptype() + "");
				task.addParam("appType", ConfigPorperties.getInstance().getApptype() + "");
			}
		} else {
			// For any other configured app type, the user's appType is never consulted, whatever
			// the tag.
			task.addParam("app_no", ConfigPorperties.getInstance().getApptype() + "");
			task.addParam("appType", ConfigPorperties.getInstance().getApptype() + "");
		}

		// Every parameter from here on is added to every task, after the appType pair, regardless
		// of tag or URL.
		task.addParam("mbsc_phoneOS", "0");
		task.addParam("mbsc_clientVersion", ConfigPorperties.getInstance()
				.getVersionName());
		// mobileNo carries the device IMEI from ConfigPorperties, not a phone number; the user's
		// phone goes into loginMobile.
		task.addParam("mobileNo", ConfigPorperties.getInstance().getImei());
		task.addParam("pos_type", ConfigPorperties.getInstance().getPostype()
				+ "");
		// pos_type and posType send the same value under two spellings, like app_no and appType
		// above.
		task.addParam("posType", ConfigPorperties.getInstance().getPostype()
				+ "");
		task.addParam("loginMobile", UserData.getInstance().getPhone());
		// The coordinates are turned into text with + "" when the task is built, so the task holds
		// the values UserData returned at that moment.
		task.addParam("longitude", UserData.getInstance().getLongtitude() + "");
		task.addParam("latitude", UserData.getInstance().getLatitude() + "");
		return task;
	}

}
