/* Stand-in for the app's backend: start-up data, log-in, wallet log-in, registration, passwords and the
 * change of phone number. */

import java.math.BigDecimal;
import java.util.Map;

public class AccountApi extends Backend {

    static void register() {
        ROUTES.put("mer/pub/merPubData.do", AccountApi::merPubData);
        ROUTES.put("mer/user/merLoginMbs.do", AccountApi::login);
        ROUTES.put("mer/user/appMapping.do", AccountApi::appMapping);
        ROUTES.put("bag/login.do", AccountApi::walletLogin);
        ROUTES.put("auto/checkMobile", AccountApi::checkMobile);
        ROUTES.put("mer/pub/sendSms.do", AccountApi::sendSms);
        ROUTES.put("auto/simpleMer", AccountApi::simpleMer);
        ROUTES.put("mer/pub/sendPwdValidate.do", AccountApi::sendPwdValidate);
        ROUTES.put("mer/pub/fastPlusForgetPwd.do", AccountApi::forgetPwd);
        ROUTES.put("mer/user/merUpdateLoginPwd.do", AccountApi::updatePwd);
        ROUTES.put("mer/pub/fastPlusUpdatePwd.do", AccountApi::resetPwd);
        ROUTES.put("auto/updateMob", AccountApi::updateMob);
        API_SUFFIX.put("auto/checkMobile", "CHECKMOBILE");
        API_SUFFIX.put("auto/simpleMer", "SIMPLEMER");
        API_SUFFIX.put("auto/updateMob", "UPDATEMOB");
    }

    /** Update check (from the version the app reports) and the RSA key for passwords. */
    static Resp merPubData(Req r) {
        String v = r.s("mbsc_clientVersion"), latest = cfg("appVersion", "1.24");
        String flag = v.isEmpty() ? "0" : compare(v, cfg("minVersion", "1.0")) < 0 ? "2" : compare(v, latest) < 0 ? "1" : "0";
        return Resp.dgh(true, "", obj("downFlag", flag,
                "downloadUrl", base() + "download/app-" + latest + ".apk",
                "verDesc", "0".equals(flag) ? "" : "新版本" + latest + "：" + cfg("verDesc", "优化收款流程，修复已知问题。"),
                "loginPubkey", pubKey()));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Log-in with the RSA-encrypted password; the merchant's profile, reader, fees and limits. */
    static Resp login(Req r) {
        Store.Merchant m = Store.byPhone(r.s("loginMobile"));
        if (m == null) {
            return Resp.dgh(false, "该手机号尚未注册");
        }
        if (!m.checkPassword(r.rsa("loginPwd"))) {
            return Resp.dgh(false, "登录密码错误");
        }
        m.refresh();
        boolean quick = m.approved() && "1".equals(m.cfg("fastPayOpen", "1"));
        BigDecimal superMin = num("superMin", "10");
        return Resp.dgh(true, "", obj("merchantNo", m.no, "posName", m.name(), "improve", "" + m.improve,
                "openStatus", m.openStatus, "fastOwnLimit", cfg("fastOwnLimit", "20000"),
                "fastFeeRate", cfg("fastFeeRate", "0.55"), "fastAmount", cfg("fastAmount", "10"),
                "fastPayStatus", "" + quick, "fastpaySwitch", m.cfg("fastpaySwitch", "1"),
                "fastTimeStatus", "" + PayApi.inQuickPayHours(), "fastBankDesc", cfg("fastBankDesc", "支持招商、中信、建设银行信用卡"),
                "transMode", cfg("transMode", "1"), "appNo", m.appType,
                "terminal", entries("terminal_Status", "" + !m.terminalNo.isEmpty(), "terminal_no", m.terminalNo, "model", MerchantApi.modelOf(m.terminalNo)),
                "posMerchantFee", obj("feeType", cfg("feeType", "1"), "feeRate", cfg("feeRate", "0.6"),
                        "ladderFee", cfg("ladderFee", "0"), "feeCapAmount", cfg("feeCapAmount", "0"),
                        "feeMaxAmount", cfg("feeMaxAmount", "0")),
                "superMinAmount", entries("tips", "刷卡金额不能低于" + fmt(superMin) + "元", "superMin", fmt(superMin))));
    }

    /** The app type and the agent (company, hotline, QR code) a phone belongs to. */
    static Resp appMapping(Req r) {
        Store.Merchant m = Store.byPhone(r.s("loginMobile"));
        if (m == null) {
            return Resp.dgh(false, "该手机号尚未注册");
        }
        String company = cfg("company", "示例商户服务有限公司");
        return Resp.dgh(true, "", obj("appNo", m.appType.isEmpty() ? r.s("appNoNew") : m.appType,
                "companyName", company, "commpanyName", company, "agentLinkTel", cfg("hotline", "4000000000"),
                "qrcode", base() + "files/qrcode.png"));
    }

    /** The wallet: balance, settlement card, withdrawal parameters (one line, no spaces that matter). */
    static Resp walletLogin(Req r) {
        Store.Merchant m = Store.byPhone(r.s("mobileNo"));
        if (m == null || !m.checkPassword(r.rsa("loginPwd"))) {
            return Resp.dgn(false, m == null ? "钱包账户不存在" : "钱包密码校验失败", null);
        }
        boolean ok = m.approved();
        Map<String, Object> f = obj("isAuth", "" + ok, "balance", fmt(Store.balance(m)), "status", m.cfg("walletStatus", ok ? "1" : "0"));
        if (!m.settleId().isEmpty()) {
            f.put("list", obj("id", m.settleId(), "isDefault", "1", "bankName", m.p("bank_name"),
                    "accountNo", mask(m.p("account_no"))));
        }
        String sw = ok && !m.settleId().isEmpty() ? m.cfg("cjkExtractionSwitch", "1") : "0";
        f.put("paramsMap", entries("extractionRate", cfg("extractionRate", "0.1"), "fixedFee", cfg("fixedFee", "2"),
                "extractionMinFee", cfg("extractionMinFee", "1"), "kjFixedFee", cfg("kjFixedFee", "1"),
                "cjkCloseSwitchNote", ok ? cfg("closeNote", "实时结算暂停，交易将于次日结算") : "商户审核通过后方可实时结算",
                "cjkExtractionSwitch", sw));
        return Resp.dgn(true, "", f);
    }

    /** Succeeds when the number is free (not registered). */
    static Resp checkMobile(Req r) {
        String mobile = r.s("mobile");
        if (!isPhone(mobile)) {
            return Resp.hb(false, "请输入正确的手机号", null);
        }
        return Store.byPhone(mobile) != null ? Resp.hb(false, "该手机号已注册", null) : Resp.hb(true, "", null);
    }

    /** Sends the text the app composed to the phone: the outbox. A "%s" in it is a 4-digit code made here and
     *  kept by the number for ten minutes (the change of phone number, updateMob, checks it). */
    static Resp sendSms(Req r) {
        if (!isPhone(r.s("mobile")) || r.s("context").isEmpty()) {
            return Resp.dgh(false, "手机号或短信内容有误");
        }
        String text = r.s("context");
        if (text.contains("%s")) {
            String code = Store.digits(4);
            Store.CODES.put("mob:" + r.s("mobile"), new String[]{code, "" + (System.currentTimeMillis() + 600000)});
            text = text.replace("%s", code);
        }
        Store.sms(r.s("mobile"), text);
        return Resp.dgh(true, "");
    }

    /** Creates the account (status 10, to be completed); the password may come RSA-encrypted or plain. */
    static Resp simpleMer(Req r) {
        String mobile = r.s("mobile");
        String pwd = r.s("password").isEmpty() ? r.s("loginPwd") : r.s("password");
        String plain = rsaDecrypt(pwd) != null ? rsaDecrypt(pwd) : pwd;
        if (!isPhone(mobile)) {
            return Resp.hb(false, "请输入正确的手机号", null);
        }
        if (Store.byPhone(mobile) != null) {
            return Resp.hb(false, "该手机号已注册", null);
        }
        if (!plain.matches("[A-Za-z0-9]{4,20}")) {
            return Resp.hb(false, "密码须为4-20位字母或数字", null);
        }
        Store.Merchant m = Store.newMerchant(mobile, plain, r.s("app_no"));
        return Resp.hb(true, "注册成功", obj("merchant_no", m.no));
    }

    /** A 6-digit code for the forgotten password, kept by (mobile, orderNo), sent to the phone. */
    static Resp sendPwdValidate(Req r) {
        if (Store.byPhone(r.s("mobile")) == null) {
            return Resp.dgh(false, "该手机号尚未注册");
        }
        Store.newCode("pwd:" + r.s("mobile") + ":" + r.s("orderNo"), r.s("mobile"), "找回登录密码");
        return Resp.dgh(true, "");
    }

    /** Checks that code; a right one allows one password reset (resetPwd) for ten minutes. */
    static Resp forgetPwd(Req r) {
        if (!Store.useCode("pwd:" + r.s("mobile") + ":" + r.s("orderNo"), r.s("verifyCode"))) {
            return Resp.dgh(false, "验证码错误或已过期");
        }
        Store.grant("reset:" + r.s("mobile"));
        return Resp.dgh(true, "");
    }

    /** Change the password with the old one (both RSA-encrypted). */
    static Resp updatePwd(Req r) {
        Store.Merchant m = Store.byPhone(r.s("loginMobile"));
        if (m == null) {
            return Resp.dgh(false, "用户不存在");
        }
        if (!m.checkPassword(r.rsa("loginPwd"))) {
            return Resp.dgh(false, "原密码错误");
        }
        String pwd = r.rsa("newLoginPwd");
        if (pwd == null || !pwd.matches("[A-Za-z0-9]{4,20}")) {
            return Resp.dgh(false, "新密码须为4-20位字母或数字");
        }
        m.setPassword(pwd);
        return Resp.dgh(true, "");
    }

    /** The new password after forgetPwd. */
    static Resp resetPwd(Req r) {
        Store.Merchant m = Store.byPhone(r.s("mobile"));
        String pwd = r.rsa("newPwd");
        if (m == null || pwd == null || !pwd.matches("[A-Za-z0-9]{4,20}")) {
            return Resp.dgh(false, m == null ? "该手机号尚未注册" : "新密码须为4-20位字母或数字");
        }
        if (!Store.useGrant("reset:" + m.phone)) {
            return Resp.dgh(false, "请先完成短信验证");
        }
        m.setPassword(pwd);
        return Resp.dgh(true, "");
    }

    /** Moves the account to a new, free phone number, with the code sendSms sent to it. */
    static Resp updateMob(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        String mobile = r.s("mobile");
        if (m == null || !m.phone.equals(r.s("old_mobile"))) {
            return Resp.hb(false, "原手机号与商户不符", null);
        }
        if (!isPhone(mobile) || Store.byPhone(mobile) != null) {
            return Resp.hb(false, isPhone(mobile) ? "该手机号已注册" : "请输入正确的手机号", null);
        }
        if (!Store.useCode("mob:" + mobile, r.s("verifyCode"))) {
            return Resp.hb(false, "验证码错误", null);
        }
        m.phone = mobile;
        return Resp.hb(true, "修改手机号成功", null);
    }
}
