/* Stand-in for the app's backend: merchant onboarding and profile (review configuration, invite code, card
 * and branch look-ups, age and real-name checks, submission, corrections) and the card reader's binding and
 * sign-in. */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MerchantApi extends Backend {

    static final String[] BASIC = {"merchant_name", "province", "city", "address"};
    static final String[] SETTLE = {"account_name", "id_card_no", "account_no", "bank_name", "cnaps_no",
            "account_province", "account_city"};

    static void register() {
        ROUTES.put("auto/getHuoTiConfig", MerchantApi::faceConfig);
        ROUTES.put("auto/bindInviteCode", MerchantApi::bindInviteCode);
        ROUTES.put("bag/cardBin.do", MerchantApi::walletCardBin);
        ROUTES.put("client/getBankAndCnap", MerchantApi::branches);
        ROUTES.put("auto/regAgeScope", MerchantApi::ageScope);
        ROUTES.put("auto/realNameAuth", MerchantApi::realNameAuth);
        ROUTES.put("auto/checkNameIdCard", MerchantApi::realNameAuth);
        ROUTES.put("auto/accountClient", MerchantApi::accountClient);
        ROUTES.put("auto/supplementMerInfo", MerchantApi::supplement);
        ROUTES.put("auto/bindTerminal", MerchantApi::bindTerminal);
        ROUTES.put("mer/workKey.do", MerchantApi::workKey);
        API_SUFFIX.put("auto/bindInviteCode", "BINDINVITECODE");
        API_SUFFIX.put("auto/realNameAuth", "REALNAMEAUTH");
        API_SUFFIX.put("auto/checkNameIdCard", "CHECKNAMEIDCARD");
        API_SUFFIX.put("auto/accountClient", "ACCOUNTCLIENT");
        API_SUFFIX.put("auto/supplementMerInfo", "SUPPLEMENTMERINFO");
        API_SUFFIX.put("auto/bindTerminal", "BINDTERMINAL");
    }

    static Store.Merchant merchant(Req r) {
        Store.Merchant m = Store.byNo(r.s("merchant_no"));
        return m != null ? m : Store.byPhone(r.s("mobile").isEmpty() ? r.s("loginMobile") : r.s("mobile"));
    }

    /** Review configuration and the merchant's current open status. */
    static Resp faceConfig(Req r) {
        Store.Merchant m = merchant(r);
        if (m == null) {
            return Resp.hb(false, "商户不存在", null);
        }
        m.refresh();
        boolean auto = m.autoCheck();
        return Resp.hb(true, "", obj("reg_count_ht", "" + m.regCountHt, "reg_count_sm", "" + m.regCountSm,
                "auto_check_switch", auto ? "1" : "0", "check_type", auto ? "2" : "1",
                "single_merch_times", cfg("singleMerchTimes", "3"), "phoho_comp_prop", cfg("photoCompProp", "0.8"),
                "check_identity_status", m.checkIdentity, "open_status", m.openStatus));
    }

    /** The invite code is the referring merchant's number or phone. */
    static Resp bindInviteCode(Req r) {
        Store.Merchant m = merchant(r);
        String code = r.s("invite_code");
        Store.Merchant ref = Store.byNo(code) != null ? Store.byNo(code) : Store.byPhone(code);
        if (m == null || ref == null || ref == m) {
            return Resp.hb(false, "邀请码无效", null);
        }
        m.referrer = ref.no;
        m.regType = "quick";
        return Resp.hb(true, "", null);
    }

    /** Bank name and card type of a card number (wallet-style XML). */
    static Resp walletCardBin(Req r) {
        String[] b = Store.bin(r.s("cardNo"));
        if (b == null) {
            return Resp.dgn(false, "卡号无效或暂不支持该银行", null);
        }
        return Resp.dgn(true, b[0], obj("paramsMap", entries("card_type", b[1], "bank_code", b[2])));
    }

    /** Branches of the card's bank in the city, with 12-digit CNAPS numbers derived from bank and city. */
    static Resp branches(Req r) {
        String[] b = Store.bin(r.s("account_no"));
        String city = r.s("cityName");
        if (b == null || city.isEmpty()) {
            return Resp.hb(false, b == null ? "卡号无效或暂不支持该银行" : "请选择开户城市", null);
        }
        String cityCode = String.format("%04d", Math.abs(city.hashCode()) % 10000);
        String[] names = {city + "分行营业部", city + "中心支行", city + "开发区支行"};
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < names.length; i++) {
            String no = b[2] + cityCode + String.format("%04d", i + 1);
            list.add(obj("bank_name", b[0] + names[i], "cnaps_no", no + checkDigit(no)));
        }
        return Resp.hb(true, "", list);
    }

    static String checkDigit(String no) {
        for (int d = 0; d < 10; d++) {
            if (Store.luhn(no + d)) {
                return "" + d;
            }
        }
        return "0";
    }

    /** The plain text "true" when the ID holder's age is in range, else the reason. */
    static Resp ageScope(Req r) {
        String p = Store.idProblem(r.s("id_card_no"));
        return Resp.text(p == null ? "true" : p);
    }

    /** Holder name, ID number and debit card checked together; checkNameIdCard counts the failed attempts. */
    static Resp realNameAuth(Req r) {
        Store.Merchant m = merchant(r);
        boolean face = r.path.endsWith("checkNameIdCard");
        if (m == null) {
            return Resp.hb(false, "商户不存在", face ? obj("check_count", 0) : null);
        }
        String p = Store.accountProblem(r.s("account_name"), r.s("id_card_no"), r.s("account_no"));
        if (p != null) {
            if (face) {
                m.checkCount++;
            }
            String msg = face && m.checkCount >= 3 ? "认证失败次数过多（" + p + "），请联系客服" : p;
            return Resp.hb(false, msg, face ? obj("check_count", m.checkCount) : null);
        }
        m.verifiedName = r.s("account_name");
        m.verifiedId = r.s("id_card_no").toUpperCase();
        m.checkIdentity = "1";
        return Resp.hb(true, "", obj("check_identity_status", m.checkIdentity));
    }

    /** GET: the profile as submitted and reviewed. POST: corrections of flagged fields and photos. */
    static Resp accountClient(Req r) {
        Store.Merchant m = merchant(r);
        if (m == null) {
            return Resp.hb(false, "商户不存在", null);
        }
        if ("POST".equals(r.method)) {
            return correct(r, m);
        }
        m.refresh();
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        for (String k : BASIC) {
            b.put(k, m.p(k));
        }
        for (String k : SETTLE) {
            b.put(k, m.p(k));
        }
        b.putAll(obj("merchant_no", m.no, "mobile_username", m.phone, "terminal_no", m.terminalNo,
                "ed_max_amount", cfg("edMaxAmount", "50000"), "fee_rate", cfg("feeRate", "0.6"),
                "failed_item", m.failedItem, "examination_opinions", m.opinions,
                "check_type", m.autoCheck() ? "2" : "1", "reg_type", m.regType,
                "open_status", m.openStatus));
        for (String name : m.files.keySet()) {
            b.put("attachments_" + name, base() + "files/" + m.no + "/" + name + ".jpg");
        }
        return Resp.hb(true, "", b);
    }

    static Resp correct(Req r, Store.Merchant m) {
        m.refresh();
        if (!"3".equals(m.openStatus)) {
            return Resp.hb(false, "2".equals(m.openStatus) ? "资料审核中，请耐心等待" : "当前状态无需修改资料", null);
        }
        for (String k : BASIC) {
            if (r.p.containsKey(k)) {
                m.profile.put(k, r.s(k).replace(" ", ""));
            }
        }
        for (String k : SETTLE) {
            if (r.p.containsKey(k)) {
                m.profile.put(k, k.equals("id_card_no") ? r.s(k).toUpperCase() : r.s(k));
            }
        }
        if (r.p.containsKey("account_name") || r.p.containsKey("id_card_no")) {
            m.verifiedName = "";
            m.verifiedId = "";
        }
        if (r.p.containsKey("terminal_no") && !r.s("terminal_no").isEmpty()) {
            m.terminalNo = r.s("terminal_no");
        }
        putFiles(r, m);
        Store.submitForReview(m);
        return Resp.hb(true, "资料已提交，请等待审核", null);
    }

    static void putFiles(Req r, Store.Merchant m) {
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String name = f.getKey().replaceFirst("\\.[^.]*$", "");
            if (name.startsWith("gesture")) {
                m.files.keySet().removeIf(k -> k.startsWith("gesture"));
            }
            m.files.put(name, f.getValue());
        }
    }

    /** The onboarding data and photos; goes to review (status 2) and is decided by the review rule. */
    static Resp supplement(Req r) {
        Store.Merchant m = merchant(r);
        if (m == null) {
            return Resp.hb(false, "商户不存在", null);
        }
        m.refresh();
        if ("1".equals(m.openStatus) || "2".equals(m.openStatus)) {
            return Resp.hb(false, "1".equals(m.openStatus) ? "商户已审核通过" : "资料审核中，请勿重复提交", null);
        }
        for (String k : BASIC) {
            m.profile.put(k, r.s(k));
        }
        for (String k : SETTLE) {
            m.profile.put(k, k.equals("id_card_no") ? r.s(k).toUpperCase() : r.s(k));
        }
        m.profile.put("auto_check_switch", r.s("auto_check_switch"));
        if (!r.s("check_identity_status").isEmpty()) {
            m.checkIdentity = r.s("check_identity_status");
        }
        if ("1".equals(r.s("auto_check_switch"))) {
            m.regCountHt++;
        } else {
            m.regCountSm++;
        }
        putFiles(r, m);
        Store.submitForReview(m);
        return Resp.hb(true, "资料提交成功", null);
    }

    /** Binds a reader (KSN) to the merchant; a reader serves one merchant only. */
    static Resp bindTerminal(Req r) {
        Store.Merchant m = merchant(r);
        String ksn = r.s("psam_no");
        if (m == null || ksn.isEmpty()) {
            return Resp.hb(false, m == null ? "商户不存在" : "未读取到机具编号", null);
        }
        for (Store.Merchant other : Store.MERCHANTS.values()) {
            if (other != m && ksn.equals(other.terminalNo)) {
                return Resp.hb(false, "该机具已被其他商户绑定", null);
            }
        }
        m.terminalNo = ksn;
        m.regType = "device";
        return Resp.hb(true, "绑定机具成功", null);
    }

    /** The terminal registry: the audio readers' serial ranges (first characters) and their models; Bluetooth readers tell theirs at sign-in. */
    static final String[][] MODELS = {{"SP1", "SPOS"}, {"SP2", "SPOS_2"}};

    /** A reader's model: its range in the registry, else the device name it last signed in with ("" before). */
    static String modelOf(String ksn) {
        for (String[] range : MODELS) {
            if (ksn.startsWith(range[0])) {
                return range[1];
            }
        }
        String[] wk = Store.WORK_KEYS.get(ksn);
        return wk == null ? "" : model(wk[0]);
    }

    /** The model name the app keeps for a device name the reader managers send. */
    static String model(String deviceName) {
        return "spos".equalsIgnoreCase(deviceName) ? "SPOS" : "spos2".equalsIgnoreCase(deviceName) ? "SPOS_2" : deviceName;
    }

    /** Sign-in: a fresh working-key block (120 hex digits) for the reader. */
    static Resp workKey(Req r) throws Exception {
        String ksn = r.s("deviceSn");
        if (ksn.isEmpty() || r.s("deviceName").isEmpty()) {
            return Resp.dgh(false, "设备信息不完整");
        }
        for (Store.Merchant other : Store.MERCHANTS.values()) {
            if (ksn.equals(other.terminalNo) && !other.phone.equals(r.s("loginMobile"))) {
                return Resp.dgh(false, "该机具已被其他商户绑定");
            }
        }
        return Resp.dgh(true, "", obj("keyContent", Store.workKey(ksn, r.s("deviceName"))));
    }
}
