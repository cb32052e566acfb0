/*
 * Drives the Me tab and the settings, notice, more, about, feedback, push and avatar screens end
 * to end through Host, with merchants created by Merchants against a backend. Most tests register
 * a merchant, log in through meTab and click through by view id. They then check toasts, shown
 * texts, and the Intents handed to other apps in Host.outside. Several tests change shared state
 * partway through, by switching TEST_KEY and host preferences, granting permissions or registering
 * the MediaScanner provider, so their steps depend on order. collectTexts serves the push test and
 * MediaScanner serves the avatar test.
 */
package com.albeza.box;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albeza.box.app.A;
import com.albeza.box.app.AboutActivity;
import com.albeza.box.app.AboutWeixinActivity;
import com.albeza.box.app.BankCardActivity;
import com.albeza.box.app.ChangePassActivity;
import com.albeza.box.app.ChangePhoneSetp1Activity;
import com.albeza.box.app.ChangePhoneSetp2Activity;
import com.albeza.box.app.FeedbackActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.MessageActivity;
import com.albeza.box.app.MoreActivity;
import com.albeza.box.app.NoticeActivity;
import com.albeza.box.app.R;
import com.albeza.box.app.SettingActivity;
import com.albeza.box.app.WebViewActivity;

import com.albeza.box.api.ApiUtil;
import com.div.android.util.ABFileUtil;
import com.div.android.util.ABPreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.jpush.android.service.PushDelivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J29, J38, J41, J42: the Me tab, Settings, notices, More, About, feedback, push, avatar and the orphan screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Logs a new merchant in and opens the Me tab. */
    static Host meTab(String phone) {
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        h.click(R.id.tab_btn_wo);
        // Running 500 ms after the tab click gives the tab's requests time to settle before
        // callers read its views.
        h.run(500);
        return h;
    }

    @Test
    public void changePasswordChecksThenTheNewOneLogsIn() {
        String phone = Merchants.register();
        Host h = meTab(phone);
        h.click(R.id.value_setting);
        h.until(SettingActivity.class);
        h.click(R.id.value_xgmm);
        h.until(ChangePassActivity.class);
        h.type(R.id.et_oldpass, Merchants.PASSWORD);
        h.type(R.id.et_newpass, Merchants.PASSWORD);
        h.type(R.id.et_renewpass, Merchants.PASSWORD);
        h.click(R.id.btn_next);
        // A new password equal to the old one is refused before any request, so the toast can be
        // read right after the click without until.
        assertEquals("新密码和旧密码不能相同", Host.toast());
        h.type(R.id.et_newpass, "new456");
        h.type(R.id.et_renewpass, "new457");
        h.click(R.id.btn_next);
        // A mismatched confirmation is also caught on the device, so this toast too is read
        // straight after the click.
        assertEquals("两次输入密码不相同，请重新输入", Host.toast());
        h.type(R.id.et_renewpass, "new456");
        h.click(R.id.btn_next);
        // Success comes back from the backend, so this step waits for the toast rather than
        // reading it at once.
        h.until(() -> "修改成功".equals(Host.toast()));
        h.until(MainActivity.class);

        // A fresh Host logging in with new456 shows that the backend now accepts the new password.
        Merchants.login(new Host(), phone, "new456");
    }

    @Test
    public void changePhoneMovesTheAccountToAFreeNumberAfterTheRightCode() {
        String phone = Merchants.register();
        Host h = meTab(phone);
        h.click(R.id.value_setting);
        h.until(SettingActivity.class);
        h.click(R.id.value_xgsjhm);
        h.until(ChangePhoneSetp1Activity.class);
        h.type(R.id.et_password, Merchants.PASSWORD);
        h.click(R.id.btn_next);
        h.until(ChangePhoneSetp2Activity.class);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getAll().containsValue(Merchants.PASSWORD)); // checked against the log-in's, never stored in plain

        h.type(R.id.et_phone, phone); // already registered: refused by the backend
        h.click(R.id.btn_time);
        // The refusal comes back from the backend, so the toast is awaited rather than read at
        // once.
        h.until(() -> "该手机号已注册".equals(Host.toast()));

        String newPhone = Merchants.newPhone();
        h.type(R.id.et_phone, newPhone);
        h.click(R.id.btn_time);
        h.until(() -> Merchants.sms(newPhone).contains("验证码"));
        // The code is the first run of four digits in the SMS text recorded for the new number.
        Matcher m = Pattern.compile("(\\d{4})").matcher(Merchants.sms(newPhone));
        assertTrue(m.find());
        String code = m.group(1);
        // The wrong code is four digits that differ from the real one: 0000, or 1111 when the real
        // code is 0000.
        h.type(R.id.et_msg, code.equals("0000") ? "1111" : "0000");
        h.click(R.id.btn_next);
        h.until(() -> "验证码错误".equals(Host.toast())); // the backend checks the code
        h.type(R.id.et_msg, code);
        h.click(R.id.btn_next);
        h.until(() -> "修改手机号成功".equals(Host.toast()));
        MainActivity main = h.until(MainActivity.class);
        h.run(500);
        String shown = ((TextView) main.findViewById(R.id.tv_phone)).getText().toString();
        // The shown number keeps the first three digits and the digits from the eighth onward; for
        // 13912345678 the screen shows 139****5678.
        assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7), shown);

        // Logging in with the new number and the old password shows that only the phone changed.
        Merchants.login(new Host(), newPhone, Merchants.PASSWORD);
    }

    @Test
    public void noticesLoadPageByPageFilterAndOpenAnImageNoticesPage() {
        Host h = meTab(Merchants.register());
        h.until(() -> h.view(R.id.layout_weixin_nobind_notice).getVisibility() == View.VISIBLE);
        h.run(300);
        h.click(R.id.layout_notice);
        h.until(NoticeActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) h.view(R.id.listView);
        ListView lv = pull.getRefreshableView();
        // The first page holds 10 notices. The later total of 12 means page 2 adds 2.
        assertEquals(10, lv.getCount());
        ABPreferenceUtils.saveParam(ApiUtil.TEST_KEY, 1); // the network fails
        ABPreferenceUtils.saveParam(ApiUtil.coreurl, "https://api-core.test.merchant.example/");
        h.pullUp(R.id.listView);
        // Waiting here lets the failed page request finish before the host is switched back, so
        // the retry is a separate request.
        h.quiet();
        ABPreferenceUtils.saveParam(ApiUtil.TEST_KEY, 0); // and is back: page 2 is asked again
        h.pullUp(R.id.listView);
        h.type(R.id.et_search, "结算"); // typed while the next page loads: its rows, without the text, draw unmarked
        // A count above 2 means the unfiltered page has arrived alongside the search, and rows
        // matching the count means every item has been drawn.
        h.until(() -> lv.getCount() > 2 && h.rows().size() == lv.getCount());
        h.click(R.id.tv_cancel);
        // After cancelling, the list shows 12 items, 10 from page 1 and 2 from the retried page 2.
        // So the failed attempt added nothing and the retry added nothing twice.
        h.until(() -> lv.getCount() == 12);
        h.pullUp(R.id.listView);
        // A pull with no further page gives this toast and switches pull-to-refresh off, as the
        // next line checks.
        h.until(() -> "没有更多了...".equals(Host.toast()));
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        h.type(R.id.et_search, "结算");
        // Two of the 12 titles contain the search text, and a text found in none leaves the list
        // empty.
        h.until(() -> lv.getCount() == 2);
        h.type(R.id.et_search, "没有这样的标题");
        h.until(() -> lv.getCount() == 0);
        h.click(R.id.tv_cancel);
        h.until(() -> lv.getCount() == 12);
        // After the filter is cancelled, the list is in PULL_FROM_END mode, not the DISABLED mode
        // set by the last empty page.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());

        // Selecting position 2 brings that row's detail link on screen for tap to find. Its page
        // opens with the notice's title and a URL ending in id=10.
        lv.setSelection(2);
        h.run(100);
        h.tap("查看详情");
        WebViewActivity web = h.until(WebViewActivity.class);
        assertEquals("新功能上线：订单快付", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("noticeContent?id=10"));
    }

    @Test
    public void weixinBannerAndTheUnreadDotCloseAndStayClosedForTheBackendsDays() {
        String phone = Merchants.register();
        Host h = meTab(phone);
        // The dot view is kept from before any wait, so the same view is checked after the notice
        // screen closes.
        View dot = h.view(R.id.notice_point);
        h.until(() -> h.view(R.id.layout_weixin_nobind_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        h.click(R.id.layout_notice); // the newest notice is read now, the WeChat dot stays
        h.until(NoticeActivity.class).finish();
        // settle lets the Me tab react to NoticeActivity finishing before the dot is read again.
        h.settle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        // The detail link is handed to another app as an ACTION_VIEW Intent and recorded as the
        // last entry in outside. The same click hides the dot.
        h.click(R.id.tv_weixin_detail);
        Intent page = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("weixin/bindNotice.html"));
        assertEquals(View.GONE, dot.getVisibility());
        // The close button then hides the banner on this screen.
        h.click(R.id.ibtn_x);
        assertEquals(View.GONE, h.view(R.id.layout_weixin_nobind_notice).getVisibility());

        Host again = meTab(phone); // within the backend's days (3) the bind state is not asked again
        // After running 3000 ms, a bind-state reply would have had time to show the banner again.
        // GONE afterwards means none was acted on within the backend's days.
        again.run(3000);
        assertEquals(View.GONE, again.view(R.id.layout_weixin_nobind_notice).getVisibility());
        again.click(R.id.value_more);
        again.until(MoreActivity.class);
        // The bind information page can still be reached from More while the banner stays closed.
        again.click(R.id.value_weixin);
        again.until(AboutWeixinActivity.class);
    }

    @Test
    public void hotlineDialsOnceThePhonePermissionIsGranted() {
        Host h = meTab(Merchants.register());
        // Both permissions are granted before the click, so the dial produces ACTION_CALL directly
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        h.click(R.id.value_lxwm);
        assertTrue(Host.texts(h.current()).containsAll(Arrays.asList("客服热线", "400-000-0000")));
        h.tap("拨打");
        // The call Intent is the latest one handed outside, and its data is a tel: URI of the
        // number the dialog shows.
        Intent call = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void buyingAReaderShowsTheDealerAndOpensTheMall() {
        String phone = Merchants.register();
        // The review call with 1 runs before log-in, and the reader row's visibility is awaited
        // afterwards.
        Merchants.review(phone, "1", "");
        Host h = meTab(phone);
        h.until(() -> h.view(R.id.value_skq).getVisibility() == View.VISIBLE);
        h.click(R.id.value_skq);
        // The screen's texts are passed as the assertion message, so a missing dealer name shows
        // what was on screen instead.
        assertTrue(Host.texts(h.current()).toString(), Host.texts(h.current()).toString().contains("示例服务商"));
        h.tap("去商城");
        WebViewActivity web = h.until(WebViewActivity.class);
        assertEquals("商城", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://shop.example/mall", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moreOpensTheHelpPageAndTheVideoTutorial() {
        Host h = new Host();
        // MoreActivity is launched directly with no extras and no log-in, so the help and tutorial
        // links work without a merchant.
        h.launch(MoreActivity.class, null);
        h.click(R.id.value_help);
        WebViewActivity web = h.until(WebViewActivity.class);
        assertEquals("帮助中心", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // Help opens inside the app's WebViewActivity, while the video tutorial below leaves the
        // app as an ACTION_VIEW Intent.
        assertEquals("http://m.vendor-a.example/question.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        h.click(R.id.tv_back);
        // MoreActivity must be current again before the next click can find value_spjc.
        h.until(MoreActivity.class);
        h.click(R.id.value_spjc);
        Intent video = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://m.vendor-a.example/video.html", video.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackReachesTheBackend() {
        Host h = meTab(Merchants.register());
        h.click(R.id.value_more);
        h.until(MoreActivity.class);
        h.click(R.id.value_about);
        h.until(AboutActivity.class);
        // The expected text ties this test to the app's current version name.
        assertEquals("版本号：V1.24", ((TextView) h.view(R.id.tv_version)).getText().toString());
        h.click(R.id.btn_fankui);
        h.until(FeedbackActivity.class);
        // The send button follows the text: disabled when empty, enabled with one character, and
        // disabled again once cleared.
        assertFalse(h.view(R.id.btn_feedback).isEnabled());
        h.type(R.id.et_feedback, "x");
        assertTrue(h.view(R.id.btn_feedback).isEnabled());
        h.type(R.id.et_feedback, "");
        assertFalse(h.view(R.id.btn_feedback).isEnabled());
        // nanoTime makes the advice unique, so finding it in what the backend returns for feedback
        // proves that this run's submission arrived.
        String advice = "希望增加语音播报 " + System.nanoTime();
        h.type(R.id.et_feedback, advice);
        h.click(R.id.btn_feedback);
        // Sending closes the feedback screen and returns to AboutActivity with a thanks toast.
        h.until(AboutActivity.class);
        assertEquals("感谢您的反馈", Host.toast());
        assertTrue(Merchants.get("http://127.0.0.1:8088/_test/feedback").contains(advice));
    }

    @Test
    public void aPushShowsTheNoticeDialogOnlyWithTheOverlayPermission() {
        Host h = new Host();
        Application app = RuntimeEnvironment.getApplication();
        // Without the overlay permission, a push message gives only a toast and no dialog.
        PushDelivery.message(app, "结算", "今日款项已结算");
        h.run(100);
        assertEquals("请到应用管理处开启悬浮窗权限", Host.toast());
        assertNull(Host.dialog());

        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // the user allows drawing over other apps
        PushDelivery.message(app, "结算", "今日款项已结算");
        h.run(100);
        assertTrue(Host.dialog().isShowing());
        List<String> shown = new ArrayList<>();
        collectTexts(Host.dialog().getWindow().getDecorView(), shown);
        // The collected texts come in view-tree order: the dialog's title, the pushed message text
        // and its button label.
        assertEquals(Arrays.asList("通知", "今日款项已结算", "我知道了"), shown);
        h.tap("我知道了");
        // Tapping the button dismisses the dialog, but Host.dialog still returns it, so isShowing
        // can be checked.
        assertFalse(Host.dialog().isShowing());

        // A notification push with true also raises a showing dialog that contains the
        // notification's text.
        PushDelivery.notification(app, "系统将于今晚升级", true);
        h.run(100);
        // The list is cleared so that only the new dialog's texts are compared.
        shown.clear();
        collectTexts(Host.dialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), Host.dialog().isShowing() && shown.contains("系统将于今晚升级"));
    }

    /**
     * Walks the tree depth first and adds each visible TextView with non-empty text before its
     * children. Buttons are TextViews, so their labels are collected too. Only the TextView branch
     * checks visibility, so the children of a hidden ViewGroup are still walked.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void aPhotoTakenOrPickedBecomesTheAvatarAndIsShownOnTheNextStart() throws Exception {
        String phone = Merchants.register();
        Host h = meTab(phone);
        MainActivity main = (MainActivity) h.current();
        // The avatar file is named after the phone inside the albeza folder under
        // ABFileUtil.SD_CARD_PATH, so each merchant has a file of its own.
        File avatar = new File(ABFileUtil.SD_CARD_PATH, "albeza/" + phone + ".jpg");

        // Registering MediaScanner under the media store authority before the photo flow starts
        // gives the media store calls on the camera output a provider to answer them.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        h.click(R.id.iv_head);
        h.tap("拍照");
        Intent camera = h.outside.get(h.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) { // the camera app saves the photo
            // Writes a 480 by 640 JPEG at quality 90 to the EXTRA_OUTPUT path before the result is
            // delivered.
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // Delivering RESULT_OK for the camera Intent makes the activity save the avatar file and
        // show a bitmap in the head view.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(avatar.exists());
        assertTrue(((ImageView) h.view(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
        // The file size is kept so that a cancelled second attempt can be shown not to rewrite the
        // file.
        long size = avatar.length();
        h.click(R.id.iv_head);
        h.tap("拍照");
        shadowOf(main).receiveResult(h.outside.get(h.outside.size() - 1), Activity.RESULT_CANCELED, null);
        assertEquals(size, avatar.length()); // a cancelled photo keeps the avatar
        // Deleting the file makes the gallery path prove that it writes a new avatar on its own.
        assertTrue(avatar.delete());

        h.click(R.id.iv_head);
        h.tap("相册");
        Intent pick = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picked image is not saved as it is: its URI is passed on in a crop Intent with the
        // same data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        h.settle();
        Intent crop = h.outside.get(h.outside.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        // The crop result's data extra, a 120 by 120 bitmap, becomes the avatar, and its width is
        // checked again after the next log-in.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        assertTrue(avatar.exists());
        h.click(R.id.iv_head); // a crop app that returns no image leaves the avatar
        h.tap("相册");
        shadowOf(main).receiveResult(h.outside.get(h.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(crop.getData()));
        h.settle();
        // This crop returns an Intent with no data bitmap, and the avatar file from the earlier
        // crop is left in place.
        shadowOf(main).receiveResult(h.outside.get(h.outside.size() - 1), Activity.RESULT_OK, new Intent());

        // A new log-in reads the saved file back, so the head shows the 120-wide crop, not the
        // 480-wide photo.
        Host again = meTab(phone);
        Drawable head = ((ImageView) again.view(R.id.iv_head)).getDrawable();
        assertTrue(head instanceof BitmapDrawable);
        assertEquals(120, ((BitmapDrawable) head).getBitmap().getWidth());
    }

    /** Android's media scanner, which Android 11+ asks about a file:// camera output of an app targeting API < 30. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call by putting a file URI for the path given as arg under EXTRA_STREAM.
         * The method name is not looked at.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as loaded. The remaining methods return
         * null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void messagesAndTheTestScreenOpenAndWorkWhenStartedDirectly() {
        Host h = new Host();
        h.launch(MessageActivity.class, null);
        RadioButton sys = (RadioButton) h.view(R.id.rb_msg_sys), user = (RadioButton) h.view(R.id.rb_msg_user);
        // The system button starts checked, and clicking the user button leaves only that one
        // checked.
        assertTrue(sys.isChecked());
        user.performClick();
        assertTrue(user.isChecked() && !sys.isChecked());
        h.click(R.id.tv_back);
        // Back finishes the only activity, so no current activity remains.
        assertNull(h.current());

        // The same Host logs a new merchant in before the next launch.
        Merchants.login(h, Merchants.register(), Merchants.PASSWORD);
        h.launch(A.class, null);
        h.until(BankCardActivity.class);
    }
}
