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

    /** The merchant's state on the stand-in (JSON), after changing the given settings ("name=value", e.g. "autoCheckSwitch=1"). */
    public static String state(String phone, String... settings) {
        StringBuilder url = new StringBuilder("http://127.0.0.1:8088/_test/merchant?mobile=" + phone);
        for (String s : settings) url.append('&').append(s);
        return get(url.toString());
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
