/* Stand-in for the app's backend: transaction and settlement records, notices, the referral programme
 * (superMer/*, superPush/*), feedback, the WeChat banner and the finance click statistics. */

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InfoApi extends Backend {

    static void register() {
        ROUTES.put("bag/findOrderListNew.do", InfoApi::records);
        ROUTES.put("mer/user/clientNotice.do", InfoApi::notices);
        ROUTES.put("noticeContent", InfoApi::noticeContent);
        ROUTES.put("superMer/user/superPushInfo.do", InfoApi::superPushInfo);
        ROUTES.put("superMer/user/superMerData.do", InfoApi::superMerData);
        ROUTES.put("superMer/user/superPushCash.do", InfoApi::cashRecords);
        ROUTES.put("superMer/user/superPushShare.do", InfoApi::shareRecords);
        ROUTES.put("superMer/user/superMersSearch.do", InfoApi::referredMerchants);
        ROUTES.put("superPush/superCash.do", InfoApi::superCash);
        ROUTES.put("mer/user/merAdvice.do", InfoApi::advice);
        ROUTES.put("weixin/checkMerchantIsBind.do", InfoApi::weixin);
        ROUTES.put("weixin/bindNotice.html", InfoApi::weixinPage);
        ROUTES.put("mer/user/loanStat.do", InfoApi::loanStat);
    }

    /** A month of transactions (recharge) or of their settlements (extraction), newest first. */
    static Resp records(Req r) {
        Store.Merchant m = Store.byPhone(r.s("mobileNo"));
        if (m == null) {
            return Resp.flat(false, "用户不存在", "allAmount", "0.00", "orderMapList", new ArrayList<Object>());
        }
        Calendar c = Calendar.getInstance();
        String month = String.format("%04d%02d", toInt(r.s("year"), c.get(Calendar.YEAR)), toInt(r.s("month"), c.get(Calendar.MONTH) + 1));
        boolean settle = "extraction".equals(r.s("searchType"));
        BigDecimal all = BigDecimal.ZERO;
        List<Object> rows = new ArrayList<Object>();
        for (Store.Txn t : Store.TXNS.values()) {
            long when = settle ? t.settleTime() : t.time;
            if (!t.merchant.equals(m.no) || !month.equals(time(when, "yyyyMM")) || (settle && !t.ok)) {
                continue;
            }
            BigDecimal amount = settle ? t.net() : t.amount;
            all = t.ok ? all.add(amount) : all;
            rows.add(0, obj("create_time", time(when, "yyyy-MM-dd HH:mm:ss"), "amount", fmt(amount),
                    "status", settle ? (t.settled() ? "已结算" : "待结算") : t.status, "accountNo", t.cardNo,
                    "payWay", t.payWay, "extractionWay", t.t0 ? "0" : "1", "bank_name", t.bankName,
                    "msgDesc", settle ? (t.t0 ? "T0实时结算，手续费" + fmt(t.settleFee) + "元" : "T1次日结算") : "",
                    "merchantName", m.name(), "merchantNo", m.no, "terminal_no", t.terminalNo, "order_no", t.orderNo,
                    "acq_reference_no", t.acqRef, "acq_auth_no", t.acqAuth,
                    "fee", fmt(settle ? t.fee.add(t.settleFee) : t.fee)));
        }
        return Resp.flat(true, "", "allAmount", fmt(all), "orderMapList", rows);
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The notices, newest first, a page at a time. */
    static Resp notices(Req r) {
        int count = Math.max(1, toInt(r.s("count"), 10)), page = Math.max(1, toInt(r.s("page"), 1));
        int from = Math.min(Store.NOTICES.size(), (page - 1) * count);
        return Resp.flat(true, "", "list", new ArrayList<Object>(Store.NOTICES.subList(from,
                Math.min(Store.NOTICES.size(), from + count))), "page", page);
    }

    /** One notice as a page (the "more" link of a notice). */
    static Resp noticeContent(Req r) {
        for (Map<String, Object> n : Store.NOTICES) {
            if (n.get("id").toString().equals(r.s("id"))) {
                return html("<h3>" + esc("" + n.get("noticeTitle")) + "</h3><p>" + n.get("createTime") + "</p>" + n.get("noticeContent"));
            }
        }
        return html("<p>公告不存在</p>");
    }

    static Resp html(String body) {
        return Resp.of("text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>公告</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Referral status: approved merchants take part; the agent and withdrawal parameters. */
    static Resp superPushInfo(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        if (m == null) {
            return Resp.flat(false, "商户不存在");
        }
        boolean superPush = m.approved();
        return Resp.flat(true, "", "merInfo", obj("superPush", superPush, "merPush", superPush ? "superpush" : "",
                "agentInfo", obj("agent_name", cfg("agentName", "示例服务商"), "phone", cfg("hotline", "4000000000")),
                "autoCheck", "1".equals(cfg("autoCheckSwitch", "0")), "isOem", "true".equals(cfg("isOem", "false")),
                "minMoney", cfg("minMoney", "10"), "cashFee", cfg("cashFee", "2")));
    }

    /** Commission balance and totals, and how many merchants were referred at each level. */
    static Resp superMerData(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        if (m == null) {
            return Resp.flat(false, "商户不存在");
        }
        int one = Store.referred(m, 1).size(), two = Store.referred(m, 2).size(), three = Store.referred(m, 3).size();
        return Resp.flat(true, "", "shareBalance", fmt(m.shareBalance), "shareTotalAmount", fmt(m.shareTotal),
                "merAll", "" + (one + two + three), "merOne", "" + one, "merTwo", "" + two, "merThree", "" + three);
    }

    static List<Object> page(List<?> all, Req r) {
        List<Object> l = new ArrayList<Object>(all);
        Collections.reverse(l);
        int from = Math.min(l.size(), (Math.max(1, toInt(r.s("p"), 1)) - 1) * 10);
        return new ArrayList<Object>(l.subList(from, Math.min(l.size(), from + 10)));
    }

    /** Withdrawals; each is paid out (status 3) backend.cashDelay seconds after it was asked for. */
    @SuppressWarnings("unchecked")
    static Resp cashRecords(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        if (m == null) {
            return Resp.flat(false, "商户不存在");
        }
        for (Map<String, Object> c : m.cashs) {
            if ((Integer) c.get("cash_status") == 1
                    && System.currentTimeMillis() - (Long) c.get("at") >= 1000L * toInt(cfg("cashDelay", "60"), 60)) {
                c.put("cash_status", 3);
                c.put("check_remark", "已到账");
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Object o : page(m.cashs, r)) {
            Map<String, Object> c = obj();
            c.putAll((Map<String, Object>) o);
            c.remove("at");
            out.add(c);
        }
        return Resp.flat(true, "", "cashs", out);
    }

    /** Commissions earned. */
    static Resp shareRecords(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        return m == null ? Resp.flat(false, "商户不存在") : Resp.flat(true, "", "shares", page(m.shares, r));
    }

    /** Merchants referred at a level (grade 1-3; a search sends none: every level), optionally those whose phone contains "mobile". */
    static Resp referredMerchants(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        if (m == null) {
            return Resp.flat(false, "商户不存在");
        }
        List<Object> l = new ArrayList<Object>();
        int grade = toInt(r.s("grade"), 0), from = grade > 0 ? Math.min(3, grade) : 1, to = grade > 0 ? from : 3;
        for (int g = from; g <= to; g++) {
            for (Store.Merchant x : Store.referred(m, g)) {
                x.refresh();
                if (x.phone.contains(r.s("mobile"))) {
                    l.add(obj("mobile", x.phone, "open_status", x.openStatus, "create_time", x.created));
                }
            }
        }
        return Resp.flat(true, "", "mers", page(l, r));
    }

    /** Withdraws commission: amount within balance and minimum, settleAmount = amount - fee, signed. */
    static Resp superCash(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchantNo"));
        BigDecimal amount = money(r.s("amount")), fee = num("cashFee", "2");
        BigDecimal settle;
        try {
            settle = new BigDecimal(r.s("settleAmount"));
        } catch (Exception e) {
            settle = null;
        }
        String why = m == null ? "商户不存在"
                : !md5(r.p.get("merchantNo") + r.p.get("amount") + r.p.get("settleAmount") + cfg("hmacKey", "HMAC_KEY_PLACEHOLDER")).equalsIgnoreCase(r.s("hmac")) ? "数据校验失败"
                : amount == null || amount.compareTo(num("minMoney", "10")) < 0 ? "提现金额不能低于" + cfg("minMoney", "10") + "元"
                : amount.compareTo(m.shareBalance) > 0 ? "可提现余额不足"
                : settle == null || settle.compareTo(amount.subtract(fee)) != 0 || settle.signum() <= 0 ? "到账金额有误" : null;
        if (why != null) {
            return Resp.flat(false, why);
        }
        m.shareBalance = m.shareBalance.subtract(amount);
        m.cashs.add(obj("amount", amount.doubleValue(), "cash_status", 1, "create_time", now("yyyy-MM-dd HH:mm:ss"),
                "cash_fee", fee.doubleValue(), "check_remark", "审核中", "at", System.currentTimeMillis()));
        return Resp.flat(true, "提现申请已提交，到账金额" + fmt(settle) + "元");
    }

    /** A merchant's feedback. */
    static Resp advice(Req r) {
        if (r.s("adviceMsg").isEmpty()) {
            return Resp.dgh(false, "反馈内容不能为空");
        }
        Store.FEEDBACK.add(new String[]{r.s("loginMobile"), r.s("adviceMsg"), r.s("linkNo"), now("yyyy-MM-dd HH:mm:ss")});
        return Resp.dgh(true, "");
    }

    /** Whether the merchant follows the WeChat account; else where to read how, and how long to stay quiet. */
    static Resp weixin(Req r) {
        Store.Merchant m = Store.byPhone(r.s("mobile"));
        if (m == null) {
            return Resp.flat(false, "用户不存在");
        }
        return Resp.flat(true, "", "isBind", "" + m.weixinBound, "weixinUnBindNoticeUrl", base() + "weixin/bindNotice.html",
                "weixinUnBindNoticeBlankDays", cfg("weixinBlankDays", "3"));
    }

    static Resp weixinPage(Req r) {
        return html("<p>关注官方微信公众号，及时接收交易与结算通知。</p>");
    }

    /** Counts clicks on the finance tiles (1 loan, 2 credit card). */
    static Resp loanStat(Req r) {
        String key = r.s("merchantNo") + ":" + r.s("businessType");
        Integer n = Store.LOAN_STATS.get(key);
        Store.LOAN_STATS.put(key, n == null ? 1 : n + 1);
        return Resp.dgh(true, "");
    }
}
