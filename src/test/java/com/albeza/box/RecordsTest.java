/*
 * Checks the records tab and the e-receipt screen end to end against the test server.
 * merchantWithPayments builds an approved merchant with two payments through the Merchants
 * helpers, and recordsTab logs that merchant in on a new Host and opens the tab. Each test then
 * waits with h.until for the asynchronously loaded rows before asserting on their texts. tapMonth
 * drives the month strip with real touch events, and ReferralFinanceTest reuses it.
 */
package com.albeza.box;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeza.box.app.PaySetp5Activity;
import com.albeza.box.app.PaySetp3Activity;
import com.albeza.box.app.PaySetp6Activity;
import com.albeza.box.app.R;
import com.albeza.box.app.RecordInfoActivity;
import com.albeza.box.app.RecordOverInfoActivity;
import com.div.android.util.ABFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16 transaction records, J17 settlement records (records tab) and J40 the e-receipt (PaySetp5, started directly). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /** An approved merchant with a T1 payment of 100.00 and a T0 (settled at once) payment of 250.00 this month. */
    private static String merchantWithPayments() {
        String phone = Merchants.register();
        Merchants.review(phone, "1", "");
        // The last argument picks the settlement: false makes the T1 payment and true the T0 one
        // that the settlement test expects to see settled.
        Merchants.pay(phone, "100.00", false);
        Merchants.pay(phone, "250.00", true);
        return phone;
    }

    /**
     * Returns before the list loads, so callers must wait for their rows.
     */
    private static Host recordsTab(String phone) {
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.click(R.id.tab_btn_jl);
        return h;
    }

    @Test
    public void transactionRecordsListTheMonthWithItsTotalAndOpenADetailAndAnEmptyMonthIsEmpty() {
        String phone = merchantWithPayments();
        Host h = recordsTab(phone);
        // Both rows must be in before the header is read: 100.00 + 250.00 gives the 350.0 total,
        // which is shown with one decimal.
        h.until(() -> h.rows().size() == 2);
        assertTrue(Host.texts(h.current()).contains("本月交易总额：350.0元"));
        List<String> rows = h.rows();
        // Row 0 is the 250.00 payment, which was made second, so the later payment is listed
        // first.
        assertTrue(rows.toString(), rows.get(0).contains("￥250.00") && rows.get(0).contains("T0") && rows.get(0).contains("交易成功"));
        assertTrue(rows.toString(), rows.get(1).contains("￥100.00") && rows.get(1).contains("T1"));

        h.clickRow(0);
        List<String> info = Host.texts(h.until(RecordInfoActivity.class));
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertTrue(info.toString(), info.contains("商户编号：" + Merchants.merchantNo(phone)) && info.contains("支付方式：" + app + "设备")
                && info.contains("交易金额：250.00元") && info.contains("交易状态：交易成功")
                && info.stream().anyMatch(t -> t.startsWith("参考号：")) && info.stream().anyMatch(t -> t.startsWith("授权码：")));
        // Finishing the detail and waiting for it to leave brings the list back, so the month
        // strip can be tapped.
        h.current().finish();
        h.until(() -> !(h.current() instanceof RecordInfoActivity));

        // the month before holds nothing: the empty item shows and the total is 0
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1 in the label; add also rolls the year, so a
        // January run picks December of the year before.
        c.add(Calendar.MONTH, -1);
        // The empty view is captured before the tap because the wait below polls it.
        android.widget.ListView list = h.list();
        View empty = list.getEmptyView();
        tapMonth(h, c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
        h.until(() -> Host.shown(empty));
        // With no items, getCount counts only the header views, so equality means there are no
        // data rows.
        assertEquals(list.getHeaderViewsCount(), list.getCount());
    }

    /** Taps the month's label where the strip shows it; the label must show whole. */
    static void tapMonth(Host h, String text) {
        TextView label = (TextView) monthTab(h, text);
        // A label clipped shorter than one text line fails here instead of being tapped at a point
        // the user could not reach.
        assertTrue(text + " is cut", label.getHeight() >= label.getLineHeight());
        int[] at = new int[2];
        label.getLocationInWindow(at);
        // Both events share one down time, so they form a single gesture. They are sent in window
        // coordinates to the decor view, so the strip's own touch handling chooses the label, as
        // it would for a finger.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f, 0);
            h.current().getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the work the tap posted, such as the month's reload.
        h.settle();
    }

    /**
     * Only direct children of the scroller are searched. The first exact text match wins, and an
     * AssertionError is thrown if there is none.
     */
    private static View monthTab(Host h, String text) {
        ViewGroup scroller = (ViewGroup) h.view(R.id.scrollView);
        for (int i = 0; i < scroller.getChildCount(); i++) {
            View v = scroller.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no month " + text);
    }

    @Test
    public void settlementRecordsListTheSettledPaymentWithItsFeeAndSwitchBack() {
        String phone = merchantWithPayments();
        Host h = recordsTab(phone);
        h.until(() -> h.rows().size() == 2);
        h.check(R.id.rb_dz);
        // 250.00 less the 0.6% fee (1.50) and the T0 fee (0.1% + 2 = 2.25); the T1 payment settles tomorrow
        h.until(() -> h.rows().stream().anyMatch(r -> r.contains("￥246.25") && r.contains("已结算") && r.contains("T0")));
        // The wait above guarantees such a row exists, so this loop stops.
        int row = 0;
        while (!h.rows().get(row).contains("￥246.25")) row++;
        h.clickRow(row);
        List<String> info = Host.texts(h.until(RecordOverInfoActivity.class));
        // The total fee is 1.50 + 2.25 = 3.75, and 250.00 − 3.75 leaves 246.25.
        assertTrue(info.toString(), info.contains("手续费：3.75元") && info.contains("246.25"));
        h.current().finish();
        h.until(() -> !(h.current() instanceof RecordOverInfoActivity));

        h.check(R.id.rb_jy);
        h.until(() -> h.rows().size() == 2 && h.rows().get(1).contains("￥100.00"));
        // the settlements are answered after a switch back to the payments: they don't show there
        h.quiet();
        h.check(R.id.rb_dz);
        Runnable settled = Host.reply();
        h.check(R.id.rb_jy);
        h.hand(settled);
        assertFalse(h.rows().toString(), h.rows().toString().contains("￥246.25"));
        h.until(() -> h.rows().size() == 2 && h.rows().get(1).contains("￥100.00"));
    }

    @Test
    public void eReceiptPaysAndTextsTheReceiptToTheCardholdersPhone() throws Exception {
        String phone = Merchants.register();
        Merchants.review(phone, "1", "");
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);

        // what the payment screens before it hold: a bill number, the card read, the PIN and the signature saved
        String bill = new com.xml.parse.Datagram(Merchants.get(com.albeza.box.api.ApiUtil.BILLNO_CODE + "merchantNo="
                + Merchants.merchantNo(phone) + "&userName=" + phone)).get("orderId");
        HashMap<String, String> card = new HashMap<>();
        card.put("cardNo", "622202******3440");
        card.put("divNo", "P27DIV");
        card.put("trackMsg", "TRACK" + bill);
        card.put("transTime", "261217120000");
        // The path joins PaySetp3Activity.signPic with the tempOrderId "sign1" passed below, so
        // PaySetp5 finds the signature where the earlier screen would have saved it.
        File sign = new File(ABFileUtil.SD_CARD_PATH + PaySetp3Activity.signPic + "sign1.png");
        sign.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sign)) {
            // A 20 by 10 PNG is enough to stand in as the saved signature.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaySetp5Activity.class).putExtra("cardinfo", card)
                .putExtra("orderIdKeyBefore", bill).putExtra("money", "88.00").putExtra("pwd", "123456")
                .putExtra("tempOrderId", "sign1");
        h.launch(PaySetp5Activity.class, i);

        String holder = Merchants.newPhone();
        // A four-digit number keeps the next button disabled; only the full phone number enables
        // it.
        h.type(R.id.et_phone, "1234");
        assertFalse(h.view(R.id.btn_next).isEnabled());
        h.type(R.id.et_phone, holder);
        assertTrue(h.view(R.id.btn_next).isEnabled());
        h.click(R.id.btn_next);
        PaySetp6Activity done = h.until(PaySetp6Activity.class);
        assertEquals("yes", done.getIntent().getStringExtra("success"));
        // The receipt SMS sent to the cardholder's phone must carry both the 88.00 amount and the
        // bill number.
        String receipt = Merchants.sms(holder);
        assertTrue(receipt, receipt.contains("88.00元") && receipt.contains(bill));
    }
}
