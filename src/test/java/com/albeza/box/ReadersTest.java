package com.albeza.box;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every reader family at the manager level: connect, KSN, a swiped card as PaySetp1 takes it, a timeout, a cancel. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    @Before
    public void setUp() throws Exception {
        Readers.freshProcess();
    }

    @After
    public void clear() {
        for (String p : new String[]{"reader.card.pan", "reader.card.expiry", "reader.card.pin", "reader.ksn", "reader.timeout", "reader.card.type"}) {
            System.clearProperty(p);
        }
    }

    /** The events a manager hands its listener, as "what" and the object. */
    static class Events implements UINotifyListener {
        final List<Integer> whats = new ArrayList<>();
        final List<Object> objs = new ArrayList<>();

        @Override
        public void onUINotify(int what, Object obj) {
            whats.add(what);
            objs.add(obj);
        }

        Object await(Host h, int what) {
            h.until(() -> whats.contains(what) || whats.contains(10) && what != 10);
            if (!whats.contains(what)) throw new AssertionError("expected " + what + ", got " + whats + " " + objs);
            return objs.get(whats.indexOf(what));
        }

        void clear() {
            whats.clear();
            objs.clear();
        }
    }

    /** Runs until the event arrives or the real time runs out. */
    static void waitFor(Host h, Events ev, int what, long ms) {
        long end = System.currentTimeMillis() + ms;
        h.until(() -> ev.whats.contains(what) || System.currentTimeMillis() > end);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachFamilyConnectsSignsInAndDeliversASwipedCardAndReportsATimeoutAndACancel() {
        // tag, Bluetooth name (null: an audio reader on the headset jack), what a cancel and a timeout report
        // (null: nothing; the dynamicode managers only log them, and the screen waits for the cardholder to go back)
        Object[][] families = {
                {6, "P27-0001", null, null}, {11, "P84-0001", null, null},
                {4, "TY63250-01", "交易取消", "刷卡超时"}, {12, "TY63256-01", "交易取消", "刷卡超时"},
                {3, "M188-01", "交易取消", "刷卡超时"}, {5, "ME15-01", "交易取消", "刷卡超时"},
                {8, "YPOS_10-01", "交易取消", "刷卡超时"}, {9, "YPOS_8-01", "交易取消", "刷卡超时"},
                {1, null, null, "设备无应答"}, {2, null, "用户中断操作", "操作超时"}};
        HashMap<String, String> money = new HashMap<>();
        money.put("money", "100.00");
        money.put("md5", "100.00");
        for (Object[] f : families) {
            int tag = (Integer) f[0];
            String name = (String) f[1];
            Host h = new Host();
            PayMangerUtil util = PayMangerUtil.getInstance();
            util.createPayManger(tag);
            PayManger m = util.getPayManger();
            Events ev = new Events();
            m.addUINotifyListener(ev);
            String ksn = String.format("%02d%014d", tag, System.nanoTime() % 100000000000000L) + "0000000000000000";
            System.setProperty("reader.ksn", ksn);
            if (name != null) {
                BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:22:33:44:55:" + String.format("%02d", tag));
                shadowOf(d).setName(name);
                m.connectionDevice(d);
                ev.await(h, 13);
            } else {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG")
                        .putExtra("state", 1).putExtra("microphone", 1));
                h.run(100);
                assertTrue(util.isAudioDeviceConnected());
            }
            m.getSKN();
            String reported = (String) ev.await(h, 6);
            assertEquals(tag == 1 ? ksn.substring(0, 16) : ksn, reported); // bbpos reports the first 16 of 32
            // sign-in of a reader the merchant has bound: the working key goes into the reader
            UserData.getInstance().setTerminal_Status("true");
            m.doTask(100);
            ev.await(h, 104);

            System.setProperty("reader.card.pan", CardPaymentTest.PAN);
            System.setProperty("reader.card.expiry", "2912");
            System.setProperty("reader.card.pin", "123456");
            ev.clear();
            m.swiperCard(money);
            Map<String, String> card = (Map<String, String>) ev.await(h, 8);
            String what = tag + " " + card;
            assertTrue(what, card.get("cardNo").startsWith("622202") && card.get("cardNo").endsWith("4458"));
            assertEquals(what, "No", card.get("isICcard"));
            assertEquals(what, reported, card.get("divNo"));
            assertTrue(what, card.get("transTime").length() >= 12);
            // PaySetp3 skips the phone's PIN pad for a reader with a PIN key, so its PIN must come with the card
            assertEquals(what, Util.isHavePwdKey(card.get("diviDevice")), card.containsKey("cardPwd"));

            // a chip card inserted: the EMV data goes with it
            System.setProperty("reader.card.type", "ic");
            ev.clear();
            m.swiperCard(money);
            Map<String, String> chip = (Map<String, String>) ev.await(h, 8);
            assertEquals(tag + " " + chip, "Yes", chip.get("isICcard"));
            assertTrue(tag + " " + chip, chip.toString().contains("9F0206000000010000")); // the chip signs the 100.00 asked
            for (ShadowLog.LogItem l : ShadowLog.getLogs()) { // the card stays out of the device log
                assertFalse(tag + " " + l.msg, l.msg.contains(card.get("cardNo")) || l.msg.contains(chip.get("cardNo")));
            }
            System.clearProperty("reader.card.type");

            System.clearProperty("reader.card.pan");
            ev.clear();
            m.swiperCard(money);
            waitFor(h, ev, 9, 600); // the reader waits for a card (or has had time to start)
            m.cancelswiperCard();
            waitFor(h, ev, 10, f[2] == null ? 1500 : 8000);
            assertEquals(what, f[2], ev.whats.contains(10) ? ev.objs.get(ev.whats.indexOf(10)) : null);
            assertTrue(what, !ev.whats.contains(8));

            System.setProperty("reader.timeout", "true");
            ev.clear();
            m.swiperCard(money);
            waitFor(h, ev, 10, f[3] == null ? 1500 : 8000);
            assertEquals(what, f[3], ev.whats.contains(10) ? ev.objs.get(ev.whats.indexOf(10)) : null);
            System.clearProperty("reader.timeout");
            m.removeUINotifyListener(ev);
        }
    }
}
