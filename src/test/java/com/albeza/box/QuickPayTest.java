package com.albeza.box;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.box.app.AddQuickCardActivity;
import com.albeza.box.app.BankCardActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.QuickChangePassMsgActivity;
import com.albeza.box.app.QuickPayActivity;
import com.albeza.box.app.QuickPayChangePassActivity;
import com.albeza.box.app.QuickPayFailActivity;
import com.albeza.box.app.QuickPayResultActivity;
import com.albeza.box.app.QuickPayResultActivity1;
import com.albeza.box.app.QuickPaySDKActivity;
import com.albeza.box.app.QuickPaySetMsgActivity;
import com.albeza.box.app.QuickPaySetPassActivity;
import com.albeza.box.app.QuickPaySetpActivity;
import com.albeza.box.app.QuickPaySuccActivity;
import com.albeza.box.app.QuickShouActivity;
import com.albeza.box.app.R;
import com.albeza.box.app.SelectTypeActivity;
import com.albeza.box.app.SettingActivity;
import com.albeza.box.app.StartPayActivity;
import com.albeza.box.util.QuickPayManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11-J15 quick pay with bound credit cards and J39 new-card pay, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {

    /** A Luhn-valid 16-digit number with the prefix (a BIN the stand-in knows). */
    static String card(String prefix) {
        StringBuilder s = new StringBuilder(prefix);
        Random r = new Random();
        while (s.length() < 15) s.append(r.nextInt(10));
        for (int d = 0; d < 10; d++) {
            String n = s.toString() + d;
            int sum = 0;
            for (int i = n.length() - 1, k = 0; i >= 0; i--, k++) {
                int v = (n.charAt(i) - '0') * (k % 2 == 1 ? 2 : 1);
                sum += v > 9 ? v - 9 : v;
            }
            if (sum % 10 == 0) return n;
        }
        throw new IllegalStateException();
    }

    /** An approved merchant with a settlement account (the quick-pay gates' needs), plus the given state. */
    static String merchant(String state) {
        String phone = Merchants.register();
        Merchants.review(phone, "1", "");
        Merchants.merchant(phone, "profile.account_no=" + card("622588") + "&" + state);
        return phone;
    }

    /** Collect tab: quick pay, the amount on the keypad, then the pay key. */
    static void quickPay(Host h, String amount) {
        h.until(MainActivity.class);
        h.click(R.id.tab_btn_sk);
        h.view(R.id.rb_kjzf).performClick(); // a radio button: checks itself, no click listener
        View pad = h.view(R.id.numpad);
        for (char c : amount.toCharArray()) {
            pad.findViewById(c == '.' ? 10 : c == '0' ? 11 : c - '0').performClick();
        }
        pad.findViewById(15).performClick();
        h.settle();
    }

    static String lastCode(String phone) {
        return Merchants.sms(phone).replaceAll("\\D*(\\d{6}).*", "$1");
    }

    @Test
    public void j12SetsThePayPasswordFromTheCollectTab() {
        String phone = merchant("x=1");
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.run(500);
        quickPay(h, "20");
        h.until(QuickPaySetMsgActivity.class);
        h.click(R.id.btn_time);
        h.until(() -> "验证码已发送".equals(Host.toast()));
        h.type(R.id.et_msg, lastCode(phone));
        h.click(R.id.btn_next);
        h.until(QuickPaySetPassActivity.class);
        h.type(R.id.et_newpass, "246810");
        h.type(R.id.et_repass, "246810");
        h.click(R.id.btn_next);
        h.until(MainActivity.class);
        assertEquals("支付密码设置成功", Host.toast());
        assertTrue(Merchants.merchant(phone, "x=1").contains("\"payPwdSet\":true"));
        assertTrue(QuickPayManger.getInstance().isHasSetPass());
    }
}
