package com.albeza.box;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeza.box.alipay.BlueDeviceDialog;
import com.albeza.box.alipay.CJS2_Itron_PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.T0Dialog;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.DeviceUseGuideActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.PaySetp1Activity;
import com.albeza.box.app.PaySetp3Activity;
import com.albeza.box.app.PaySetp4Activity;
import com.albeza.box.app.PaySetp6Activity;
import com.albeza.box.app.PaySetp7Activity;
import com.albeza.box.app.PaySignWarnActivity;
import com.albeza.box.app.R;
import com.albeza.box.fragment.CardFragmnet;
import com.div.android.util.ABPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8 connect a reader, J9 the reader guide, J10 collect a card payment (P27 through the screens). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaymentTest {

    static final String PAN = "6222021001122334458";

    @Before
    public void setUp() throws Exception {
        Readers.freshProcess();
    }

    @After
    public void clearCard() {
        for (String p : new String[]{"reader.card.pan", "reader.card.expiry", "reader.card.type", "reader.timeout", "reader.ksn", "reader.card.pin"}) {
            System.clearProperty(p);
        }
    }

    /** The device dialog in front (opened by the collect tab's auto-connect or its title icon). */
    static BlueDeviceDialog deviceDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BlueDeviceDialog && d.isShowing()) return (BlueDeviceDialog) d;
        }
        return null;
    }

    static View cardTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardFragmnet) return f.getView();
        }
        throw new AssertionError("no collect tab");
    }

    /** Waits for a toast with the text; a later toast (the sign-in's reply) may already cover it. */
    static void waitToast(Host h, String text) {
        h.until(() -> ShadowToast.showedToast(text) || ShadowToast.showedToast(text + " "));
    }

    /** A merchant approved, with a settlement account (so T+0 is open and the tab goes straight to the reader). */
    static String settledMerchant() {
        String phone = Merchants.register();
        Merchants.review(phone, "1", "");
        Merchants.get("http://127.0.0.1:8088/_test/merchant?mobile=" + phone + "&profile.account_no=6225880137706137");
        return phone;
    }

    /** An approved merchant logs in; the tab's auto-connect opens the dialog; the P27 found nearby is picked. */
    static MainActivity loginAndPickP27(Host h, String phone, String address) {
        MainActivity main = Merchants.login(h, phone, Merchants.PASSWORD);
        h.until(() -> deviceDialog() != null);
        Readers.announce("P27-" + address.substring(12).replace(":", ""), address);
        Readers.pickFirst(h, deviceDialog());
        return main;
    }

    @Test
    public void connectingAReaderBindsItSignsInAndShowsItConnectedAndTheGuideOpens() {
        String phone = settledMerchant();
        Host h = new Host();
        String address = "00:11:22:33:" + phone.substring(7, 9) + ":" + phone.substring(9);
        MainActivity main = loginAndPickP27(h, phone, address);
        // first connection of an unbound merchant: sign-in, then the bind request
        waitToast(h, "绑定机具成功");
        String ksn = ABPreferenceUtils.getStringParam(phone + "_ksn", "");
        String state = Merchants.get("http://127.0.0.1:8088/_test/merchant?mobile=" + phone);
        assertTrue(state, state.contains("\"terminal_no\":\"" + ksn + "\"") && state.contains("\"model\":\"P27\""));

        // J8: the title icon opens the dialog again (it drops the link); picking the bound reader signs it in
        ((ViewGroup) cardTab(main).findViewById(R.id.titleBar)).getChildAt(2).performClick();
        h.until(() -> deviceDialog() != null);
        BlueDeviceDialog dialog = deviceDialog();
        // J9: the guide, from the dialog's hint shown for a bound reader
        dialog.findViewById(R.id.txt_deviceguide).performClick();
        DeviceUseGuideActivity guide = h.until(DeviceUseGuideActivity.class);
        h.view(R.id.rb_blue).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.image_blue).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.image_audio).getVisibility());
        h.view(R.id.rb_audio).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.image_audio).getVisibility());
        h.click(R.id.txt_back);
        h.until(MainActivity.class);

        Readers.announce("P27-" + address.substring(12).replace(":", ""), address);
        Readers.pickFirst(h, dialog);
        waitToast(h, "设备连接成功");
        h.until(() -> main.getString(R.string.connect_ok).equals(
                ((TextView) cardTab(main).findViewById(R.id.tv_blue_state)).getText().toString()));
        assertTrue(ABPreferenceUtils.getStringParam("is_sign", "").endsWith(ksn));
        assertEquals("P27-" + address.substring(12).replace(":", ""), ABPreferenceUtils.getStringParam(phone + "_bluename", ""));

        // a reader bound to this merchant can't be signed in by another one
        String other = settledMerchant();
        Host h2 = new Host();
        loginAndPickP27(h2, other, address);
        waitToast(h2, "绑定机具失败");
    }

    /** Keys an amount on the collect tab's Numpad (its keys' ids are their tags: 1-9, 10 ".", 11 "0", 14 clear). */
    static void amount(Host h, String text) {
        h.click(14);
        for (char c : text.toCharArray()) h.click(c == '.' ? 10 : c == '0' ? 11 : c - '0');
    }

    /** Pays the amount on the tab with the card on the reader, up to the signature, signs and enters the PIN. */
    static void payAndSign(Host h, String money, String pin) {
        amount(h, money);
        h.click(15);
        if (Host.dialog() instanceof T0Dialog && Host.dialog().isShowing()) tap(h, Host.dialog(), "确定"); // T+1 only
        h.until(PaySetp1Activity.class);
        h.until(PaySignWarnActivity.class);
        h.click(R.id.sign_warm_know);
        PaySetp3Activity sign = h.until(PaySetp3Activity.class);
        h.click(R.id.btn_next);
        assertEquals("请签名", Host.toast());
        sign(h);
        h.click(R.id.btn_next);
        h.until(PaySetp4Activity.class);
        for (char c : pin.toCharArray()) h.click(c == '0' ? 11 : c - '0');
        h.click(R.id.btn_next);
    }

    /** The cardholder signs on PaySetp3's pad. */
    static void sign(Host h) {
        View pad = ((ViewGroup) h.view(R.id.write_user_name_space)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int y = 40; y < 200; y += 40) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int x = 20; x <= 300; x += 10) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + (x % 20), 0));
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, y, 0));
        }
    }

    @Test
    public void aSwipedCardIsSignedForPinnedAndPaidAndAnAmountEndingIn44IsDeclined() {
        String phone = settledMerchant();
        Host h = new Host();
        String address = "00:11:22:44:" + phone.substring(7, 9) + ":" + phone.substring(9);
        MainActivity main = loginAndPickP27(h, phone, address);
        waitToast(h, "绑定机具成功");

        h.click(15);
        assertEquals("请输入正确金额", Host.toast());
        amount(h, "5");
        TextView typed = cardTab(main).findViewById(R.id.et_money);
        assertTrue("the amount is cut", typed.getHeight() - typed.getTotalPaddingTop() - typed.getTotalPaddingBottom() >= typed.getLineHeight());
        h.click(15);
        assertEquals("刷卡金额不能低于10.00元", Host.toast());
        assertTrue(main == h.current());

        System.setProperty("reader.card.pan", PAN);
        System.setProperty("reader.card.expiry", "2912");
        payAndSign(h, "100", "12345");
        assertEquals("请输入6位密码或是无密码可以不用输入", Host.toast());
        h.click(1);
        h.click(R.id.btn_next);
        PaySetp7Activity receipt = h.until(PaySetp7Activity.class);
        String text = ((TextView) receipt.findViewById(R.id.tv_receipt)).getText().toString();
        assertTrue(text, text.contains("金额：100元") && text.contains("卡号：622202") && text.contains("订单号："));
        h.click(R.id.tv_skip);
        PaySetp6Activity done = h.until(PaySetp6Activity.class);
        assertTrue(Host.texts(done).toString(), Host.texts(done).contains("刷卡成功"));
        h.click(R.id.btn_next);
        // Main comes back anew (its tab's auto-connect drops the link); the reader is connected again from the title icon
        h.until(() -> h.current() instanceof MainActivity && h.current() != main);
        MainActivity again = (MainActivity) h.current();
        h.run(1000);
        ((ViewGroup) cardTab(again).findViewById(R.id.titleBar)).getChildAt(2).performClick();
        h.until(() -> deviceDialog() != null);
        Readers.announce("P27-" + address.substring(12).replace(":", ""), address);
        Readers.pickFirst(h, deviceDialog());
        waitToast(h, "设备连接成功");

        payAndSign(h, "10.44", "");
        PaySetp6Activity result = h.until(PaySetp6Activity.class);
        assertTrue(Host.texts(result).toString(), Host.texts(result).contains("失败详情：交易失败：余额不足(51)"));
        // 完成 of the first payment cleared its screens, and the first Main, from the stack
        assertTrue(h.history.subList(0, h.history.indexOf(again)).stream().allMatch(android.app.Activity::isDestroyed));
    }

    @Test
    public void aReaderWithItsOwnPinPadPaysFromTheSignatureAndAfterANetworkErrorPaysOnTheNextTap() {
        String phone = settledMerchant();
        Host h = new Host();
        String address = "00:11:22:55:" + phone.substring(7, 9) + ":" + phone.substring(9);
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.until(() -> deviceDialog() != null);
        Readers.announce("P84-" + address.substring(12).replace(":", ""), address);
        Readers.pickFirst(h, deviceDialog());
        waitToast(h, "绑定机具成功");
        System.setProperty("reader.card.pan", PAN);
        System.setProperty("reader.card.expiry", "2912");
        System.setProperty("reader.card.pin", "123456"); // keyed on the reader: no PIN screen
        amount(h, "100");
        h.click(15);
        h.until(PaySignWarnActivity.class);
        h.click(R.id.sign_warm_know);
        h.until(PaySetp3Activity.class);
        sign(h);
        ABPreferenceUtils.saveParam(ApiUtil.TEST_KEY, 1); // the network fails
        ABPreferenceUtils.saveParam(ApiUtil.coreurl, "https://api-core.test.merchant.example/");
        h.click(R.id.btn_next);
        h.quiet();
        ABPreferenceUtils.saveParam(ApiUtil.TEST_KEY, 0);
        assertEquals("网络异常，请稍后再试", Host.toast());
        assertTrue(h.view(R.id.btn_next).isClickable()); // a finger's tap reaches it again
        h.click(R.id.btn_next);
        h.until(PaySetp7Activity.class);
    }

    /** Taps the button with this text on a dialog. */
    static void tap(Host h, Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no " + text + " on " + Host.texts(h.current()));
        found.get(0).performClick();
        h.settle();
    }

    @Test
    public void withoutASettlementAccountPayGoesThroughTheT1NoticeAndAnAudioReaderConnectsWhenPlugged() throws Exception {
        String phone = Merchants.register();
        Merchants.review(phone, "1", "");
        Host h = new Host();
        MainActivity main = Merchants.login(h, phone, Merchants.PASSWORD);
        h.until(() -> Host.dialog() instanceof T0Dialog && Host.dialog().isShowing());
        tap(h, Host.dialog(), "取消");
        amount(h, "100");
        h.click(15);
        assertTrue(Host.dialog() instanceof T0Dialog);
        tap(h, Host.dialog(), "确定");
        assertEquals("设备未连接", Host.toast());

        // the itron reader on the headset jack (a new one: its serial bound to nobody), from the dialog the title icon opens
        System.setProperty("reader.ksn", "SP2" + phone + System.currentTimeMillis());
        ((ViewGroup) cardTab(main).findViewById(R.id.titleBar)).getChildAt(2).performClick();
        h.until(() -> deviceDialog() != null);
        BlueDeviceDialog dialog = deviceDialog();
        dialog.findViewById(R.id.cjs2_view).performClick();
        assertEquals("请插入音频刷卡器", Host.toast());
        main.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
        h.run(100);
        dialog.findViewById(R.id.cjs2_view).performClick();
        waitToast(h, "绑定机具成功");
        h.quiet(); // the reader's sign-in, sent beside the bind, is answered too
        // bound from its sign-in, the audio reader is connected at once; tapping it again signs the bound reader in
        assertEquals(main.getString(R.string.connect_ok), ((TextView) cardTab(main).findViewById(R.id.tv_blue_state)).getText().toString());
        ((ViewGroup) cardTab(main).findViewById(R.id.titleBar)).getChildAt(2).performClick();
        h.until(() -> deviceDialog() != null);
        deviceDialog().findViewById(R.id.cjs2_view).performClick();
        waitToast(h, "设备连接成功");

        amount(h, "100");
        h.click(15);
        tap(h, Host.dialog(), "确定");
        PaySetp1Activity swipe = h.until(PaySetp1Activity.class);
        // the cardholder goes back instead of swiping: the reader's swipe is cancelled and Main is in front again
        ((ViewGroup) swipe.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        h.until(MainActivity.class);

        // the app started again and a new log-in, the reader still plugged in: the log-in reply names the bound reader's
        // model, the collect tab's auto-connect drives the audio reader with its own manager, and a payment goes through
        Readers.freshProcess();
        main.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
        ShadowToast.reset();
        Host again = new Host();
        MainActivity second = Merchants.login(again, phone, Merchants.PASSWORD);
        again.until(() -> PayMangerUtil.getInstance().getPayManger() instanceof CJS2_Itron_PayManger);
        again.until(() -> main.getString(R.string.connect_ok).equals(
                ((TextView) cardTab(second).findViewById(R.id.tv_blue_state)).getText().toString()));
        assertFalse(ShadowToast.showedToast("设备未连接"));
        System.setProperty("reader.card.pan", PAN);
        System.setProperty("reader.card.expiry", "2912");
        payAndSign(again, "100", "123456");
        again.until(PaySetp7Activity.class);
        again.click(R.id.tv_skip);
        assertTrue(Host.texts(again.until(PaySetp6Activity.class)).contains("刷卡成功"));
    }
}
