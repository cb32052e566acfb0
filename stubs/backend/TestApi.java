/* Stand-in for the app's backend: the paths under /_test/ that tests and runners use (not called by the app).
 *   GET /_test/sms?mobile=M          the last text sent to M (plain text; 404 when none); &all=1: all, as JSON
 *   GET /_test/review?mobile=M&status=1|3[&failed_item=a,b&opinions=...]   decide a review now
 *   GET /_test/merchant?mobile=M[&blacklisted=true|false&weixinBound=true|false&autoCheckSwitch=1|0]   state of a merchant
 *       [&profile.FIELD=value]   a profile field (e.g. profile.account_no, the settlement account)
 *       [&set.NAME=value]        a setting for this merchant only (fastPayOpen, fastpaySwitch, walletStatus,
 *                                cjkExtractionSwitch; otherwise as backend.NAME)
 *       [&payPwd=PLAIN]          the quick-pay password (stored as its MD5, as the app sends it)
 *       [&card=NUMBER]           binds a credit card for quick pay (its phone: the merchant's, expiry 1230)
 *   GET /_test/submit?mobile=M&merchant_name=...&photos=sfzzm,...[&terminal_no=K]   profile fields and photos
 *                                       as if submitted, then the review rule decides (as supplementMerInfo)
 *   GET /_test/config[?name=value...]   change settings at run time (names as backend.NAME), shows the changes
 *   GET /_test/feedback                 the feedback received */

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestApi extends Backend {

    static Resp handle(Req r) {
        String what = r.path.substring("_test/".length());
        Store.Merchant m = Store.byNo(r.s("merchant_no")) != null ? Store.byNo(r.s("merchant_no")) : Store.byPhone(r.s("mobile"));
        if (what.equals("sms")) {
            List<Object> texts = new ArrayList<Object>();
            for (String[] s : Store.OUTBOX) {
                if (s[0].equals(r.s("mobile"))) {
                    texts.add(obj("mobile", s[0], "text", s[1], "time", s[2]));
                }
            }
            if ("1".equals(r.s("all"))) {
                return Resp.json(texts);
            }
            if (texts.isEmpty()) {
                Resp nf = Resp.text("");
                nf.status = 404;
                return nf;
            }
            return Resp.text((String) ((Map<?, ?>) texts.get(texts.size() - 1)).get("text"));
        }
        if (what.equals("config")) {
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                CFG.put(e.getKey(), e.getValue());
            }
            return Resp.json(new java.util.TreeMap<String, String>(CFG));
        }
        if (what.equals("feedback")) {
            List<Object> l = new ArrayList<Object>();
            for (String[] f : Store.FEEDBACK) {
                l.add(obj("mobile", f[0], "adviceMsg", f[1], "linkNo", f[2], "time", f[3]));
            }
            return Resp.json(l);
        }
        if (m == null) {
            Resp nf = Resp.text("no such merchant");
            nf.status = 404;
            return nf;
        }
        if (what.equals("review") && r.s("status").matches("[13]")) {
            m.improve = true;
            m.pendingStatus = r.s("status");
            m.pendingFailed = r.s("failed_item");
            m.pendingOpinions = r.s("opinions").isEmpty() ? ("1".equals(r.s("status")) ? "资料审核通过" : "资料不符合要求")
                    : r.s("opinions");
            m.reviewAt = 0;
            m.refresh();
        } else if (what.equals("submit")) {
            for (String k : r.p.keySet()) {
                if (java.util.Arrays.asList(MerchantApi.BASIC).contains(k) || java.util.Arrays.asList(MerchantApi.SETTLE).contains(k)) {
                    m.profile.put(k, r.s(k));
                }
            }
            try {
                for (String name : r.s("photos").split(",")) {
                    if (!name.isEmpty()) {
                        m.files.put(name, Store.png(name));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (r.p.containsKey("terminal_no")) {
                m.terminalNo = r.s("terminal_no");
            }
            Store.submitForReview(m);
        } else if (what.equals("merchant")) {
            if (r.p.containsKey("blacklisted")) {
                m.blacklisted = "true".equals(r.s("blacklisted"));
            }
            if (r.p.containsKey("autoCheckSwitch")) {
                m.autoCheck = r.s("autoCheckSwitch");
            }
            if (r.p.containsKey("weixinBound")) {
                m.weixinBound = "true".equals(r.s("weixinBound"));
            }
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (e.getKey().startsWith("profile.")) {
                    m.profile.put(e.getKey().substring(8), e.getValue());
                } else if (e.getKey().startsWith("set.")) {
                    m.settings.put(e.getKey().substring(4), e.getValue());
                }
            }
            if (r.p.containsKey("payPwd")) {
                m.payPwd = md5(r.s("payPwd"));
            }
            String[] b = Store.bin(r.s("card"));
            if (b != null && Store.isCredit(b[1])) {
                Store.Card c = new Store.Card();
                c.cid = "" + Store.next("card");
                c.accountNo = r.s("card");
                c.bankName = b[0];
                c.cardType = "credit";
                c.mobile = m.phone;
                c.expDate = "1230";
                c.merchant = m.no;
                m.cards.add(c);
            }
        } else {
            Resp nf = Resp.text("unknown test path");
            nf.status = 404;
            return nf;
        }
        m.refresh();
        return Resp.json(obj("merchant_no", m.no, "phone", m.phone, "appType", m.appType, "openStatus", m.openStatus,
                "improve", m.improve, "failed_item", m.failedItem, "opinions", m.opinions, "pendingStatus", m.pendingStatus,
                "profile", m.profile, "files", new ArrayList<String>(m.files.keySet()), "terminal_no", m.terminalNo,
                "model", MerchantApi.modelOf(m.terminalNo), "regType", m.regType, "referrer", m.referrer, "cards", m.cards.size(),
                "payPwdSet", !m.payPwd.isEmpty(), "balance", fmt(Store.balance(m)), "shareBalance", fmt(m.shareBalance),
                "blacklisted", m.blacklisted, "weixinBound", m.weixinBound));
    }
}
