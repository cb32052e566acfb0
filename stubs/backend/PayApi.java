/* Stand-in for the app's backend: card payment with a reader (bill number, card check, the payment, signature,
 * e-receipt, cardholder verification), order quick pay with bound credit cards (fastPay/*) and the older quick
 * pay with OCR and encrypted request (api/*). */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayApi extends Backend {

    static void register() {
        ROUTES.put("mer/billNo.do", PayApi::billNo);
        ROUTES.put("card/auth.do", PayApi::cardAuth);
        ROUTES.put("mer/merGather.do", PayApi::merGather);
        ROUTES.put("mer/signUpload.do", PayApi::signUpload);
        ROUTES.put("mer/favCardholder.do", PayApi::favCardholder);
        ROUTES.put("interface/verifyUser.do", PayApi::verifyUser);
        ROUTES.put("interface/userSmsValidate.do", PayApi::userSmsValidate);
        ROUTES.put("fastPay/checkPayPassowrd", PayApi::checkPayPassword);
        ROUTES.put("fastPay/cardList", PayApi::cardList);
        ROUTES.put("fastPay/cardBin", PayApi::fastCardBin);
        ROUTES.put("fastPay/msgSend", PayApi::msgSend);
        ROUTES.put("fastPay/validCode", PayApi::validCode);
        ROUTES.put("fastPay/setPayPwd", PayApi::setPayPwd);
        ROUTES.put("fastPay/validPwd", PayApi::validPwd);
        ROUTES.put("fastPay/quickPayOrder", PayApi::quickPayOrder);
        ROUTES.put("fastPay/fastPayOrder", PayApi::fastPayOrder);
        ROUTES.put("fastPay/validTrans", PayApi::validTrans);
        ROUTES.put("fastPay/bindCard", PayApi::bindCard);
        ROUTES.put("fastPay/delCard", PayApi::delCard);
        ROUTES.put("api/validation/ocr/getCradNoByCradPic", PayApi::ocr);
        ROUTES.put("api/quickPay/creatOrderID", PayApi::creatOrderId);
        ROUTES.put("api/quickPay/getQuickOrderID", PayApi::quickOrderId);
        ROUTES.put("api/quickPay/quickPaySmsValidate", PayApi::quickPaySms);
        ROUTES.put("api/quickPay/quickPayPayment", PayApi::quickPayPayment);
        MAC_KEYS.put("fastPay/checkPayPassowrd", new String[]{"merchant_no"});
        MAC_KEYS.put("fastPay/msgSend", new String[]{"mobile_no", "msg_type", "app_no", "pos_type"});
        MAC_KEYS.put("fastPay/validCode", new String[]{"mobile_no", "code"});
        MAC_KEYS.put("fastPay/setPayPwd", new String[]{"merchant_no", "pwd"});
        MAC_KEYS.put("fastPay/validPwd", new String[]{"merchant_no", "pwd"});
        MAC_KEYS.put("fastPay/validTrans", new String[]{"merchant_no", "amount"});
        MAC_KEYS.put("fastPay/bindCard", new String[]{"merchant_no", "mobile_no", "bank_name", "account_no", "card_type", "expDate"});
        MAC_KEYS.put("fastPay/delCard", new String[]{"cid"});
    }

    // ------------------------------------------------------------------ card payment with a reader

    /** A numeric bill number; black list on too many payments today, a warning on many bills in 10 minutes. */
    static Resp billNo(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        if (m == null) {
            return Resp.dgh(false, "商户不存在");
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        int today = 0, recent = 0;
        for (Store.Txn t : Store.TXNS.values()) {
            today += t.merchant.equals(m.no) && t.ok && t.time >= c.getTimeInMillis() ? 1 : 0;
        }
        for (Store.Bill b : Store.BILLS.values()) {
            recent += b.merchant.equals(m.no) && b.issuedAt > System.currentTimeMillis() - 600000 ? 1 : 0;
        }
        Store.Bill b = new Store.Bill();
        b.no = Store.seq("bill");
        b.merchant = m.no;
        b.issuedAt = System.currentTimeMillis();
        Store.BILLS.put(b.no, b);
        int limit = Integer.parseInt(cfg("dailyCount", "50"));
        boolean black = m.blacklisted || today >= limit;
        return Resp.dgh(true, "", obj("orderId", b.no, "merchantGoBlackList", "" + black,
                "merchantGoBlackListMsg", black ? "今日交易已达" + limit + "笔上限，商户暂停交易" : "",
                "preMerchantGoBlackListTip", "" + (recent >= Integer.parseInt(cfg("repeatBills", "3")))));
    }

    /** Card check after reading: the card must be readable and the amount valid. */
    static Resp cardAuth(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        String card = r.s("cardNo").isEmpty() ? r.s("maskedPAN") : r.s("cardNo");
        BigDecimal amount = money(r.s("amount"));
        String why = m == null ? "商户不存在" : card.length() < 12 ? "无法识别的卡号"
                : card.matches("\\d+") && !Store.luhn(card) ? "卡号校验失败" : amount == null || amount.signum() <= 0 ? "金额不正确" : null;
        if (why != null) {
            return Resp.flat(false, why);
        }
        return Resp.flat(true, "", "mustValidate", cfg("mustValidate", "false"),
                "cardBin", obj("cardNo", mask(card), "bankName", Store.bankOf(card)));
    }

    /** The card payment; checks bill, signatures, limits; records the transaction (T0 or T1 settlement). */
    static Resp merGather(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        Store.Bill bill = Store.BILLS.get(r.s("billNo"));
        BigDecimal amount = money(r.s("amount"));
        if (m == null || bill == null || !bill.merchant.equals(m.no)) {
            return Resp.dgh(false, "订单号无效");
        }
        if (bill.used) {
            return Resp.dgh(false, "该订单已提交，请勿重复交易");
        }
        if (!m.approved() && !"0".equals(cfg("transMode", "1"))) {
            return Resp.dgh(false, "商户尚未审核通过，暂不能交易");
        }
        String track = r.p.containsKey("trackMsg") ? r.p.get("trackMsg") : "null";
        String hmac = md5(r.s("loginMobile") + r.p.get("amount") + track + (Long.parseLong(bill.no) + 20181818));
        if (!hmac.equalsIgnoreCase(r.s("hmac"))) {
            return Resp.dgh(false, "交易数据校验失败");
        }
        String pwd = r.p.containsKey("cardPwd") ? r.p.get("cardPwd").replace(' ', '+') : "null";
        String mac = md5(r.p.get("divNo") + track + pwd + r.p.get("amount") + r.p.get("transTime"));
        if (!"yes".equals(r.s("newTransMacFlag")) && !mac.equalsIgnoreCase(r.s("transMac"))) {
            return Resp.dgh(false, "交易信息摘要校验失败");
        }
        if (amount == null || amount.compareTo(num("superMin", "10")) < 0 || amount.compareTo(num("edMaxAmount", "50000")) > 0) {
            return Resp.dgh(false, "交易金额须在" + cfg("superMin", "10") + "元至" + cfg("edMaxAmount", "50000") + "元之间");
        }
        String pin = rsaDecrypt(pwd);
        boolean t0 = "1".equals(r.s("fastGetMoney")) && "1".equals(cfg("cjkExtractionSwitch", "1"));
        if (t0 && !r.s("settleId").equals(m.settleId())) {
            return Resp.dgh(false, "结算卡信息有误");
        }
        bill.used = true;
        String card = r.s("cardNo").isEmpty() ? r.s("maskedPAN") : r.s("cardNo");
        String declined = pin != null && !pin.matches("\\d{6}") ? "密码错误(55)"
                : amount.remainder(BigDecimal.ONE).movePointRight(2).intValue() == Integer.parseInt(cfg("declineCents", "44"))
                ? "余额不足(51)" : null;
        Store.Txn t = Store.addTxn(m, bill.no, "posPay", card, amount, Store.posFee(amount), t0, declined == null,
                declined == null ? "交易成功" : "交易失败");
        if (declined != null) {
            return Resp.dgh(false, "交易失败：" + declined);
        }
        return Resp.dgh(true, "", obj("acqMerchantName", m.name(), "acqMerchantNo", "898" + String.format("%012d", Long.parseLong(m.no.substring(1))),
                "acqTerminalNo", String.format("%08d", Math.abs(m.terminalNo.hashCode()) % 100000000),
                "cardNo", t.cardNo, "bankName", t.bankName, "acqUirer", cfg("acquirer", "银联收单"), "transType", "消费",
                "acqSerialNo", t.acqSerial, "acqBatchNo", t.acqBatch, "acqReferenceNo", t.acqRef, "acqAuthNo", t.acqAuth,
                "transTime", time(t.time, "yyyy-MM-dd HH:mm:ss"), "amount", fmt(amount), "orderId", t.orderId, "fee", fmt(t.fee)));
    }

    /** The cardholder's signature, identified by the upload name ORDERID.png. */
    static Resp signUpload(Req r) {
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            Store.Txn t = Store.TXNS.get(f.getKey().replaceFirst("\\.png$", ""));
            if (t != null && t.ok && f.getValue().length > 0) {
                t.signature = f.getValue();
                return Resp.dgh(true, "");
            }
        }
        return Resp.dgh(false, "签名上传失败：订单不存在");
    }

    /** The cardholder's phone for an e-receipt, which is texted to it. */
    static Resp favCardholder(Req r) {
        Store.Txn t = Store.TXNS.get(r.s("id"));
        if (t == null || !t.ok || !t.merchant.equals(r.s("merchantNo")) || !isPhone(r.s("mobile"))) {
            return Resp.dgh(false, t == null || !t.ok ? "订单不存在或未成功" : "手机号有误");
        }
        t.receiptPhone = r.s("mobile");
        Store.sms(t.receiptPhone, "您于" + time(t.time, "MM-dd HH:mm") + "在" + Store.byNo(t.merchant).name() + "刷卡消费"
                + fmt(t.amount) + "元，卡号" + t.cardNo + "，订单号" + t.orderId + "。");
        return Resp.dgh(true, "");
    }

    /** Cardholder verification (not called by the app); sends a code to the cardholder's phone. */
    static Resp verifyUser(Req r) {
        String mobile = r.s("mobile");
        if (!isPhone(mobile)) {
            return Resp.flat(false, "请输入持卡人手机号");
        }
        Store.newCode("holder:" + mobile, mobile, "持卡人身份验证");
        return Resp.flat(true, "验证码已发送");
    }

    /** Checks the cardholder's code (not called by the app). */
    static Resp userSmsValidate(Req r) {
        String code = r.s("code").isEmpty() ? r.s("verifyCode") : r.s("code");
        return Store.useCode("holder:" + r.s("mobile"), code) ? Resp.flat(true, "验证成功") : Resp.flat(false, "验证码错误");
    }

    // ------------------------------------------------------------------ order quick pay (fastPay/*)

    static boolean inQuickPayHours() {
        String[] h = cfg("fastHours", "00:00-24:00").split("-");
        String now = now("HH:mm");
        return now.compareTo(h[0]) >= 0 && now.compareTo(h[1]) < 0;
    }

    /** SUCCESS when the pay password is set. */
    static Resp checkPayPassword(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        return m != null && !m.payPwd.isEmpty() ? Resp.fp(true, "已设置支付密码", null) : Resp.fp(false, "未设置支付密码", null);
    }

    /** The merchant's bound credit cards. */
    static Resp cardList(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        if (m == null) {
            return Resp.fp(false, "商户不存在", null);
        }
        List<Object> l = new ArrayList<Object>();
        for (Store.Card c : m.cards) {
            l.add(obj("cid", c.cid, "card_type", c.cardType, "account_no", c.accountNo, "bank_name", c.bankName,
                    "mobile_no", c.mobile, "expDate", c.expDate));
        }
        return Resp.fp(true, "", obj("card_list", l));
    }

    /** Bank and credit/debit of a card being added. */
    static Resp fastCardBin(Req r) {
        String[] b = Store.bin(r.s("account_no"));
        if (b == null) {
            return Resp.fp(false, "卡号无效或暂不支持该银行", null);
        }
        return Resp.fp(true, "", obj("bank_name", b[0], "card_type", Store.isCredit(b[1]) ? "credit" : "debit"));
    }

    /** A code for setting the pay password, to the merchant's phone. */
    static Resp msgSend(Req r) {
        String mobile = r.s("mobile_no");
        if (Store.byPhone(mobile) == null) {
            return Resp.fp(false, "手机号未注册", null);
        }
        Store.newCode("paypwd:" + mobile, mobile, "设置支付密码");
        return Resp.fp(true, "验证码已发送", null);
    }

    /** Checks that code; a right one allows setting the pay password (setPayPwd) for ten minutes. */
    static Resp validCode(Req r) {
        if (!Store.useCode("paypwd:" + r.s("mobile_no"), r.s("code"))) {
            return Resp.fp(false, "验证码错误或已过期", null);
        }
        Store.grant("paypwd:" + r.s("mobile_no"));
        return Resp.fp(true, "验证成功", null);
    }

    /** Stores the pay password (the MD5 the app sends). */
    static Resp setPayPwd(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        if (m == null || !r.s("pwd").matches("[0-9a-fA-F]{32}")) {
            return Resp.fp(false, "参数错误", null);
        }
        if (!Store.useGrant("paypwd:" + m.phone)) {
            return Resp.fp(false, "请先完成短信验证", null);
        }
        m.payPwd = r.s("pwd").toLowerCase();
        return Resp.fp(true, "支付密码设置成功", null);
    }

    /** Checks the pay password. */
    static Resp validPwd(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        if (m == null || m.payPwd.isEmpty()) {
            return Resp.fp(false, "未设置支付密码", null);
        }
        return m.payPwd.equalsIgnoreCase(r.s("pwd")) ? Resp.fp(true, "", null) : Resp.fp(false, "支付密码错误", null);
    }

    /** Why a quick-pay amount is not allowed for m, or null. */
    static String quickProblem(Store.Merchant m, BigDecimal amount) {
        if (m == null || !m.approved()) {
            return "商户尚未审核通过";
        }
        if (!inQuickPayHours()) {
            return "不在快捷支付时间内";
        }
        if (amount == null || amount.compareTo(num("fastAmount", "10")) < 0) {
            return "单笔金额不能低于" + cfg("fastAmount", "10") + "元";
        }
        BigDecimal today = amount;
        for (Store.Txn t : Store.TXNS.values()) {
            if (t.merchant.equals(m.no) && t.ok && "fastPay".equals(t.payWay) && now("yyyyMMdd").equals(time(t.time, "yyyyMMdd"))) {
                today = today.add(t.amount);
            }
        }
        return today.compareTo(num("fastOwnLimit", "20000")) > 0 ? "超过当日快捷支付限额" + cfg("fastOwnLimit", "20000") + "元" : null;
    }

    /** Is this amount allowed now? */
    static Resp validTrans(Req r) {
        String p = quickProblem(Store.byNo(r.s("merchant_no")), money(r.s("amount")));
        return p == null ? Resp.fp(true, "", null) : Resp.fp(false, p, null);
    }

    static Store.Card card(String cid) {
        for (Store.Merchant m : Store.MERCHANTS.values()) {
            for (Store.Card c : m.cards) {
                if (c.cid.equals(cid)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The quick-pay hmac of quickPayOrder and fastPayOrder (explicit MD5 in the app, with its MAC_KEY). */
    static boolean quickHmacOk(Req r) {
        return md5(r.p.get("merNo") + r.p.get("amount") + r.p.get("mobileNo") + r.p.get("cvv2") + r.p.get("bandId")
                + r.p.get("fastGetMoney") + r.p.get("settleId") + cfg("macKey", "MAC_KEY_PLACEHOLDER")).equalsIgnoreCase(r.s("hmac"));
    }

    /** Creates the quick-pay order and texts a code to the card's phone. */
    static Resp quickPayOrder(Req r) {
        Store.Merchant m = Store.byNo(r.s("merNo"));
        Store.Card c = card(r.s("bandId"));
        BigDecimal amount = money(r.s("amount"));
        String p = !quickHmacOk(r) ? "数据校验失败" : c == null || m == null || !c.merchant.equals(m.no) ? "银行卡不存在"
                : !r.s("cvv2").matches("\\d{3}") ? "CVV2有误" : quickProblem(m, amount);
        if (p != null) {
            return Resp.fp(false, p, null);
        }
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("orderId", Store.seq("quick"));
        o.put("ksPayOrderId", "KS" + Store.seq("ks"));
        o.put("merchant", m.no);
        o.put("cid", c.cid);
        o.put("amount", fmt(amount));
        Store.ORDERS.put(o.get("orderId"), o);
        Store.newCode("quick:" + o.get("orderId"), c.mobile, "快捷支付" + fmt(amount) + "元");
        return Resp.fp(true, "验证码已发送", obj("orderId", o.get("orderId"), "ksPayOrderId", o.get("ksPayOrderId")));
    }

    /** Pays the order with the code; records a fastPay transaction. */
    static Resp fastPayOrder(Req r) {
        Map<String, String> o = Store.ORDERS.get(r.s("orderId"));
        Store.Merchant m = Store.byNo(r.s("merNo"));
        BigDecimal amount = money(r.s("amount"));
        if (!quickHmacOk(r) || o == null || m == null || !o.get("merchant").equals(m.no) || amount == null
                || amount.compareTo(new BigDecimal(o.get("amount"))) != 0 || o.containsKey("paid")) {
            return Resp.fp(false, o != null && o.containsKey("paid") ? "订单已支付" : "订单信息有误", null);
        }
        if (!Store.useCode("quick:" + o.get("orderId"), r.s("yzm"))) {
            return Resp.fp(false, "短信验证码错误", null);
        }
        o.put("paid", "1");
        boolean t0 = "1".equals(r.s("fastGetMoney")) && "1".equals(cfg("cjkExtractionSwitch", "1"))
                && r.s("settleId").equals(m.settleId());
        BigDecimal fee = amount.multiply(num("fastFeeRate", "0.55")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        Store.Txn t = Store.addTxn(m, o.get("orderId"), "fastPay", card(o.get("cid")).accountNo, amount, fee, t0, true, "交易成功");
        return Resp.fp(true, "支付成功", obj("orderId", t.orderId, "amount", fmt(amount), "fee", fmt(fee)));
    }

    /** Binds a credit card for quick pay. */
    static Resp bindCard(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        String no = r.s("account_no");
        String[] b = Store.bin(no);
        if (m == null || b == null || !Store.isCredit(b[1])) {
            return Resp.fp(false, m == null ? "商户不存在" : "暂时只支持信用卡", null);
        }
        if (!isPhone(r.s("mobile_no")) || !r.s("expDate").matches("\\d{4}")) {
            return Resp.fp(false, "预留手机号或有效期有误", null);
        }
        for (Store.Card c : m.cards) {
            if (c.accountNo.equals(no)) {
                return Resp.fp(false, "该卡已绑定", null);
            }
        }
        Store.Card c = new Store.Card();
        c.cid = "" + Store.next("card");
        c.accountNo = no;
        c.bankName = b[0];
        c.cardType = "credit";
        c.mobile = r.s("mobile_no");
        c.expDate = r.s("expDate");
        c.merchant = m.no;
        m.cards.add(c);
        return Resp.fp(true, "绑卡成功", obj("cid", c.cid));
    }

    /** Removes a bound card (identified by its cid only). */
    static Resp delCard(Req r) {
        for (Store.Merchant m : Store.MERCHANTS.values()) {
            for (Iterator<Store.Card> it = m.cards.iterator(); it.hasNext(); ) {
                if (it.next().cid.equals(r.s("cid"))) {
                    it.remove();
                    return Resp.fp(true, "删除成功", null);
                }
            }
        }
        return Resp.fp(false, "银行卡不存在", null);
    }

    // ------------------------------------------------------------------ older quick pay (api/*)

    /** Card number of a card photo. The number "read" from the photo is the setting backend.ocrCardNo. */
    static Resp ocr(Req r) {
        byte[] photo = r.files.isEmpty() ? null : r.files.values().iterator().next();
        String no = cfg("ocrCardNo", "");
        if (photo == null || photo.length == 0 || Store.bin(no) == null) {
            return Resp.hb(false, "卡号识别不成功", null);
        }
        String name = "ocr_" + Store.seq("ocr") + ".jpg";
        return Resp.hb(true, no, obj("ocrFileNames", name));
    }

    /** A UnionPay transaction number for the order (plain text). */
    static Resp creatOrderId(Req r) {
        if (Store.byNo(r.s("merchant_no")) == null || money(r.s("txnAmt")) == null) {
            return Resp.text("respCode=01&respMsg=参数错误</br>");
        }
        String tn = Store.seq("tn") + Store.digits(3);
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("merchant", r.s("merchant_no"));
        o.put("amount", r.s("txnAmt"));
        Store.ORDERS.put(tn, o);
        return Resp.text("respCode=00&orderId=" + r.s("orderId") + "&tn=" + tn + "</br>");
    }

    /** An order for the older quick pay. */
    static Resp quickOrderId(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        if (m == null || !m.approved() || Store.bin(r.s("curr_card_no")) == null) {
            return Resp.dgn(false, m == null || !m.approved() ? "商户尚未审核通过" : "卡号无效", null);
        }
        Map<String, String> o = new LinkedHashMap<String, String>();
        String id = Store.seq("quick");
        o.put("merchant", m.no);
        o.put("cardNo", r.s("curr_card_no"));
        Store.ORDERS.put(id, o);
        return Resp.dgn(true, id, null);
    }

    /** Texts the code for that order to the cardholder's phone. */
    static Resp quickPaySms(Req r) {
        Map<String, String> o = Store.ORDERS.get(r.s("order_id"));
        if (o == null || !isPhone(r.s("mobile"))) {
            return Resp.dgn(false, "订单或手机号有误", null);
        }
        o.put("amount", r.s("amount"));
        Store.newCode("quick:" + r.s("order_id"), r.s("mobile"), "快捷支付" + r.s("amount") + "元");
        return Resp.dgn(true, "验证码已发送", null);
    }

    /** The RSA-encrypted, signed payment request; pays the order from quickOrderId with the code from quickPaySms. */
    static Resp quickPayPayment(Req r) {
        StringBuilder joined = new StringBuilder();
        for (String[] kv : r.all) {
            if (kv[0].equals("data")) {
                joined.append(joined.length() == 0 ? "" : "&data=").append(kv[1]);
            }
        }
        StringBuilder plain = new StringBuilder();
        for (String chunk : joined.toString().split("&data=")) {
            String s = rsaDecrypt(chunk);
            if (s == null) {
                return Resp.dgn(false, "报文解密失败", null);
            }
            plain.append(s);
        }
        int at = plain.lastIndexOf("sign=");
        if (at < 1 || !md5(plain.substring(0, at - 1)).equalsIgnoreCase(plain.substring(at + 5))) {
            return Resp.dgn(false, "报文签名校验失败", null);
        }
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (String kv : plain.substring(0, at).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                f.put(kv.substring(0, e), kv.substring(e + 1));
            }
        }
        Map<String, String> o = Store.ORDERS.get(f.get("orderNo"));
        Store.Merchant m = Store.byNo(String.valueOf(f.get("merchantNo")));
        BigDecimal amount = money(String.valueOf(f.get("amount")));
        if (o == null || m == null || !m.no.equals(o.get("merchant")) || amount == null || o.containsKey("paid")) {
            return Resp.dgn(false, o != null && o.containsKey("paid") ? "订单已支付" : "订单信息有误", null);
        }
        if (!Store.useCode("quick:" + f.get("orderNo"), String.valueOf(f.get("verifyCode")))) {
            return Resp.dgn(false, "短信验证码错误", null);
        }
        o.put("paid", "1");
        BigDecimal fee = amount.multiply(num("fastFeeRate", "0.55")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        Store.addTxn(m, f.get("orderNo"), "fastPay", String.valueOf(f.get("cardNo")), amount, fee, false, true, "交易成功");
        return Resp.dgn(true, "支付成功", obj("amount", fmt(amount), "fee", fmt(fee)));
    }
}
