package com.albeza.box;

import com.albeza.box.app.LoginActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/** Merchants on the backend stand-in, for the tests whose job starts after registration. */
public class Merchants {

    public static final String PASSWORD = "abc123";
    private static final Random RANDOM = new Random();

    /** A phone number nobody has registered yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a merchant as RegSetp2's simpleMer request does. */
    public static String register() {
        Host.backend();
        String phone = newPhone();
        String reply = get("https://api-client.merchant.example/auto/simpleMer?mobile=" + phone + "&password=" + PASSWORD);
        if (!reply.contains("merchant_no")) throw new IllegalStateException(reply);
        return phone;
    }

    /** The settlement account of the merchants made by submitted(): holder, ID number, debit card. */
    public static final String HOLDER = "张三", ID = "110101199003071233", CARD = "6225880123456783";

    /**
     * A new merchant whose complete, consistent information (shop, settlement account, the five photos) the
     * stand-in holds as if submitted through the notes steps; its review rule has decided: approved.
     */
    public static String approved() {
        String phone = register();
        String state = get("http://127.0.0.1:8088/_test/submit?mobile=" + phone + "&merchant_name=" + enc("张记便利店")
                + "&province=" + enc("河北省") + "&city=" + enc("石家庄市") + "&address=" + enc("建设大街100号")
                + "&account_name=" + enc(HOLDER) + "&id_card_no=" + ID + "&account_no=" + CARD
                + "&bank_name=" + enc("招商银行石家庄分行营业部") + "&cnaps_no=308100000013&account_province=" + enc("河北省")
                + "&account_city=" + enc("石家庄市") + "&photos=sfzzm,sfzfm,scsfz,yhkzm,gesture_3");
        if (!state.contains("\"openStatus\":\"1\"")) throw new IllegalStateException(state);
        return phone;
    }

    /** Decides the merchant's review now (1 approved, 3 rejected) through the stand-in's test path. */
    public static String review(String phone, String status, String failedItem) {
        return get("http://127.0.0.1:8088/_test/review?mobile=" + phone + "&status=" + status
                + "&failed_item=" + enc(failedItem));
    }

    /** Changes the merchant's state on the stand-in (/_test/merchant; query like "profile.account_no=...&payPwd=..."). */
    public static String merchant(String phone, String query) {
        return get("http://127.0.0.1:8088/_test/merchant?mobile=" + phone + "&" + query);
    }

    /** The last SMS the stand-in sent to the phone. */
    public static String sms(String phone) {
        return get("http://127.0.0.1:8088/_test/sms?mobile=" + phone);
    }

    /** Logs in through the Login screen, as a person would, and waits for Main. */
    public static MainActivity login(Host h, String phone, String password) {
        h.launch(LoginActivity.class, null);
        h.type(R.id.et_phone, phone);
        h.type(R.id.et_password, password);
        h.click(R.id.btn_login);
        return h.until(MainActivity.class);
    }

    /** The merchant number the stand-in gave the phone (its referral invite code). */
    public static String merchantNo(String phone) {
        String state = get("http://127.0.0.1:8088/_test/merchant?mobile=" + phone);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"merchant_no\"\\s*:\\s*\"([^\"]+)\"").matcher(state);
        if (!m.find()) throw new IllegalStateException(state);
        return m.group(1);
    }

    /** Enters the referrer's invite code for the phone's merchant as NoteSetp1 does (bindInviteCode with its hmac). */
    public static String bindInviteCode(String phone, String inviteCode) {
        com.div.android.api.Task task = new com.div.android.api.Task(com.albeza.box.api.ApiUtil.bindInviteCode_url, 25, false);
        task.addParam("invite_code", inviteCode);
        task.addParam("merchant_no", merchantNo(phone));
        task.addParam("hmac", task.getHMACM("API", com.albeza.box.api.ApiUtil.bindInviteCode_suffix, task.getParams()));
        return get(com.albeza.box.api.ApiUtil.bindInviteCode_url + query(task.getParams()));
    }

    /**
     * A card payment recorded as the app sends it (billNo, then merGather with PaySetp3's hmac and transMac);
     * t0 asks for instant settlement. Returns the order id; fails unless the backend accepted it.
     */
    public static String pay(String phone, String amount, boolean t0) {
        String no = merchantNo(phone), core = com.albeza.box.api.ApiUtil.BILLNO_CODE;
        String bill = new com.xml.parse.Datagram(get(core + "merchantNo=" + no + "&userName=" + phone)).get("orderId");
        java.util.Map<String, String> p = new java.util.LinkedHashMap<>();
        p.put("fastGetMoney", t0 ? "1" : "0");
        p.put("tradeId", "merGather");
        p.put("amount", amount);
        p.put("billNo", bill);
        String track = "TRACK" + bill, transTime = new java.text.SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date());
        p.put("hmac", com.albeza.box.enc.Md5.encode(phone + amount + track + (Long.parseLong(bill) + 20181818)));
        p.put("transMac", com.albeza.box.enc.Md5.encode("P27DIV" + track + "null" + amount + transTime));
        p.put("merchantNo", no);
        p.put("loginMobile", phone);
        p.put("cardNo", "6222020200112233440");
        p.put("divNo", "P27DIV");
        p.put("trackMsg", track);
        p.put("transTime", transTime);
        com.xml.parse.Datagram reply = new com.xml.parse.Datagram(get(com.albeza.box.api.ApiUtil.SWIP_CARD_URL + query(p)));
        if (!"true".equals(reply.getHeader("succeed"))) throw new IllegalStateException(reply.getHeader("errMsg"));
        return reply.get("orderId");
    }

    static String query(java.util.Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
