package com.albeza.box;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.albeza.box.app.RecordInfoActivity;
import com.albeza.box.app.SelectTypeActivity;
import com.albeza.box.app.SettingActivity;
import com.albeza.box.app.StartPayActivity;
import com.albeza.box.bean.QuickCardModel;
import com.albeza.box.util.QuickPayManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11-J15 quick pay with bound credit cards and J39 new-card pay, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {

    /** A Luhn-valid 16-digit number with the prefix (a BIN the stand-in knows). */
    static String card(String prefix) {
        // The prefix is padded with random digits to 15, and then each check digit from 0 to 9 is
        // tried until the Luhn sum is a multiple of 10.
        StringBuilder s = new StringBuilder(prefix);
        Random r = new Random();
        while (s.length() < 15) s.append(r.nextInt(10));
        // The last digit has weight 1, so each step of d moves the sum by one modulo 10. For a
        // digit prefix, exactly one d of the ten passes, and the throw below is not reached.
        for (int d = 0; d < 10; d++) {
            String n = s.toString() + d;
            int sum = 0;
            // i walks from the right and k counts positions from the right, so every second digit
            // from the right is doubled. For example, "59" gives 9 + (5*2 = 10 → 1) = 10, which is
            // valid.
            for (int i = n.length() - 1, k = 0; i >= 0; i--, k++) {
                int v = (n.charAt(i) - '0') * (k % 2 == 1 ? 2 : 1);
                // Subtracting 9 from a doubled digit above 9 gives the same value as adding its
                // two digits (7*2 = 14 → 5).
                sum += v > 9 ? v - 9 : v;
            }
            if (sum % 10 == 0) return n;
        }
        throw new IllegalStateException();
    }

    /** An approved merchant with a settlement account (the quick-pay gates' needs), plus the given state. */
    static String merchant(String state) {
        // The review is approved first, and then the settlement account is set, which satisfies
        // the quick-pay gates. The caller's state is joined after it with "&", so it must be a
        // query fragment such as "payPwd=111111&card=...".
        String phone = Merchants.register();
        Merchants.review(phone, "1", "");
        Merchants.merchant(phone, "profile.account_no=" + card("622588") + "&" + state);
        return phone;
    }

    /** Collect tab: quick pay, the amount on the keypad, then the pay key. */
    static void quickPay(Host h, String amount) {
        // The keypad's buttons are found by numeric id: digits 1 to 9 use their own value, '.' is
        // 10, '0' is 11 and the pay key is 15. For example, "9.99" clicks ids 9, 10, 9, 9 and then
        // 15.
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

    /** Logs in a fresh process's way: no quick-pay state from an earlier test, then waits for the cards (212/213). */
    static Host login(String phone, int cards) {
        // Both the password flag and the card list are reset because the singleton outlives a
        // test. Without the reset, a list left by an earlier test could satisfy the card-count
        // wait below before this login has loaded its own cards.
        QuickPayManger.getInstance().setHasSetPass(false);
        QuickPayManger.getInstance().setList(new ArrayList<QuickCardModel>());
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.until(() -> QuickPayManger.getInstance().getList().size() == cards);
        h.run(300);
        return h;
    }

    /** Taps the view showing exactly this text under root. */
    static void tap(View root, String text) {
        // A missing text fails with an AssertionError that names the text, instead of a
        // NullPointerException on the click.
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    /**
     * The search is depth-first and checks each node before its children. It returns the first
     * TextView, which includes buttons, whose whole text equals the given text, or null if none
     * does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The decor view of the dialog Host reports lets find() and findViewById search the dialog's
     * content rather than the activity's.
     */
    static View dialogView() {
        return Host.dialog().getWindow().getDecorView();
    }

    static String text(Host h, int id) {
        return ((TextView) h.view(id)).getText().toString();
    }

    static String lastCode(String phone) {
        // The regex keeps the six digits that follow the SMS's leading non-digits and drops the
        // rest. For example, "验证码123456，…" gives "123456".
        return Merchants.sms(phone).replaceAll("\\D*(\\d{6}).*", "$1");
    }

    @Test
    public void j12SetsThePayPasswordFromTheCollectTab() {
        String phone = merchant("x=1");
        // No card is bound and no pay password is set, so the pay key leads to the SMS step of
        // setting a password.
        Host h = login(phone, 0);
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

    @Test
    public void j13ResetsThePayPasswordFromSettingsAndTheNewOnePays() {
        // The merchant starts with pay password 111111 and one bound card, so login waits for
        // exactly one card.
        String phone = merchant("payPwd=111111&card=" + card("439225"));
        Host h = login(phone, 1);
        h.click(R.id.tab_btn_wo);
        h.click(R.id.value_setting);
        h.until(SettingActivity.class);
        h.click(R.id.value_zzzfmm);
        h.until(QuickChangePassMsgActivity.class);
        h.click(R.id.btn_time);
        h.until(() -> "验证码已发送".equals(Host.toast()));
        h.type(R.id.et_msg, lastCode(phone));
        h.click(R.id.btn_next);
        h.until(QuickPayChangePassActivity.class);
        h.type(R.id.et_newpass, "135790");
        h.type(R.id.et_repass, "135790");
        h.click(R.id.btn_next);
        h.until(MainActivity.class);

        // Paying with the old password must fail and the new one must succeed, which shows that
        // the reset reached the backend.
        quickPay(h, "20");
        h.until(QuickShouActivity.class);
        h.type(R.id.et_cvv2, "123");
        h.type(R.id.et_pass, "111111");
        h.click(R.id.btn_next);
        h.until(() -> "支付密码错误".equals(Host.toast()));
        h.type(R.id.et_pass, "135790");
        h.click(R.id.btn_next);
        h.until(QuickPayActivity.class);
    }

    @Test
    public void j14j15AddsACardFromMyCardsSeesItMaskedAndDeletesIt() {
        String phone = merchant("x=1");
        Host h = login(phone, 0);
        h.click(R.id.tab_btn_wo);
        h.click(R.id.value_setting);
        h.until(SettingActivity.class);
        h.click(R.id.value_wdyhk);
        h.until(BankCardActivity.class);
        ((ViewGroup) h.view(R.id.titleBar)).getChildAt(2).performClick(); // title-right "+"
        h.settle();
        h.until(AddQuickCardActivity.class);
        String no = card("622575");
        h.type(R.id.tv_order_id, no);
        // The bank name appears once the number's BIN has been looked up, and the test waits for
        // it before filling in the rest.
        h.until(() -> "招商银行".equals(text(h, R.id.tv_card_type)));
        h.type(R.id.et_yxq, "1230");
        h.type(R.id.et_phone, phone);
        h.click(R.id.btn_next);
        h.until(BankCardActivity.class);
        assertEquals("绑卡成功", Host.toast());
        ListView list = (ListView) h.view(R.id.listView);
        h.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row masks the middle eight digits and keeps the first four and the last four. For
        // example, 6225751234567890 shows as "6225 **** **** 7890".
        assertEquals("6225 **** **** " + no.substring(12), ((TextView) row.findViewById(R.id.tv_bank_id)).getText().toString());

        // The long-click listener is called directly with the adapter's row instead of a touch,
        // which opens the delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0); // long-press, then cancel: the card stays
        tap(dialogView(), "取消");
        h.run(500);
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        tap(dialogView(), "确定");
        // The row disappears only after the delete request has returned.
        h.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", Host.toast());
        assertTrue(Merchants.merchant(phone, "x=1").contains("\"cards\":0"));
    }

    @Test
    public void j11PaysWithTheSecondCardPickedOnTheWheelAndTheRecordsShowIt() {
        String first = card("439225"), second = card("436742");
        String phone = merchant("payPwd=111111&card=" + first);
        Merchants.merchant(phone, "card=" + second);
        Host h = login(phone, 2);
        quickPay(h, "25");
        QuickShouActivity shou = h.until(QuickShouActivity.class);
        assertTrue(text(h, R.id.tv_pay).startsWith("25.00"));
        h.click(R.id.layout_card);
        View picker = dialogView().findViewById(R.id.mPickerView);
        // A drag of 60 px upward (from y=100 to y=40) is meant to turn the wheel one item on to
        // the second card. The bank-name assertion checks that it did, using the last four digits.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 40, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 40, 0));
        dialogView().findViewById(R.id.btnSure).performClick();
        assertEquals("中国建设银行credit(" + second.substring(12) + ")", text(h, R.id.tv_bank_name));
        h.type(R.id.et_cvv2, "123");
        h.type(R.id.et_pass, "111111");
        h.click(R.id.btn_next);
        h.until(QuickPayActivity.class);
        // The wait for the SMS that carries this amount ensures the code read next belongs to this
        // order and not to an earlier one.
        h.until(() -> Merchants.sms(phone).contains("快捷支付25.00元"));
        h.quiet(); // the app has the order the code is for
        h.type(R.id.et_msg, lastCode(phone));
        h.click(R.id.btn_commit);
        h.until(QuickPaySuccActivity.class);
        assertEquals("25.00", text(h, R.id.tv_je));
        h.click(R.id.btn_next);
        h.until(MainActivity.class);
        h.click(R.id.tab_btn_jl);
        // The records tab lists amounts after the fullwidth "￥" sign.
        h.until(() -> Host.texts(h.current()).contains("\uffe525.00"));
        h.clickRow(0);
        List<String> info = Host.texts(h.until(RecordInfoActivity.class));
        // The collected texts are the failure message, so a mismatch shows what the record screen
        // did hold.
        assertTrue(info.toString(), info.contains("支付方式：订单快付") && info.stream().anyMatch(s -> s.matches("订单号：\\d+")));
    }

    @Test
    public void aCardAddedFromTheWheelShowsOnTheReopenedWheel() {
        String phone = merchant("payPwd=111111&card=" + card("439225"));
        Host h = login(phone, 1);
        quickPay(h, "25");
        h.until(QuickShouActivity.class);
        h.click(R.id.layout_card);
        android.app.Dialog wheel = Host.dialog();
        wheel.findViewById(R.id.tv_addCard).performClick();
        h.until(AddQuickCardActivity.class);
        h.type(R.id.tv_order_id, card("622575"));
        h.until(() -> "招商银行".equals(text(h, R.id.tv_card_type)));
        h.type(R.id.et_yxq, "1230");
        h.type(R.id.et_phone, phone);
        h.click(R.id.btn_next);
        h.until(QuickShouActivity.class);
        // The wheel counts as reopened only when a different dialog object is showing, not the one
        // captured before the card was added.
        h.until(() -> Host.dialog() != wheel && Host.dialog().isShowing()); // the list refreshed, the wheel opens again
        assertEquals(2, QuickPayManger.getInstance().getList().size());
    }

    @Test
    public void theGatesBeforeQuickPayStopAtTheFirstFailingCheck() {
        // A registered but unreviewed merchant is stopped with the incomplete-profile toast before
        // any switch is checked.
        String fresh = Merchants.register(); // profile not complete
        quickPay(login(fresh, 0), "20");
        assertEquals("亲爱的用户，您的资料未完善,无法使用订单快付,请及时完善资料", Host.toast());

        String phone = merchant("set.fastPayOpen=0");
        // Each row turns back on the switch that the previous row turned off and turns off the
        // next one, so exactly one gate fails per row, in order. The last row passes every switch,
        // and 9.99 then hits the 10-yuan minimum.
        String[][] cases = {{"set.fastPayOpen=0", "订单快付不可用[002]"},
                {"set.fastPayOpen=1&set.fastpaySwitch=0", "订单快付不可用[003]"},
                {"set.fastpaySwitch=1&set.walletStatus=0", "订单快付不可用[001]"},
                {"set.walletStatus=1&set.cjkExtractionSwitch=0", "订单快付不可用[004]"},
                {"set.cjkExtractionSwitch=1", "订单快付最低金额为10元"}};
        for (String[] c : cases) {
            Merchants.merchant(phone, c[0]);
            Host h = login(phone, 0);
            quickPay(h, "9.99");
            assertTrue(c[1], Host.dialog().isShowing() && Host.texts(h.current()).contains(c[1]));
        }
    }

    @Test
    public void passwordChecks_shortCodeWrongCodeAndTwoDifferentPasswords() {
        String phone = merchant("x=1");
        Host h = login(phone, 0);
        quickPay(h, "20");
        h.until(QuickPaySetMsgActivity.class);
        // A three-digit code is rejected at once, as the assertion without a wait shows.
        h.type(R.id.et_msg, "123");
        h.click(R.id.btn_next);
        assertEquals("验证码错误", Host.toast());
        h.click(R.id.btn_time);
        h.until(() -> "验证码已发送".equals(Host.toast()));
        String code = lastCode(phone);
        h.type(R.id.et_msg, code.equals("000000") ? "111111" : "000000");
        h.click(R.id.btn_next);
        h.until(() -> "验证码错误或已过期".equals(Host.toast()));
        h.type(R.id.et_msg, code);
        h.click(R.id.btn_next);
        h.until(QuickPaySetPassActivity.class);
        h.click(R.id.btn_next);
        assertEquals("请输入支付密码", Host.toast());
        h.type(R.id.et_newpass, "111111");
        h.type(R.id.et_repass, "222222");
        h.click(R.id.btn_next);
        assertEquals("密码输入不一致", Host.toast());
        assertTrue(Merchants.merchant(phone, "x=1").contains("\"payPwdSet\":false"));
    }

    @Test
    public void cardChecks_invalidNumberDebitCardAndTwoDigitExpiry() {
        String phone = merchant("payPwd=111111");
        Host h = login(phone, 0);
        quickPay(h, "20"); // no bound card: straight to adding one
        h.until(AddQuickCardActivity.class);
        // This number fails the Luhn check: from the right, the doubled 4, 9 and 2 give 8, 9 and
        // 4, and adding 3, 2 and 5 makes a sum of 31. The type label shows the rejection without a
        // lookup.
        h.type(R.id.tv_order_id, "4392250000000000");
        assertEquals("暂时只支持信用卡", text(h, R.id.tv_card_type));
        // A debit BIN still shows its bank name, but submitting it is refused with the credit-only
        // toast.
        h.type(R.id.tv_order_id, card("621700"));
        h.until(() -> "中国建设银行".equals(text(h, R.id.tv_card_type)));
        h.type(R.id.et_yxq, "1230");
        h.type(R.id.et_phone, phone);
        h.click(R.id.btn_next);
        assertEquals("暂时只支持信用卡", Host.toast());
        h.type(R.id.tv_order_id, card("427020"));
        h.until(() -> "中国工商银行".equals(text(h, R.id.tv_card_type)));
        // Only the expiry changes here, so the check that needs four digits is the one that fails.
        h.type(R.id.et_yxq, "12");
        h.click(R.id.btn_next);
        assertEquals("请输入卡4位有效期", Host.toast());
        assertTrue(Merchants.merchant(phone, "x=1").contains("\"cards\":0"));
    }

    @Test
    public void payChecks_cvv2NotThreeDigitsAndAWrongSmsCode() {
        String phone = merchant("payPwd=111111&card=" + card("433670"));
        Host h = login(phone, 1);
        quickPay(h, "30");
        h.until(QuickShouActivity.class);
        h.type(R.id.et_pass, "111111");
        // With the password typed, the next button is enabled only once cvv2 has three digits.
        h.type(R.id.et_cvv2, "12");
        assertFalse(h.view(R.id.btn_next).isEnabled());
        h.type(R.id.et_cvv2, "123");
        assertTrue(h.view(R.id.btn_next).isEnabled());
        h.click(R.id.btn_next);
        h.until(QuickPayActivity.class);
        h.until(() -> Merchants.sms(phone).contains("快捷支付30.00元"));
        h.quiet(); // the app has the order the code is for
        String code = lastCode(phone);
        // A wrong but well-formed code is accepted by the form and fails at the backend, which
        // leads to the fail screen and its reason.
        h.type(R.id.et_msg, code.equals("000000") ? "111111" : "000000");
        h.click(R.id.btn_commit);
        h.until(QuickPayFailActivity.class);
        assertTrue(Host.texts(h.current()).toString(), Host.texts(h.current()).contains("失败原因：短信验证码错误"));
    }

    @Test
    public void j39PaysWithANewCardFromStartPay() {
        String phone = merchant("x=1");
        Host h = login(phone, 0);
        // StartPay is opened directly with the amount in the "text" extra. The next button stays
        // disabled until a pay type is chosen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StartPayActivity.class).putExtra("text", "30.00");
        h.launch(StartPayActivity.class, start);
        assertFalse(h.view(R.id.btn_next).isEnabled());
        h.click(R.id.tv_pay_type);
        h.until(SelectTypeActivity.class);
        ListView types = (ListView) h.view(R.id.listview);
        // Position 1 of the type list is the entry that the label check expects, "餐饮美食".
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        h.until(StartPayActivity.class);
        assertEquals("餐饮美食", text(h, R.id.tv_pay_type));
        h.click(R.id.btn_next);
        h.until(QuickPaySDKActivity.class);
        // A debit number is refused with a toast, and the credit number that follows moves on to
        // the step screen.
        h.type(R.id.et_card_no, card("622202"));
        h.click(R.id.btn_pay);
        h.until(() -> "请使用信用卡交易".equals(Host.toast()));
        String no = card("622690");
        h.type(R.id.et_card_no, no);
        h.click(R.id.btn_pay);
        h.until(QuickPaySetpActivity.class);
        // The step screen fills in the order id and bank name asynchronously, and both must be
        // present before the form is filled.
        h.until(() -> text(h, R.id.tv_order_id).length() > 0 && text(h, R.id.tv_bank_name).length() > 0);
        h.type(R.id.et_cvv2, "123");
        h.type(R.id.et_yxq, "1230");
        h.type(R.id.et_phone, phone);
        h.click(R.id.btn_time);
        h.until(() -> "验证码已发送请注意查收".equals(Host.toast()));
        h.type(R.id.et_msg, lastCode(phone));
        h.click(R.id.btn_next);
        h.until(QuickPayResultActivity.class);
        // The test asserts that the result screen is not a QuickPayResultActivity1, then checks
        // its success and amount texts.
        assertFalse(h.current() instanceof QuickPayResultActivity1);
        assertTrue(Host.texts(h.current()).toString(), Host.texts(h.current()).contains("支付成功"));
        assertTrue(Host.texts(h.current()).contains("支付金额：30.00元"));
    }
}
