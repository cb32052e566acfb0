/*
 * Robolectric tests drive the account screens through a Host helper (launch, type, click, tap,
 * until) against a local HTTP server on port 8088. Merchants creates accounts, reads the SMS text
 * sent to a phone and changes the server's config with GET requests. Each test reaches a screen,
 * acts, then uses until to wait for asynchronous replies before asserting. Server config and
 * several static fields are shared between tests, so every change is put back in a finally block
 * or in the @After method. The update checks depend on the login key request, which runs only
 * while CustomApplcation.publicKey is empty.
 */
package com.albeza.box;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.ForgetPassActivity;
import com.albeza.box.app.ForgetPassInputActivity;
import com.albeza.box.app.LoginActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.NoteSetp1Activity;
import com.albeza.box.app.R;
import com.albeza.box.app.RegSetp1Activity;
import com.albeza.box.app.RegSetp2Activity;
import com.albeza.box.app.RegSetp3Activity;
import com.albeza.box.app.SettingActivity;
import com.albeza.box.app.SplashActivity;
import com.albeza.box.app.TestUpdateIPAct;
import com.albeza.box.app.WebViewActivity;
import com.albeza.box.util.AppUpdateUtil;
import com.albeza.box.util.UserData;
import com.div.android.util.ABPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 update, J3 log-in checks, J4 register, J5 forgotten password, J35 log out, J36 exit, J37 environment switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void noUpdatePending() { // the update fields and the key are static: they outlive a test
        // keyRequestWithVersions waits for downFlag to become non-empty, so a flag left over from
        // an earlier test would end that wait before any reply arrived.
        AppUpdateUtil.downFlag = "";
        CustomApplcation.publicKey = "";
    }

    /** The login screen with the fields filled in, and no key fetched yet (so the key request runs). */
    private static LoginActivity loginScreen(Host h, String phone, String password) {
        Host.backend();
        // With no key, the first login click sends the key request, and that reply is where the
        // version check and the update dialog come from.
        CustomApplcation.publicKey = "";
        LoginActivity login = h.launch(LoginActivity.class, null);
        h.type(R.id.et_phone, phone);
        h.type(R.id.et_password, password);
        return login;
    }

    /** Sets the stand-in's versions, lets the key request run, and puts the versions back at once (shared server). */
    private static void keyRequestWithVersions(Host h, String latest, String min) {
        // The server reports these versions in its key reply. The finally block puts back 1.24 and
        // 1.0 even when the wait fails, so later tests do not see an update offer.
        Merchants.get("http://127.0.0.1:8088/_test/config?appVersion=" + latest + "&minVersion=" + min);
        try {
            h.click(R.id.btn_login);
            h.until(() -> !AppUpdateUtil.downFlag.isEmpty());
        } finally {
            Merchants.get("http://127.0.0.1:8088/_test/config?appVersion=1.24&minVersion=1.0");
        }
    }

    private static Intent installer(Host h) {
        // Returns the first ACTION_VIEW intent the app sent outside itself, or null when none was
        // sent. This makes it usable directly as an until condition.
        for (Intent i : h.outside) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    private static String code(String phone, int digits) {
        // Finds the first run of exactly the given number of digits in the SMS text. For example,
        // with digits 4 on "...验证码1234..." it returns "1234". If the assertion fails, its message
        // is the SMS itself.
        Matcher m = Pattern.compile("\\d{" + digits + "}").matcher(Merchants.sms(phone));
        assertTrue(Merchants.sms(phone), m.find());
        return m.group();
    }

    // ---- J2 update ----

    @Test
    public void aForcedUpdateDownloadsTheApkToTheInstallerAndClosesLogin() {
        Host h = new Host();
        LoginActivity login = loginScreen(h, Merchants.register(), Merchants.PASSWORD);
        // A minimum of 1.30 makes the update forced: the flag becomes "2" and no ignore button is
        // shown. The optional test below uses a minimum of 1.0 and gets "1".
        keyRequestWithVersions(h, "2.0", "1.30");
        assertEquals("2", AppUpdateUtil.downFlag);
        assertTrue(Host.texts(login).toString(), Host.texts(login).contains("发现新版本"));
        assertFalse(Host.texts(login).contains("忽略"));
        h.tap("立即体验");
        h.until(() -> installer(h) != null);
        Intent install = installer(h);
        // The download must reach the installer as an APK MIME type pointing at a non-empty file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void anUpdateDownloadThatGetsAnErrorPageClosesItsDialogAndInstallsNothing() {
        Host h = new Host();
        LoginActivity login = loginScreen(h, Merchants.register(), Merchants.PASSWORD);
        // The base URL is put back before the tap, yet the download still fails, because its
        // address came in the key reply while the base pointed at the missing path.
        Merchants.get("http://127.0.0.1:8088/_test/config?baseUrl=https://api-core.merchant.example/gone/");
        try {
            keyRequestWithVersions(h, "2.0", "1.30"); // its download address answers 404
        } finally {
            Merchants.get("http://127.0.0.1:8088/_test/config?baseUrl=https://api-core.merchant.example/");
        }
        h.tap("立即体验");
        h.until(() -> !Host.dialog().isShowing());
        // With the download failed, nothing is sent to the installer and Login stays open, unlike
        // the forced update above, which closes it.
        assertEquals(null, installer(h));
        assertFalse(login.isFinishing());
    }

    @Test
    public void ignoringAnOptionalUpdateLetsTheMerchantLogIn() {
        Host h = new Host();
        LoginActivity login = loginScreen(h, Merchants.register(), Merchants.PASSWORD);
        keyRequestWithVersions(h, "2.0", "1.0");
        assertEquals("1", AppUpdateUtil.downFlag);
        assertTrue(Host.texts(login).toString(), Host.texts(login).contains("发现新版本"));
        h.tap("忽略");
        assertFalse(Host.dialog().isShowing());
        assertEquals(null, installer(h));
        h.click(R.id.btn_login); // the key is there now: straight to the log-in request
        h.until(MainActivity.class);
    }

    // ---- J3 log in: the checks ----

    @Test
    public void logInChecksThePhoneThePasswordAndShowsTheServersMessage() {
        Host h = new Host();
        String phone = Merchants.register();
        loginScreen(h, "12345678901", Merchants.PASSWORD);
        // The phone check alone keeps the button disabled even though the password is valid.
        assertFalse(h.view(R.id.btn_login).isEnabled()); // second digit 2
        h.type(R.id.et_phone, phone);
        h.type(R.id.et_password, "ab1");
        assertFalse(h.view(R.id.btn_login).isEnabled()); // 3 characters
        // Four spaces are long enough to enable the button, but pressing it still shows the
        // empty-password toast, so the text is checked after trimming.
        h.type(R.id.et_password, "    ");
        h.click(R.id.btn_login);
        assertEquals("请输入密码", Host.toast());
        h.type(R.id.et_password, "wrong99");
        h.click(R.id.btn_login);
        // The server's own message is shown, and the screen stays on Login.
        h.until(() -> "登录密码错误".equals(Host.toast()));
        h.current(LoginActivity.class);
    }

    // ---- J4 register ----

    @Test
    public void aNewMerchantRegistersReadingTheAgreementAndLandsOnMain() {
        Host h = new Host();
        String phone = Merchants.newPhone();
        // Empty fields, so this only opens Login for the register button.
        loginScreen(h, "", "");
        h.click(R.id.btn_register);
        h.until(RegSetp1Activity.class);
        h.click(R.id.tv_xy);
        WebViewActivity agreement = h.until(WebViewActivity.class);
        assertTrue(Host.texts(agreement).contains("注册协议"));
        // The agreement page loads a bundled asset, not a network page.
        assertEquals("file:///android_asset/xieyi.html", shadowOf((WebView) h.view(R.id.webView)).getLastLoadedUrl());
        h.click(R.id.tv_back);
        h.until(RegSetp1Activity.class);
        h.type(R.id.et_phone, phone);
        h.type(R.id.et_password, "new123");
        h.click(R.id.btn_reg);
        h.until(RegSetp2Activity.class);
        h.click(R.id.btn_time);
        // The code is read only after the SMS arrives. Registration codes are 4 digits; the
        // forgotten-password flow uses 6.
        h.until(() -> Merchants.sms(phone).contains("验证码"));
        h.type(R.id.et_msg, code(phone, 4));
        h.click(R.id.btn_next);
        h.until(RegSetp3Activity.class);
        h.click(R.id.btn_use);
        h.until(MainActivity.class);
        // Finishing registration leaves the new merchant logged in as the current user.
        assertEquals(phone, UserData.getInstance().getPhone());
    }

    @Test
    public void registrationRefusesNoAgreementAKnownPhoneAndAWrongCode() {
        Host h = new Host();
        String known = Merchants.register(), phone = Merchants.newPhone();
        h.launch(RegSetp1Activity.class, null);
        h.type(R.id.et_phone, phone);
        h.type(R.id.et_password, "abcd");
        assertFalse(h.view(R.id.btn_reg).isEnabled()); // no digit next to a letter
        h.type(R.id.et_password, "abc123");
        // The agreement box starts ticked, so this click unticks it; the click on 292 ticks it
        // again.
        h.click(R.id.cb_xy);
        h.click(R.id.btn_reg);
        assertEquals("请阅读并同意注册协议", Host.toast());
        h.click(R.id.cb_xy);
        h.type(R.id.et_phone, known);
        h.click(R.id.btn_reg);
        h.until(() -> "该手机号已注册".equals(Host.toast()));
        h.current(RegSetp1Activity.class);
        h.type(R.id.et_phone, phone);
        h.click(R.id.btn_reg);
        h.until(RegSetp2Activity.class);
        h.click(R.id.btn_time);
        h.until(() -> Merchants.sms(phone).contains("验证码"));
        String right = code(phone, 4);
        // The wrong code is chosen so that it always differs from the real one: "1111" if the real
        // code is "0000", otherwise "0000".
        h.type(R.id.et_msg, right.equals("0000") ? "1111" : "0000");
        h.click(R.id.btn_next);
        // The toast is checked with no wait, so this refusal comes without waiting for a server
        // reply.
        assertEquals("验证码错误", Host.toast());
        h.current(RegSetp2Activity.class);
        h.type(R.id.et_msg, right);
        h.click(R.id.btn_next);
        h.until(RegSetp3Activity.class);
        h.click(R.id.btn_message);
        h.until(NoteSetp1Activity.class);
    }

    // ---- J5 forgotten password ----

    @Test
    public void aForgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        Host h = new Host();
        String phone = Merchants.register();
        // The saved version is what sends SplashActivity straight to Login instead of the
        // first-run pages.
        ABPreferenceUtils.saveParam("isUse", "1.24"); // a returning user: the app starts on Login, the key fetched
        h.launch(SplashActivity.class, null);
        h.until(LoginActivity.class);
        h.type(R.id.et_phone, phone);
        h.click(R.id.btn_forgot_pass);
        h.until(ForgetPassActivity.class);
        h.click(R.id.btn_time);
        h.until(() -> Merchants.sms(phone).contains("找回登录密码"));
        h.quiet();
        h.type(R.id.et_msg, code(phone, 6));
        h.click(R.id.btn_commit);
        h.until(ForgetPassInputActivity.class);
        h.type(R.id.et_newpass, "xyz789");
        // The repeat differs in its last digit, so the reset is refused before any request is
        // sent.
        h.type(R.id.et_repass, "xyz788");
        h.click(R.id.btn_next);
        assertEquals("两次输入密码不相同，请重新输入", Host.toast());
        h.type(R.id.et_repass, "xyz789");
        h.click(R.id.btn_next);
        // Both conditions must hold together: Login is back in front and the success toast is
        // showing.
        h.until(() -> h.current() instanceof LoginActivity && "重置成功".equals(Host.toast()));
        h.type(R.id.et_phone, phone);
        h.type(R.id.et_password, Merchants.PASSWORD);
        h.click(R.id.btn_login);
        // Once the reset is done, the old password is refused and only the new one logs in.
        h.until(() -> "登录密码错误".equals(Host.toast()));
        h.type(R.id.et_password, "xyz789");
        h.click(R.id.btn_login);
        h.until(MainActivity.class);
    }

    @Test
    public void forgottenPasswordChecksThePhoneTheCodeAndTheAccount() {
        Host h = new Host();
        String phone = Merchants.register();
        Host.backend();
        h.launch(ForgetPassActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForgetPassActivity.class)
                .putExtra("text", ""));
        h.type(R.id.tv_msg_phone, "123");
        h.click(R.id.btn_time);
        assertEquals("请输入正确手机号", Host.toast());
        h.type(R.id.et_msg, "000000");
        h.click(R.id.btn_commit); // refused at once: nothing is left waiting
        assertFalse(Host.dialog().isShowing());
        h.type(R.id.tv_msg_phone, phone);
        h.type(R.id.et_msg, "12345");
        // Five digits keep the commit button disabled; a code needs six.
        assertFalse(h.view(R.id.btn_commit).isEnabled());
        h.type(R.id.et_msg, "000000");
        h.click(R.id.btn_commit);
        h.until(() -> "验证码错误或已过期".equals(Host.toast()));
        // A phone that was never registered gets the account error rather than the code error.
        h.type(R.id.tv_msg_phone, Merchants.newPhone());
        h.click(R.id.btn_commit);
        h.until(() -> "请输入正确的账号".equals(Host.toast()));
        h.current(ForgetPassActivity.class);
    }

    // ---- J35 log out, J36 exit ----

    @Test
    public void loggingOutFromSettingsClearsTheUserAndReturnsToLogin() {
        Host h = new Host();
        MainActivity main = Merchants.login(h, Merchants.register(), Merchants.PASSWORD);
        // The properties feed Main's next location lookup. The latitude is read before logging out
        // so the end of the test can show that no further update arrived.
        System.setProperty("location.lat", "31.2304"); // Main's next location finds an address
        System.setProperty("location.lng", "121.4737");
        System.setProperty("location.addr", "上海市黄浦区");
        double lat = UserData.getInstance().getLatitude();
        h.click(R.id.tab_btn_wo);
        h.click(R.id.value_setting);
        h.until(SettingActivity.class);
        h.click(R.id.btn_exit);
        h.tap("取消");
        h.current(SettingActivity.class);
        h.click(R.id.btn_exit);
        assertTrue(Host.texts(h.current()).contains("确定退出当前账号吗？"));
        h.tap("确定");
        h.until(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", UserData.getInstance().getMerchantNo());
        assertEquals("", UserData.getInstance().getPassword());
        // If Main were still locating, six seconds of run time would let the property values reach
        // UserData and change the latitude.
        h.run(6000); // the closed Main locates no more
        System.clearProperty("location.lat");
        assertEquals(lat, UserData.getInstance().getLatitude(), 0);
    }

    @Test
    public void theBackKeyOnMainAsksBeforeExitingAndCancelKeepsTheSession() {
        Host h = new Host();
        String phone = Merchants.register();
        MainActivity main = Merchants.login(h, phone, Merchants.PASSWORD);
        // The key event goes straight to Main, and settle runs the posted work so the dialog is up
        // before the asserts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.settle();
        assertTrue(Host.dialog().isShowing());
        assertTrue(Host.texts(main).contains("确定退出应用吗？"));
        h.tap("取消");
        assertFalse(Host.dialog().isShowing());
        // current returns the same Main instance, so cancelling neither recreated nor replaced it.
        assertEquals(main, h.current(MainActivity.class));
        assertFalse(main.isFinishing());
        assertEquals(phone, UserData.getInstance().getPhone());
        assertFalse(UserData.getInstance().getMerchantNo().isEmpty());
    }

    // ---- J37 environment switch, and an unreachable backend ----

    @Test
    public void theHiddenEnvironmentSwitchMovesRequestsToTheChosenHosts() {
        Host h = new Host();
        String phone = Merchants.register();
        // Typing this string as the password is enough to open the environment screen; no click is
        // needed.
        loginScreen(h, phone, "#*apptype*#");
        TestUpdateIPAct env = h.until(TestUpdateIPAct.class);
        assertTrue(Host.texts(env).toString(), Host.texts(env).toString().contains("appType=81"));
        h.tap("测试");
        // The chosen environment is stored in preferences under "coreurl", and later requests take
        // their host from there.
        assertEquals("https://api-core.test.merchant.example/", ABPreferenceUtils.getStringParam("coreurl"));
        env.onBackPressed();
        h.until(LoginActivity.class);
        h.type(R.id.et_password, Merchants.PASSWORD);
        h.click(R.id.btn_login); // the key request keeps its host; the log-in goes to the test host, which no one serves
        h.until(() -> "网络异常，请稍后再试".equals(Host.toast()));
        h.current(LoginActivity.class);

        Activity again = Merchants.login(new Host(), phone, Merchants.PASSWORD); // a new Login screen is back on production
        assertTrue(again instanceof MainActivity);
    }
}
