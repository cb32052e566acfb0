/* Stand-in for the app's backend: the in-memory state of the server (merchants, reviews, readers, bills,
 * transactions and settlements, quick-pay cards and orders, verification codes and the SMS outbox, notices,
 * referral data, feedback) and the rules that derive answers from it. */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Keeps all server state in static maps and lists that every caller shares, and derives answers
 * from it. Merchants get sequential numbers and a password hash from Backend.md5 of their number
 * and password. submitForReview checks the profile fields, the ID check digit and age range, the
 * card's Luhn digit and BIN, and the uploaded photos, then holds the verdict until reviewDelay
 * seconds pass; refresh applies it when called, and approved calls refresh first. addTxn records
 * the fees, credits referral shares up the referrer chain on success, and balance sums successful
 * transactions until their settle time, which is 09:00 the next day unless T0. One-time codes and
 * grants last ten minutes and are removed when checked, and each new code is also added to the SMS
 * outbox. file serves uploaded bytes, transaction signatures, generated PNG images and small zip
 * packages, and answers 404 for anything else.
 */
public class Store {

    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Merchant> MERCHANTS = new LinkedHashMap<String, Merchant>();
    static final Map<String, Bill> BILLS = new LinkedHashMap<String, Bill>();
    static final Map<String, Txn> TXNS = new LinkedHashMap<String, Txn>();
    static final Map<String, String[]> CODES = new LinkedHashMap<String, String[]>();   // key -> {code, expiry}
    static final Map<String, Long> GRANTS = new LinkedHashMap<String, Long>();         // key -> expiry
    static final List<String[]> OUTBOX = new ArrayList<String[]>();                     // {mobile, text, time}
    static final List<Map<String, Object>> NOTICES = new ArrayList<Map<String, Object>>();
    static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<String, Map<String, String>>();
    static final Map<String, String[]> WORK_KEYS = new LinkedHashMap<String, String[]>(); // KSN -> {deviceName, key}
    static final List<String[]> FEEDBACK = new ArrayList<String[]>();
    static final Map<String, Integer> LOAN_STATS = new LinkedHashMap<String, Integer>();
    static final Map<String, Integer> SEQ = new LinkedHashMap<String, Integer>();
    static final String[] PHOTOS = {"sfzzm", "sfzfm", "scsfz", "yhkzm"};

    static final class Merchant {
        String no, phone, pwdHash, appType = "", created;
        String openStatus = "10", failedItem = "", opinions = "";
        boolean improve, blacklisted, weixinBound;
        String pendingStatus, pendingFailed, pendingOpinions;
        long reviewAt;
        String regType = "device", referrer = "", checkIdentity = "0", verifiedName = "", verifiedId = "";
        int checkCount, regCountHt, regCountSm;
        final Map<String, String> profile = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();   // "sfzzm" .. "gesture_3"
        String terminalNo = "", payPwd = "";
        /** This merchant's auto-review switch ("1"/"0", set through /_test/merchant); "" follows backend.autoCheckSwitch. */
        String autoCheck = "";
        final List<Card> cards = new ArrayList<Card>();
        BigDecimal shareBalance = BigDecimal.ZERO, shareTotal = BigDecimal.ZERO;
        final List<Map<String, Object>> cashs = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
        /** This merchant's own settings (set through /_test/merchant?set.NAME=value), before the server's. */
        final Map<String, String> settings = new LinkedHashMap<String, String>();

        String cfg(String name, String def) {
            String v = settings.get(name);
            return v != null ? v : Backend.cfg(name, def);
        }

        void setPassword(String pwd) {
            pwdHash = Backend.md5(no + ":" + pwd);
        }

        boolean checkPassword(String pwd) {
            return pwd != null && Backend.md5(no + ":" + pwd).equals(pwdHash);
        }

        /** Applies a review verdict once its time has come. */
        void refresh() {
            if (pendingStatus != null && System.currentTimeMillis() >= reviewAt) {
                openStatus = pendingStatus;
                failedItem = pendingFailed;
                opinions = pendingOpinions;
                pendingStatus = null;
            }
        }

        boolean autoCheck() {
            return "1".equals(autoCheck.isEmpty() ? Backend.cfg("autoCheckSwitch", "0") : autoCheck);
        }

        boolean approved() {
            refresh();
            return "1".equals(openStatus) && improve;
        }

        String p(String k) {
            String v = profile.get(k);
            return v == null ? "" : v;
        }

        String name() {
            return p("merchant_name").isEmpty() ? phone : p("merchant_name");
        }

        /** The settlement card's id (sent back by the app as settleId), "" without a settlement account. */
        String settleId() {
            return p("account_no").isEmpty() ? "" : no.substring(1);
        }
    }

    static final class Bill {
        String no, merchant;
        long issuedAt;
        boolean used;
    }

    static final class Card {
        String cid, accountNo, bankName, cardType, mobile, expDate, merchant;
    }

    static final class Txn {
        String orderId, orderNo, merchant, payWay, cardNo, bankName, status, msg, terminalNo, acqRef, acqAuth;
        String acqSerial, acqBatch, receiptPhone = "";
        BigDecimal amount, fee, settleFee;
        boolean ok, t0;
        long time;
        byte[] signature;

        long settleTime() {
            if (t0) {
                return time;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 9);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            return c.getTimeInMillis();
        }

        boolean settled() {
            return System.currentTimeMillis() >= settleTime();
        }

        BigDecimal net() {
            return amount.subtract(fee).subtract(settleFee);
        }
    }

    // ------------------------------------------------------------------ lookups

    static Merchant byNo(String no) {
        return MERCHANTS.get(no);
    }

    static Merchant byPhone(String phone) {
        for (Merchant m : MERCHANTS.values()) {
            if (m.phone.equals(phone)) {
                return m;
            }
        }
        return null;
    }

    static Merchant newMerchant(String phone, String pwd, String appType) {
        Merchant m = new Merchant();
        m.no = "M" + (100000 + next("merchant"));
        m.phone = phone;
        m.appType = appType;
        m.created = Backend.now("yyyy-MM-dd HH:mm:ss");
        m.setPassword(pwd);
        MERCHANTS.put(m.no, m);
        return m;
    }

    static int next(String counter) {
        Integer n = SEQ.get(counter);
        n = n == null ? 1 : n + 1;
        SEQ.put(counter, n);
        return n;
    }

    /** A numeric sequence number: time stamp plus a 4-digit counter. */
    static String seq(String counter) {
        return Backend.now("yyyyMMddHHmmss") + String.format("%04d", next(counter) % 10000);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RND.nextInt(10));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ codes and the SMS outbox

    static void sms(String mobile, String text) {
        OUTBOX.add(new String[]{mobile, text, Backend.now("yyyy-MM-dd HH:mm:ss")});
    }

    /** Makes a 6-digit code for key, valid 10 minutes, and texts it to mobile. */
    static String newCode(String key, String mobile, String purpose) {
        String code = digits(6);
        CODES.put(key, new String[]{code, "" + (System.currentTimeMillis() + 600000)});
        sms(mobile, "验证码" + code + "，用于" + purpose + "，10分钟内有效，请勿告诉他人。");
        return code;
    }

    /** True (and the code used up) when code is the live code for key. */
    static boolean useCode(String key, String code) {
        String[] c = CODES.get(key);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) {
            return false;
        }
        CODES.remove(key);
        return true;
    }

    static void grant(String key) {
        GRANTS.put(key, System.currentTimeMillis() + 600000);
    }

    static boolean useGrant(String key) {
        Long t = GRANTS.remove(key);
        return t != null && System.currentTimeMillis() <= t;
    }

    // ------------------------------------------------------------------ cards, ID numbers

    /** Card BIN table: prefix, bank, type, CNAPS bank code. */
    static final String[][] BINS = {
            {"622588", "招商银行", "借记卡", "308"}, {"621483", "招商银行", "借记卡", "308"},
            {"439225", "招商银行", "贷记卡", "308"}, {"622575", "招商银行", "贷记卡", "308"},
            {"622202", "中国工商银行", "借记卡", "102"}, {"427020", "中国工商银行", "贷记卡", "102"},
            {"621700", "中国建设银行", "借记卡", "105"}, {"436742", "中国建设银行", "贷记卡", "105"},
            {"622848", "中国农业银行", "借记卡", "103"}, {"622260", "交通银行", "借记卡", "301"},
            {"621661", "中国银行", "借记卡", "104"}, {"433670", "中信银行", "贷记卡", "302"},
            {"622690", "中信银行", "准贷记卡", "302"}, {"622155", "平安银行", "借记卡", "307"}};

    /** {bank, type, bank code} of a well-formed card number (Luhn), or null. */
    static String[] bin(String cardNo) {
        if (!cardNo.matches("\\d{13,19}") || !luhn(cardNo)) {
            return null;
        }
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) {
                return new String[]{b[1], b[2], b[3]};
            }
        }
        return null;
    }

    /** Bank of a possibly masked card number, by its visible first six digits. */
    static String bankOf(String cardNo) {
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) {
                return b[1];
            }
        }
        return "";
    }

    static boolean isCredit(String type) {
        return type.contains("贷记");
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /** Why an 18-digit ID number is not acceptable, or null when it is (check digit, birth date, age range). */
    static String idProblem(String id) {
        id = id.toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            return "身份证号码格式不正确";
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) {
            s += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(s % 11) != id.charAt(17)) {
            return "身份证号码校验不通过";
        }
        Calendar birth = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            birth.setTime(f.parse(id.substring(6, 14)));
        } catch (Exception e) {
            return "身份证号码出生日期不正确";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        int min = Integer.parseInt(Backend.cfg("minAge", "18")), max = Integer.parseInt(Backend.cfg("maxAge", "60"));
        if (age < min || age > max) {
            return "年龄不在" + min + "-" + max + "周岁之间，暂不支持开通";
        }
        return null;
    }

    /** Why a settlement account (holder name, ID, debit card) is not acceptable, or null. */
    static String accountProblem(String name, String id, String cardNo) {
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return "请填写正确的开户名";
        }
        String p = idProblem(id);
        if (p != null) {
            return p;
        }
        String[] b = bin(cardNo);
        if (b == null) {
            return "结算卡号无效或暂不支持该银行";
        }
        return isCredit(b[1]) ? "结算卡不支持信用卡" : null;
    }

    // ------------------------------------------------------------------ review

    /** Submits the merchant's data for review: the verdict follows the rule below, after backend.reviewDelay seconds. */
    static void submitForReview(Merchant m) {
        m.improve = true;
        m.openStatus = "2";
        List<String> failed = new ArrayList<String>();
        List<String> why = new ArrayList<String>();
        if (m.p("merchant_name").length() < 2) {
            failed.add("merchant_name");
            why.add("商户名称");
        }
        if (m.p("province").isEmpty() || m.p("city").isEmpty()) {
            failed.add("province");
            why.add("经营地区");
        }
        if (m.p("address").length() < 4) {
            failed.add("address");
            why.add("经营地址");
        }
        String id = m.p("id_card_no");
        if (!m.p("account_name").matches("[\\u4e00-\\u9fa5·]{2,15}")
                || (!m.verifiedName.isEmpty() && !m.verifiedName.equals(m.p("account_name")))) {
            failed.add("account_name");
            why.add("开户名与认证信息不一致");
        }
        if (idProblem(id) != null || (!m.verifiedId.isEmpty() && !m.verifiedId.equalsIgnoreCase(id))) {
            failed.add("id_card_no");
            why.add("身份证号");
        }
        String[] b = bin(m.p("account_no"));
        if (b == null || isCredit(b[1])) {
            failed.add("account_no");
            why.add("结算卡号");
        } else if (!m.p("bank_name").startsWith(b[0])) {
            failed.add("bank_name");
            why.add("开户行与卡号不符");
        }
        if (m.p("account_province").isEmpty() || m.p("account_city").isEmpty()) {
            failed.add("account_province");
            why.add("开户地区");
        }
        for (String photo : PHOTOS) {
            byte[] f = m.files.get(photo);
            if (f == null || f.length == 0) {
                failed.add(photo);
                why.add(photo + "照片");
            }
        }
        boolean gesture = false;
        for (Map.Entry<String, byte[]> e : m.files.entrySet()) {
            gesture |= e.getKey().startsWith("gesture") && e.getValue().length > 0;
        }
        if (!gesture) {
            failed.add("gesture");
            why.add("手势照片");
        }
        m.pendingStatus = failed.isEmpty() ? "1" : "3";
        m.pendingFailed = String.join(",", failed);
        m.pendingOpinions = failed.isEmpty() ? "资料审核通过" : "以下资料不符合要求：" + String.join("、", why);
        m.reviewAt = System.currentTimeMillis() + 1000L * Long.parseLong(Backend.cfg("reviewDelay", "0"));
        m.refresh();
    }

    // ------------------------------------------------------------------ fees, transactions, referral

    static BigDecimal posFee(BigDecimal amount) {
        BigDecimal fee = amount.multiply(Backend.num("feeRate", "0.6")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        BigDecimal cap = Backend.num("feeCapAmount", "0");
        return cap.signum() > 0 && fee.compareTo(cap) > 0 ? cap : fee;
    }

    /** The extra fee of an instant (T0) settlement. */
    static BigDecimal t0Fee(BigDecimal amount, boolean quick) {
        BigDecimal fee = amount.multiply(Backend.num("extractionRate", "0.1")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                .add(Backend.num(quick ? "kjFixedFee" : "fixedFee", quick ? "1" : "2"));
        BigDecimal min = Backend.num("extractionMinFee", "1");
        return fee.compareTo(min) < 0 ? min : fee;
    }

    /** Records a transaction, and on success credits the referral commissions up three levels. */
    static Txn addTxn(Merchant m, String orderId, String payWay, String cardNo, BigDecimal amount, BigDecimal fee,
                      boolean t0, boolean ok, String status) {
        Txn t = new Txn();
        t.orderId = orderId;
        t.orderNo = orderId;
        t.merchant = m.no;
        t.payWay = payWay;
        t.cardNo = Backend.mask(cardNo);
        t.bankName = bankOf(cardNo);
        t.amount = amount;
        t.fee = ok ? fee : BigDecimal.ZERO;
        t.t0 = t0;
        t.settleFee = t0 && ok ? t0Fee(amount, "fastPay".equals(payWay)) : BigDecimal.ZERO;
        t.ok = ok;
        t.status = status;
        t.time = System.currentTimeMillis();
        t.terminalNo = m.terminalNo;
        t.acqSerial = String.format("%06d", next("serial") % 1000000);
        t.acqBatch = Backend.now("00MMdd");
        t.acqRef = Backend.now("HHmmss") + t.acqSerial;
        t.acqAuth = ok ? digits(6) : "";
        TXNS.put(orderId, t);
        String[] rates = Backend.cfg("shareRates", "0.05,0.03,0.01").split(",");
        Merchant ref = byNo(m.referrer);
        for (int level = 0; ok && ref != null && level < rates.length; level++) {
            BigDecimal share = amount.multiply(new BigDecimal(rates[level].trim()))
                    .divide(new BigDecimal(100), 2, RoundingMode.DOWN);
            if (share.signum() > 0) {
                ref.shareBalance = ref.shareBalance.add(share);
                ref.shareTotal = ref.shareTotal.add(share);
                ref.shares.add(Backend.obj("share_amount", share.doubleValue(),
                        "create_time", Backend.now("yyyy-MM-dd HH:mm:ss"), "grade", level + 1, "from", m.no));
            }
            ref = byNo(ref.referrer);
        }
        return t;
    }

    /** Unsettled (T1) net amounts: the wallet balance. */
    static BigDecimal balance(Merchant m) {
        BigDecimal b = BigDecimal.ZERO;
        for (Txn t : TXNS.values()) {
            if (t.merchant.equals(m.no) && t.ok && !t.settled()) {
                b = b.add(t.net());
            }
        }
        return b;
    }

    /** Merchants referred by m at the given level (1 = directly). */
    static List<Merchant> referred(Merchant m, int grade) {
        List<Merchant> level = new ArrayList<Merchant>(Arrays.asList(m));
        for (int g = 0; g < grade; g++) {
            List<Merchant> nextLevel = new ArrayList<Merchant>();
            for (Merchant x : MERCHANTS.values()) {
                for (Merchant parent : level) {
                    if (parent.no.equals(x.referrer)) {
                        nextLevel.add(x);
                    }
                }
            }
            level = nextLevel;
        }
        return level;
    }

    // ------------------------------------------------------------------ working keys

    /** A working-key block for a reader: PIN, MAC and data keys, each 32 hex digits plus an 8-digit check value. */
    static String workKey(String ksn, String deviceName) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 3; k++) {
            byte[] key = new byte[16];
            RND.nextBytes(key);
            byte[] k24 = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k24, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            byte[] kcv = c.doFinal(new byte[8]);
            sb.append(hex(key)).append(hex(Arrays.copyOf(kcv, 4)));
        }
        WORK_KEYS.put(ksn, new String[]{deviceName, sb.toString()});
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ files

    /** Uploaded photos (files/MERCHANT/NAME.jpg), signatures (files/sign/ORDER.png), images, the APKs. */
    static Backend.Resp file(String path) throws Exception {
        String[] parts = path.split("/");
        byte[] body = null;
        String type = "image/jpeg";
        if (path.startsWith("download/") || path.equals("epay/appdownload")) {
            type = "application/vnd.android.package-archive";
            body = apk(path.equals("epay/appdownload") ? "loan" : Backend.cfg("appVersion", "1.24"));
        } else if (parts.length == 3 && parts[1].equals("sign") && TXNS.containsKey(parts[2].replace(".png", ""))) {
            type = "image/png";
            body = TXNS.get(parts[2].replace(".png", "")).signature;
        } else if (parts.length == 3 && byNo(parts[1]) != null) {
            body = byNo(parts[1]).files.get(parts[2].replaceFirst("\\.jpg$", ""));
        } else if (parts.length >= 2 && parts[parts.length - 1].endsWith(".png")) {
            type = "image/png";
            body = png(parts[parts.length - 1]);
        }
        if (body == null) {
            Backend.Resp nf = Backend.Resp.text("not found: " + path);
            nf.status = 404;
            return nf;
        }
        return Backend.Resp.of(type, body);
    }

    /** A small image with its name drawn on it (notice pictures, QR placeholder). */
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 320, 160);
        g.setColor(Color.WHITE);
        g.drawString(name, 20, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small package file standing for an APK. */
    static byte[] apk(String version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ seed

    static void seed() {
        String[][] n = {
                {"系统升级公告", "为提升服务质量，系统将于本周日凌晨0:00-4:00升级，期间交易可能短暂中断。"},
                {"节假日结算安排", "节假日期间T1交易顺延至节后第一个工作日结算，实时结算不受影响。"},
                {"新功能上线：订单快付", "绑定信用卡即可使用订单快付，详情请点击查看。"},
                {"安全提示", "请妥善保管登录密码与支付密码，工作人员不会向您索要验证码。"},
                {"费率调整通知", "自下月起，刷卡费率保持不变，实时提现手续费下调。"},
                {"机具使用指南", "首次使用请先绑定机具，连接蓝牙后即可收款。"},
                {"推荐有礼", "邀请商户注册并完成交易，即可获得分润奖励。"},
                {"结算卡变更说明", "如需变更结算卡，请在账户信息中提交修改申请。"},
                {"交易限额说明", "单笔刷卡限额5万元，单日限额以审核结果为准。"},
                {"客服时间调整", "客服热线服务时间调整为每日8:00-22:00。"},
                {"风险交易提醒", "请勿为他人套现，异常交易将被暂停结算。"},
                {"欢迎使用", "感谢您选择我们的移动收款服务。"}};
        long t = System.currentTimeMillis();
        for (int i = 0; i < n.length; i++) {
            int id = n.length - i;
            NOTICES.add(Backend.obj("id", id, "noticeIsValid", "1",
                    "noticeImg", Backend.base() + "files/notice/" + id + ".png", "createUser", "admin",
                    "topagenttag", "0", "noticeContent", "<p>" + n[i][1] + "</p>", "noticeTitle", n[i][0],
                    "attachment", "", "posType", Backend.cfg("postype", "12"),
                    "createTime", Backend.time(t - i * 86400000L, "yyyy-MM-dd HH:mm:ss"),
                    "link", i == 2 ? Backend.base() + "noticeContent?id=" + id : ""));
        }
    }
}
