package com.albeza.box;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.albeza.box.app.ChangePassActivity;
import com.albeza.box.app.ChangePhoneSetp1Activity;
import com.albeza.box.app.R;
import com.albeza.box.app.TuiInviteActivity;
import com.albeza.box.app.TuiRecordActivity;
import com.albeza.box.app.TuiSHRecordActivity;
import com.albeza.box.app.TuiSearchActivity;
import com.albeza.box.app.TuiShareActivity;
import com.albeza.box.app.wxapi.WXEntryActivity;
import com.umeng.socialize.ShareAction;
import com.albeza.box.app.TuiShouYiActivity;
import com.albeza.box.app.TuiTiXianActivity;
import com.albeza.box.app.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30-J32 the referral programme (earnings, withdrawal, invite) and J33-J34 the finance tab and the loan app. */
@RunWith(RobolectricTestRunner.class)
public class ReferralFinanceTest {

    /**
     * Referrer a (approved) with b and b2 registered with a's invite code and c with b's; b pays 40000.00, which
     * earns a 0.05% (20.00). Returns {a, b, b2, c}.
     */
    private static String[] referralTree() {
        String a = Merchants.register(), b = Merchants.register(), b2 = Merchants.register(), c = Merchants.register();
        Merchants.review(a, "1", "");
        assertTrue(Merchants.bindInviteCode(b, Merchants.merchantNo(a)).contains("true"));
        assertTrue(Merchants.bindInviteCode(b2, Merchants.merchantNo(a)).contains("true"));
        assertTrue(Merchants.bindInviteCode(c, Merchants.merchantNo(b)).contains("true"));
        Merchants.review(b, "1", "");
        Merchants.pay(b, "40000.00", false);
        return new String[]{a, b, b2, c};
    }

    /** Logs in and opens the Me tab's earnings row once the referral status has shown it. */
    private static Host earnings(String phone) {
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.click(R.id.tab_btn_wo);
        h.until(() -> Host.shown(h.view(R.id.value_shouyi)));
        h.click(R.id.value_shouyi);
        h.until(TuiShouYiActivity.class);
        h.until(() -> Host.texts(h.current()).contains("20.00"));
        h.quiet(); // the earnings asked for on opening have come (the last test may have left 20.00 shown)
        return h;
    }

    private static void back(Host h, Class<?> to) {
        h.current().finish();
        h.until(() -> to.isInstance(h.current()));
    }

    /** Picks last month on the month strip, then January on the date panel it opens: each time the tab loads again. */
    private static void pickMonths(Host h, int rows) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String last = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
        RecordsTest.tapMonth(h, last);
        h.run(100); // the tap's click runs
        h.until(() -> h.rows().size() == rows && !Host.dialog().isShowing());
        RecordsTest.tapMonth(h, last);
        h.run(100);
        ((android.view.ViewGroup) h.view(R.id.mViewPager)).getChildAt(0).findViewById(R.id.ct_item_1).performClick();
        assertEquals(android.view.View.GONE, h.view(R.id.layout_fc).getVisibility()); // picked: the panel closed
        h.until(() -> h.rows().size() == rows && !Host.dialog().isShowing());
    }

    @Test
    public void earningsShowTheSharesOfReferredMerchantsTheirRecordsAndTheMerchantsPerLevel() {
        String[] t = referralTree();
        Host h = earnings(t[0]);
        assertTrue(Host.texts(h.current()).contains("累计分润：20.00元"));
        assertTrue(Host.texts(h.current()).contains("3个"));

        h.click(R.id.value_record);
        h.until(TuiRecordActivity.class);
        h.check(R.id.rb_fr);
        h.until(() -> h.rows().size() == 1);
        assertTrue(h.rows().toString(), h.rows().get(0).contains("￥20.0"));
        pickMonths(h, 1);
        back(h, TuiShouYiActivity.class);

        h.click(R.id.value_mer);
        h.until(TuiRecordActivity.class);
        List<String> counts = Host.texts(h.current());
        assertTrue(counts.toString(), counts.contains("2个") && counts.contains("1个") && counts.contains("0个")
                && counts.contains("三级商户"));
        pickMonths(h, 0); // the merchants tab shows no list: its counts load again
        assertTrue(Host.texts(h.current()).contains("2个"));
        h.click(R.id.value_shanghu_a);
        h.until(TuiSHRecordActivity.class);
        h.until(() -> h.rows().size() == 2);
        pickMonths(h, 2);
        back(h, TuiRecordActivity.class);

        // the level-2 list holds c (referred by b); a search from it finds c
        h.click(R.id.value_shanghu_b);
        h.until(TuiSHRecordActivity.class);
        h.until(() -> h.rows().size() == 1);

        h.click(R.id.tv_right);
        h.until(TuiSearchActivity.class);
        h.type(R.id.et_search, "99999999999");
        h.click(R.id.btn_search);
        h.until(() -> "没有找到该商户".equals(Host.toast()));
        h.type(R.id.et_search, t[3]);
        h.click(R.id.btn_search);
        h.until(TuiSHRecordActivity.class);
        h.until(() -> h.rows().size() == 1);
        assertTrue(h.rows().toString(), h.rows().get(0).contains(t[3].substring(7)));
    }

    @Test
    public void withdrawingTheWholeBalanceEmptiesItAndListsTheWithdrawal() {
        Host h = earnings(referralTree()[0]);
        h.click(R.id.btn_tixian);
        h.until(TuiTiXianActivity.class);
        h.click(R.id.tv_tx_all);
        assertEquals("20.00", ((android.widget.TextView) h.view(R.id.et_tx_money)).getText().toString());
        assertTrue(Host.texts(h.current()).contains("提现手续费为2.0元，届时到账金额为18.0元"));
        h.click(R.id.btn_tixian);
        h.until(TuiShouYiActivity.class);
        assertEquals("提现申请已提交，到账金额18.00元", Host.toast());
        h.until(() -> Host.texts(h.current()).contains("0.00"));

        h.click(R.id.value_record);
        h.until(TuiRecordActivity.class);
        h.until(() -> h.rows().size() == 1);
        assertTrue(h.rows().toString(), h.rows().get(0).contains("￥20.0") && h.rows().get(0).contains("申请中"));
        // the commissions are answered after a switch back to the withdrawals: they don't show there
        h.quiet();
        h.check(R.id.rb_fr);
        Runnable shares = Host.reply();
        h.check(R.id.rb_tx);
        h.hand(shares);
        assertFalse(h.rows().toString(), h.rows().toString().contains("到账成功"));
        h.until(() -> h.rows().size() == 1);
        assertTrue(h.rows().toString(), h.rows().get(0).contains("申请中"));
    }

    /** Twelve withdrawals of 10.00, the first six paid out: rows scrolled away and back show a fee only on paid-out ones. */
    @Test
    public void withdrawalRowsScrolledBackShowTheFeeOfPaidOutWithdrawalsOnly() {
        String[] t = referralTree();
        for (int i = 0; i < 6; i++) Merchants.pay(t[1], "40000.00", false); // a's balance 140.00
        String no = Merchants.merchantNo(t[0]), records = com.albeza.box.api.ApiUtil.TUI_TX_RECORD_URL + "merchantNo=" + no + "&p=1";
        for (int i = 0; i < 12; i++) {
            if (i == 6) { // the records asked for with no delay pay the first six out
                Merchants.get("http://127.0.0.1:8088/_test/config?cashDelay=0");
                Merchants.get(records);
                Merchants.get("http://127.0.0.1:8088/_test/config?cashDelay=60");
            }
            Merchants.get(com.albeza.box.api.ApiUtil.TUI_TX_URL + "merchantNo=" + no + "&amount=10&settleAmount=8&hmac="
                    + com.albeza.box.enc.Md5.md5Str(no + "10" + "8" + "HMAC_KEY_PLACEHOLDER"));
        }
        Host h = earnings(t[0]);
        h.click(R.id.value_record);
        h.until(TuiRecordActivity.class);
        h.until(() -> h.rows().size() == 10);
        android.widget.ListView lv = h.list();
        for (int i = -12; i < 12; i++) lv.scrollListBy(i < 0 ? 80 : -80); // down to the end and back, a row at a time
        h.run(100);
        for (int i = 0; i < lv.getChildCount(); i++) {
            android.view.View row = lv.getChildAt(i);
            android.widget.TextView state = row.findViewById(R.id.tv_state), fee = row.findViewById(R.id.tv_state_msg);
            boolean paid = "到账成功".equals(state.getText().toString());
            assertEquals(state.getText() + " " + fee.getText(), paid, fee.getText().toString().startsWith("手续费"));
            assertEquals(paid, state.getCurrentTextColor() == lv.getResources().getColor(R.color.titlebar_bg_color));
        }
    }

    /** Twelve merchants referred by a, the first six approved: rows scrolled away and back keep their own status's colour. */
    @Test
    public void referredMerchantRowsScrolledBackShowTheColourOfTheirOwnStatus() {
        String a = Merchants.register();
        Merchants.review(a, "1", "");
        for (int i = 0; i < 12; i++) {
            String b = Merchants.register();
            assertTrue(Merchants.bindInviteCode(b, Merchants.merchantNo(a)).contains("true"));
            if (i < 6) Merchants.review(b, "1", "");
        }
        Host h = new Host();
        Merchants.login(h, a, Merchants.PASSWORD);
        h.click(R.id.tab_btn_wo);
        h.until(() -> Host.shown(h.view(R.id.value_shouyi)));
        h.click(R.id.value_shouyi);
        h.until(TuiShouYiActivity.class);
        h.click(R.id.value_mer);
        h.until(TuiRecordActivity.class);
        h.click(R.id.value_shanghu_a);
        h.until(TuiSHRecordActivity.class);
        h.until(() -> h.rows().size() == 10);
        android.widget.ListView lv = h.list();
        for (int i = -12; i < 12; i++) lv.scrollListBy(i < 0 ? 80 : -80); // down to the end and back, a row at a time
        h.run(100);
        for (int i = 0; i < lv.getChildCount(); i++) {
            android.widget.TextView state = lv.getChildAt(i).findViewById(R.id.tv_state);
            assertEquals(state.getText().toString(), "正常".equals(state.getText().toString()),
                    state.getCurrentTextColor() == lv.getResources().getColor(R.color.titlebar_bg_color));
        }
    }

    @Test
    public void aWithdrawalOfNothingTooMuchTooLittleOrNotAboveTheFeeIsRefused() {
        Host h = earnings(referralTree()[0]);
        h.click(R.id.btn_tixian);
        h.until(TuiTiXianActivity.class);
        String[][] cases = {{"", "请输入提现金额"}, {"0", "提现金额请大于0"}, {"25", "可提现金额不足"},
                {"2", "提现金额必须大于提现手续费"}, {"5", "最低提现金额为10.0元"}};
        for (String[] c : cases) {
            h.type(R.id.et_tx_money, c[0]);
            h.click(R.id.btn_tixian);
            assertEquals(c[0], c[1], Host.toast());
            h.run(300);
            assertTrue(h.current() instanceof TuiTiXianActivity);
        }
        h.type(R.id.et_tx_money, "16.10"); // 16.10 - 2.0 is 14.100000000000001 in double arithmetic
        h.click(R.id.btn_tixian);
        h.until(TuiShouYiActivity.class);
        assertEquals("提现申请已提交，到账金额14.10元", Host.toast());
    }

    @Test
    public void inviteShowsTheMerchantNumberAsTheCodeAndSharesIt() throws Exception {
        String a = Merchants.register();
        Merchants.review(a, "1", "");
        Host h = new Host();
        Merchants.login(h, a, Merchants.PASSWORD);
        h.click(R.id.tab_btn_wo);
        h.until(() -> Host.shown(h.view(R.id.value_invite)));
        h.click(R.id.value_invite);
        h.until(TuiShareActivity.class);
        String code = Merchants.merchantNo(a);
        assertTrue(Host.texts(h.current()).contains(code));
        String link = ((android.widget.TextView) h.view(R.id.tv_share_des)).getText().toString();
        assertTrue(link, link.endsWith(com.albeza.box.util.AppUpdateUtil.downloadUrl) && link.contains("/download/app-"));
        h.click(R.id.btn_share_zone); // WeChat comes back through WXEntryActivity with the result
        h.until(() -> "分享成功".equals(Host.toast()));
        assertTrue(h.history.stream().anyMatch(s -> s instanceof WXEntryActivity));
        assertTrue(ShareAction.pending == null);

        // TuiInviteActivity, which nothing opens: its two items open their screens
        h.launch(TuiInviteActivity.class, null);
        h.click(R.id.value_xgmm);
        h.until(ChangePassActivity.class);
        back(h, TuiInviteActivity.class);
        h.click(R.id.value_xgsjhm);
        h.until(ChangePhoneSetp1Activity.class);
    }

    /** Logs in a merchant with a payment of 100.00 this month and opens the finance tab (apptype 81: the H5 page). */
    private static WebView financeTab(Host h, String phone) {
        Merchants.review(phone, "1", "");
        Merchants.pay(phone, "100.00", false);
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.click(R.id.tab_btn_jr);
        WebView web = (WebView) h.view(R.id.webView);
        h.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void financeTabLoadsThePageWithTheMonthTotalAndOpensALinkWithItsTitle() throws Exception {
        String phone = Merchants.register();
        Host h = new Host();
        WebView web = financeTab(h, phone);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("financial.html?merchantNo=" + Merchants.merchantNo(phone) + "&amount=100.00&bgcolor="));

        boolean[] granted = {false}; // the page asks for the location: the merchant is asked first
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.finance-portal.example",
                (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);
        h.tap("允许");
        assertTrue(granted[0]);

        String link = "http://www.finance-portal.example/product.html?id=7&yfbTitle=" + URLEncoder.encode("稳健理财", "UTF-8");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        h.settle();
        WebViewActivity page = h.until(WebViewActivity.class);
        assertTrue(Host.texts(page).contains("稳健理财"));
    }

    @Test
    public void loanLinkOpensTheInstalledLoanAppOrElseDownloadsIt() {
        String phone = Merchants.register();
        Host h = new Host();
        WebView web = financeTab(h, phone);
        String download = "http://203.0.113.10:5080/epay/appdownload?type=Android";

        PackageInfo loanApp = new PackageInfo();
        loanApp.packageName = "cn.albeza.credit";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(loanApp);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, download);
        h.settle();
        Intent open = h.outside.get(h.outside.size() - 1);
        assertEquals("cn.albeza.credit.activity.SplashActivity", open.getComponent().getClassName());
        assertEquals(Merchants.merchantNo(phone), open.getStringExtra("merchantNo"));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("cn.albeza.credit");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, download);
        assertEquals(download, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getDownloadListener().onDownloadStart(download, "", "", "application/vnd.android.package-archive", 0);
        h.settle();
        Intent browser = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(download, browser.getDataString());
    }
    /**
     * The finance tab of the apptypes other than 81/200/128 (FinanceFragmnetSQBSHB; the configured apptype 81 never
     * shows it, so it is put in Main's container here): a banner and the loan tile open their pages, and without the
     * loan app its tile downloads the APK with the progress bar and hands it to the installer.
     */
    @Test
    public void otherApptypesFinanceTabOpensBannerAndLoanPageAndDownloadsTheLoanApp() throws Exception {
        String phone = Merchants.register();
        Host h = new Host();
        com.albeza.box.app.MainActivity main = Merchants.login(h, phone, Merchants.PASSWORD);
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new com.albeza.box.fragment.FinanceFragmnetSQBSHB()).commitNow();

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) h.view(R.id.viewPager);
        long t = android.os.SystemClock.uptimeMillis(); // a drag that a parent takes over (a cancel): the banners turn on
        int[] drag = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < drag.length; i++) pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, drag[i], 200 - i * 60, 50, 0));
        Thread.sleep(400);
        h.run(100);
        int shown = pager.getCurrentItem();
        h.until(() -> pager.getCurrentItem() != shown);
        ((android.view.View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        h.settle();
        WebViewActivity banner = h.until(WebViewActivity.class);
        assertTrue(banner.getIntent().getStringExtra("url").contains("uid=" + Merchants.merchantNo(phone)));
        back(h, com.albeza.box.app.MainActivity.class);

        h.click(R.id.finance_money);
        WebViewActivity loanPage = h.until(WebViewActivity.class);
        assertTrue(loanPage.getIntent().getStringExtra("url").endsWith("-" + Merchants.merchantNo(phone)));
        back(h, com.albeza.box.app.MainActivity.class);

        int before = h.outside.size();
        h.click(R.id.finance_loan_money);
        assertEquals(android.view.View.VISIBLE, h.view(R.id.progress_loan).getVisibility());
        h.until(() -> h.outside.size() > before);
        Intent install = h.outside.get(before);
        assertEquals("application/vnd.android.package-archive", install.getType());
        java.util.zip.ZipFile apk = new java.util.zip.ZipFile(new java.io.File(install.getData().getPath()));
        assertTrue(new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8").contains("version=loan"));
        assertEquals(android.view.View.INVISIBLE, h.view(R.id.progress_loan).getVisibility());

        main.finish(); // the banners stop turning once Main is gone
        h.settle();
        Thread.sleep(2300);
        h.run(100);
        int last = pager.getCurrentItem();
        Thread.sleep(2300);
        h.run(100);
        assertEquals(last, pager.getCurrentItem());
    }
}
