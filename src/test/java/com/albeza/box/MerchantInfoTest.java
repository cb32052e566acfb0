package com.albeza.box;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.box.app.AccActivity;
import com.albeza.box.app.AccBasicActivity;
import com.albeza.box.app.AccErrActivity;
import com.albeza.box.app.AccPhotoActivity;
import com.albeza.box.app.AccPhotoDemoActivity;
import com.albeza.box.app.AccSettleActivity;
import com.albeza.box.app.AuthExamActivity;
import com.albeza.box.app.EdActivity;
import com.albeza.box.app.CaptureActivity;
import com.albeza.box.app.FacePhotoActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.NoteSetp1Activity;
import com.albeza.box.app.NoteSetp2Activity;
import com.albeza.box.app.NoteSetp3Activity;
import com.albeza.box.app.NoteSetp4Activity;
import com.albeza.box.app.NoteSetp5Activity;
import com.albeza.box.app.R;
import com.albeza.box.app.SelectAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 complete the merchant information (by invite code, or with a bound reader), J7 bind a reader, J18 account and review status, J19 fix rejected information. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoTest {

    /**
     * ID passes the ID checks below, while the variants typed at 721 and 726 fail them; DEBIT is
     * accepted as a settlement card and CREDIT is refused by the backend at 803.
     */
    static final String ID = "110101199003071233", DEBIT = "6225880123456783", CREDIT = "4392250123456781";
    /**
     * Every system property a test here may set; clear() removes each one so no value reaches the
     * next test.
     */
    static final String[] SETTINGS = {"capture.text", "sensetime.idcard.image", "sensetime.idcard.back.image",
            "sensetime.idcard.number", "sensetime.idcard.name", "sensetime.bankcard.image", "sensetime.bankcard.number",
            "sensetime.liveness.image", "reader.ksn"};
    /**
     * A fresh blank JPEG per test, used as the scanned card and liveness images and copied to
     * wherever the camera is asked to write.
     */
    File picture;

    /**
     * Runs before each test and sets the device up as a user would have left it.
     */
    @Before
    public void device() throws Exception {
        // Host.backend returns at once after the first call in the JVM, so only the first test
        // pays for the start.
        Host.backend();
        // Granted up front so no screen stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // Mounted storage lets the screens make the camera's output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture = File.createTempFile("card", ".jpg");
        // A 320x200 RGB image is all black, which is enough to decode as a picture.
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
    }

    @After
    public void clear() {
        // clearProperty on a key never set does nothing, so tests that set none of these are fine.
        for (String s : SETTINGS) System.clearProperty(s);
    }

    static String text(Host h, int id) {
        // Throws the AssertionError of Host.view when the screen in front has no such view.
        return ((TextView) h.view(id)).getText().toString();
    }

    /** Opens the Me tab's account row of a logged-in merchant. */
    static void openAccountRow(Host h) {
        h.click(R.id.tab_btn_wo);
        // Waits for the Me tab's requests, so the account row opens what matches the merchant's
        // state.
        h.quiet();
        h.click(R.id.value_zhzl);
    }

    /** Picks the item at position on the picker the click opens. */
    static void pick(Host h, int opener, int position) {
        // The opener starts SelectAddActivity; until waits for it to be in front before the row at
        // position (counted from 0) is tapped.
        h.click(opener);
        h.until(SelectAddActivity.class);
        h.pick(R.id.listview, position);
    }

    /** The camera app takes the photo the screen asked for. */
    void camera(Host h) throws Exception {
        // The camera request is taken to be the last intent sent outside the app; the assertion
        // catches anything else.
        Intent shot = h.outside.get(h.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to the path of the EXTRA_OUTPUT uri; REPLACE_EXISTING keeps the copy from
        // failing when that file already exists.
        Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The answer carries no data, so the screen must find the photo in the file it named.
        h.answer(shot, Activity.RESULT_OK, null);
    }

    @Test
    public void aNewMerchantCompletesItsInformationWithAutoReviewAndIsApproved() throws Exception {
        // Two merchants: the referrer's phone is what the QR capture returns at 659, and at 763
        // the backend must have recorded the referrer's merchant number.
        String referrer = Merchants.register(), phone = Merchants.register();
        // With autoCheckSwitch=1 step 1 offers the auto-review button, checked visible at 683.
        Merchants.merchant(phone, "autoCheckSwitch=1");
        System.setProperty("capture.text", referrer);
        for (String s : new String[]{"sensetime.idcard.image", "sensetime.idcard.back.image", "sensetime.bankcard.image",
                "sensetime.liveness.image"}) System.setProperty(s, picture.getPath());
        System.setProperty("sensetime.idcard.number", ID);
        System.setProperty("sensetime.bankcard.number", DEBIT);
        // The Host is made after the properties are set, so the first screens already see them.
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);

        // step 1: shop; leaving keeps the draft, coming back restores it
        h.until(NoteSetp1Activity.class);
        h.type(R.id.et_shmc, "张记便利店");
        pick(h, R.id.tv_ProvinceModel, 2);
        pick(h, R.id.tv_Citys, 0);
        h.type(R.id.et_adds, "建设大街100号");
        pick(h, R.id.layout_ht, 0);
        // Leaving step 1 by back and coming in again from the account row must bring the draft
        // back.
        h.current().onBackPressed();
        h.until(MainActivity.class);
        h.click(R.id.value_zhzl);
        h.until(NoteSetp1Activity.class);
        // The restored draft is checked only after the screen's requests have settled.
        h.quiet();
        assertEquals("张记便利店", text(h, R.id.et_shmc));
        // Province row 2 and city row 0, picked above, read back as 石家庄市.
        assertEquals("石家庄市", text(h, R.id.tv_Citys));
        assertEquals("建设大街100号", text(h, R.id.et_adds));
        assertEquals(View.VISIBLE, h.view(R.id.lay_btn_auto).getVisibility());
        h.view(R.id.rb_kj).performClick();
        // The scan icon opens the capture screen, which returns to step 1 with capture.text in the
        // invite code field.
        h.click(R.id.iv_sm);
        h.until(NoteSetp1Activity.class);
        assertEquals(referrer, text(h, R.id.et_yqm));
        h.click(R.id.btn_auto);

        // step 2: settlement account; the bank name comes with the card, the branch from the search screen
        h.until(NoteSetp2Activity.class);
        // Each field takes focus before it is typed into, as a tap on it would give.
        h.view(R.id.et_sfzh).requestFocus();
        h.type(R.id.et_sfzh, ID);
        h.view(R.id.et_khm).requestFocus();
        h.type(R.id.et_khm, "张三");
        h.type(R.id.et_kh, DEBIT);
        pick(h, R.id.tv_ProvinceModel, 2);
        pick(h, R.id.tv_Citys, 1); // 唐山市 first, then 石家庄市: only the last city's branches are offered
        // Each city pick loads that city's branches; quiet waits for the load before the next
        // pick.
        h.quiet();
        pick(h, R.id.tv_Citys, 0);
        h.quiet();
        // The bank name is filled from the card number DEBIT typed above.
        assertEquals("招商银行", text(h, R.id.tv_khh));
        h.click(R.id.tv_zh);
        h.until(NoteSetp5Activity.class);
        assertEquals(3, ((ListView) h.view(R.id.note5_listview)).getCount());
        h.pick(R.id.note5_listview, 0);
        h.type(R.id.note5_et_zh, "招商银行石家庄"); // the pick edited away: no longer a branch of the list
        h.click(R.id.note5_btn_next);
        assertEquals("您输入的支行信息无效，请在列表中选择!", Host.toast());
        // 200 ms of fake time pass before the list is picked again.
        h.run(200);
        h.pick(R.id.note5_listview, 0);
        h.click(R.id.note5_btn_next);
        h.until(NoteSetp2Activity.class);
        assertEquals("招商银行石家庄分行营业部", text(h, R.id.tv_zh));
        pick(h, R.id.tv_ProvinceModel, 3); // another province drops the city of the last one
        // With the city dropped by the province change, next is refused with the city toast.
        h.click(R.id.btn_next);
        assertEquals("请选择城市", Host.toast());
        pick(h, R.id.tv_ProvinceModel, 2);
        pick(h, R.id.tv_Citys, 0);
        h.quiet();
        h.type(R.id.et_sfzh, "110101195003071235"); // over age, typed over the checked ID, focus kept
        h.quiet();
        h.click(R.id.btn_next);
        // The age check shows a dialog rather than a toast, so its text is looked for among the
        // screen's texts and it is closed with 确定.
        assertTrue(Host.texts(h.current()).contains("年龄不在18-60周岁之间，暂不支持开通"));
        h.tap("确定");
        h.type(R.id.et_sfzh, "110101199013071233"); // a wrong ID typed over a good one
        h.click(R.id.btn_next);
        assertEquals("请输入正确的身份证号", Host.toast());
        h.type(R.id.et_sfzh, ID);
        h.quiet();
        h.click(R.id.btn_next);

        // step 3: the ID card and bank card through the scanners, the photo holding the ID through the camera
        h.until(NoteSetp3Activity.class);
        // The rules link opens AuthExamActivity, which is left by back.
        h.click(R.id.tv_rzgf);
        h.until(AuthExamActivity.class).onBackPressed();
        h.until(NoteSetp3Activity.class);
        // Each of the two ID card sides and the bank card opens its scanner and comes back to step
        // 3; 200 ms of fake time then pass before the next.
        for (int id : new int[]{R.id.iv_sfzzm, R.id.iv_sfzfm, R.id.iv_yhkzm}) {
            h.click(id);
            h.until(NoteSetp3Activity.class);
            h.run(200);
        }
        // The three scans alone leave next disabled; only the camera photo of the person holding
        // the ID enables it.
        assertTrue(!h.view(R.id.btn_next).isEnabled());
        h.click(R.id.iv_scffzzp);
        camera(h);
        assertTrue(h.view(R.id.btn_next).isEnabled());
        h.click(R.id.btn_next);

        // liveness, then the submission
        h.until(FacePhotoActivity.class);
        // Liveness checks against sensetime.liveness.image set above and shows the pass text in
        // place.
        h.click(R.id.face_btn_yanzheng);
        h.until(FacePhotoActivity.class);
        h.run(200);
        assertEquals("认证通过!", text(h, R.id.face_warm1));
        h.click(R.id.face_btn_apply);
        h.until(NoteSetp4Activity.class);
        h.click(R.id.btn_next);
        h.until(MainActivity.class);

        // The record comes back as text; each check looks for a JSON field exactly as the backend
        // writes it, and the message shows the whole record on failure.
        String state = Merchants.merchant(phone, "");
        assertTrue(state, state.contains("\"openStatus\":\"1\"") && state.contains("\"merchant_name\":\"张记便利店\"")
                && state.contains("gesture_10") && state.contains("scsfz") && state.contains("\"account_no\":\"" + DEBIT + "\""));
        assertTrue(state, state.contains("\"referrer\":\"" + Merchants.merchantNo(referrer) + "\""));
    }

    @Test
    public void theShopAndSettlementChecksNameWhatIsWrong() {
        String phone = Merchants.register();
        Merchants.merchant(phone, "autoCheckSwitch=1");
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);
        h.until(NoteSetp1Activity.class);
        h.quiet();
        h.type(R.id.et_adds, "建设大街100号");
        // 5200 ms of fake time pass so the locating attempt can end in its failure toast.
        h.click(R.id.tv_lock); // no position to be had: the address typed stays and the failure shows
        h.run(5200);
        assertEquals("定位失败...", Host.toast());
        assertEquals("建设大街100号", text(h, R.id.et_adds));
        // The checks run in order: the missing name is named first, then the digits-only name,
        // then the city dropped by a province change.
        h.click(R.id.btn_auto);
        assertEquals("请输入商户名称", Host.toast());
        h.type(R.id.et_shmc, "12345");
        h.click(R.id.btn_auto);
        assertEquals("商户名称不能含特殊字符或纯数字/字母", Host.toast());
        h.click(R.id.tv_Citys);
        assertEquals("请先选择省份", Host.toast());
        h.type(R.id.et_shmc, "张记便利店");
        pick(h, R.id.tv_ProvinceModel, 2);
        pick(h, R.id.tv_Citys, 0);
        pick(h, R.id.tv_ProvinceModel, 3); // another province drops the city of the last one
        h.click(R.id.btn_auto);
        assertEquals("请选择城市", Host.toast());

        // Step 2 is opened directly, on top of step 1, as nothing else in this test leads to it.
        h.launch(NoteSetp2Activity.class, null);
        h.type(R.id.et_sfzh, ID);
        h.type(R.id.et_khm, "张三");
        // Differs from DEBIT only in the last digit and is refused before any request, when the
        // province picker is tapped.
        h.type(R.id.et_kh, "6225880123456780");
        h.click(R.id.tv_ProvinceModel);
        assertEquals("请输入正确银行卡号", Host.toast());
        h.type(R.id.et_kh, CREDIT);
        h.click(R.id.tv_ProvinceModel);
        // CREDIT passes the number check; the refusal comes from the backend, so its reply is
        // waited for.
        h.quiet();
        assertEquals("银行卡不支持结算,请修改", Host.toast());
    }

    @Test
    public void theScreensNothingOpensDoTheirWork() {
        System.setProperty("sensetime.idcard.image", picture.getPath());
        System.setProperty("sensetime.idcard.back.image", picture.getPath());
        System.setProperty("sensetime.idcard.number", ID);
        Host h = new Host();
        // Opened with the rectified image asked for, the ID scanner finishes by itself and returns
        // the back side with a non-empty image.
        Activity scanner = h.launch(com.albeza.box.app.MyIDCardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.albeza.box.app.MyIDCardActivity.class).putExtra("com.sensetime.card.rectifiedImage", true));
        h.until(scanner::isFinishing);
        assertEquals("请继续扫描身份证背面", Host.toast());
        // Result code 1 is what the scanner sets here, not RESULT_OK.
        assertEquals(1, shadowOf(scanner).getResultCode());
        Intent read = shadowOf(scanner).getResultIntent();
        assertEquals(com.sensetime.idcard.IDCard.Side.BACK,
                ((com.sensetime.idcard.IDCard) read.getParcelableExtra("com.sensetime.card.scanResult")).getSide());
        assertTrue(read.getByteArrayExtra("com.sensetime.card.rectifiedImage").length > 0);

        // The gesture screen started with tag 7 answers code 100 and text gesture_8, the tag plus
        // one.
        Activity gesture = h.launch(com.albeza.box.app.AccGesturectivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.albeza.box.app.AccGesturectivity.class).putExtra("tag", 7));
        h.click(R.id.btn_next);
        assertEquals(100, shadowOf(gesture).getResultCode());
        assertEquals("gesture_8", shadowOf(gesture).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void anApprovedMerchantSeesWhatTheBackendHolds() {
        String phone = Merchants.approved();
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);
        h.until(AccActivity.class);
        h.quiet();
        // An approved merchant has no error banner on the account screen.
        assertEquals(View.GONE, h.view(R.id.tv_err).getVisibility());
        h.click(R.id.layout_item1);
        h.until(AccBasicActivity.class);
        assertEquals("张记便利店", text(h, R.id.tv_shmc));
        assertEquals("河北省石家庄市", text(h, R.id.tv_jyss));
        // The basic information is shown read-only, so commit stays disabled.
        assertTrue(!h.view(R.id.btn_commit).isEnabled());
        h.current().onBackPressed();
        h.until(AccActivity.class);
        h.quiet();
        h.click(R.id.layout_item2);
        h.until(AccSettleActivity.class);
        assertEquals(Merchants.CARD, text(h, R.id.tv_jszh));
        assertEquals("招商银行石家庄分行营业部", text(h, R.id.tv_khh));
        h.click(R.id.layout_kl);
        h.until(EdActivity.class);
        // The fee rate the backend holds for an approved merchant, shown as 0.6.
        assertEquals("0.6", text(h, R.id.tv_sk_kl));
    }

    @Test
    public void aRejectedMerchantCorrectsTheFailedNameAndIsReviewedAgain() {
        String phone = Merchants.approved();
        // The name is made digits-only and the review set to status 3 with merchant_name and
        // province as the failed items.
        Merchants.merchant(phone, "profile.merchant_name=12345");
        Merchants.review(phone, "3", "merchant_name,province");
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);
        h.until(AccActivity.class);
        h.quiet();
        h.click(R.id.tv_err);
        h.until(AccErrActivity.class);
        assertEquals("资料不符合要求", text(h, R.id.tv_err));
        h.click(R.id.btn_next);
        h.until(AccBasicActivity.class);
        // Only failed items can be edited: the name is enabled, the address is not.
        assertTrue(h.view(R.id.tv_shmc).isEnabled() && !h.view(R.id.tv_adds).isEnabled());
        assertTrue(!h.view(R.id.btn_commit).isEnabled()); // the digits-only name must be corrected first
        h.type(R.id.tv_shmc, "张记超市");
        // The province field was a failed item, so it is typed into here.
        h.type(R.id.tv_jyss, "山东省济南市");
        h.click(R.id.btn_commit);
        h.until(MainActivity.class);
        assertEquals("资料已提交，请等待审核", Host.toast());
        String state = Merchants.merchant(phone, "");
        assertTrue(state, state.contains("\"openStatus\":\"1\"") && state.contains("\"merchant_name\":\"张记超市\"")
                && state.contains("\"province\":\"山东省济南市\""));
    }

    @Test
    public void aRejectedMerchantRetakesTheFailedPhotoAfterTheSample() throws Exception {
        String phone = Merchants.approved();
        // A rejection naming only the sfzzm photo.
        Merchants.review(phone, "3", "sfzzm");
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);
        h.until(AccActivity.class);
        h.quiet();
        h.click(R.id.layout_item3);
        h.until(AccPhotoActivity.class);
        // Commit stays disabled until the failed photo is retaken.
        assertTrue(!h.view(R.id.btn_commit).isEnabled());
        h.click(R.id.layout_acc1);
        // The sample screen comes before the camera; its next button goes back to the photo
        // screen, which then sends the camera request.
        h.until(AccPhotoDemoActivity.class);
        h.click(R.id.btn_next);
        h.until(AccPhotoActivity.class);
        camera(h);
        assertTrue(h.view(R.id.btn_commit).isEnabled());
        h.click(R.id.btn_commit);
        h.until(MainActivity.class);
        String state = Merchants.merchant(phone, "");
        // An empty failed_item shows the rejection was cleared by the new submission.
        assertTrue(state, state.contains("\"openStatus\":\"1\"") && state.contains("\"failed_item\":\"\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no image decodes to nothing, as on a device
    public void aRejectedAutoCheckedMerchantRetakesTheLivenessPhoto() throws Exception {
        String phone = Merchants.approved();
        Merchants.merchant(phone, "autoCheckSwitch=1");
        // The rejection names only the liveness photo, gesture_3.
        Merchants.review(phone, "3", "gesture_3");
        File notAnImage = File.createTempFile("face", ".jpg");
        Files.write(notAnImage.toPath(), "no image".getBytes());
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);
        h.until(AccActivity.class);
        h.quiet();
        h.click(R.id.layout_item3);
        h.until(AccPhotoActivity.class);
        // The liveness check passes with this file, but since it does not decode, commit must stay
        // disabled.
        System.setProperty("sensetime.liveness.image", notAnImage.getPath()); // passes, but leaves no image that loads
        h.click(R.id.layout_acc5);
        h.until(AccPhotoActivity.class);
        h.run(200);
        assertTrue(!h.view(R.id.btn_commit).isEnabled());
        // With a real image the same liveness run enables commit.
        System.setProperty("sensetime.liveness.image", picture.getPath());
        h.click(R.id.layout_acc5);
        h.until(AccPhotoActivity.class);
        h.run(200);
        h.click(R.id.btn_commit);
        h.until(MainActivity.class);
        String state = Merchants.merchant(phone, "");
        assertTrue(state, state.contains("\"failed_item\":\"\"") && state.contains("gesture_10"));
    }

    /** The merchant picks the P27 reader nearby in NoteSetp1's bind dialog, until the bind is answered. */
    static Host bindReader(String phone) throws Exception {
        // Readers.freshProcess runs before the Host, so the new screens start from a reader state
        // of their own.
        Readers.freshProcess();
        Host h = new Host();
        Merchants.login(h, phone, Merchants.PASSWORD);
        openAccountRow(h);
        h.until(NoteSetp1Activity.class);
        h.click(R.id.tv_bind);
        // The device dialog the bind click opened is kept before the reader is announced, so the
        // pick lands on it.
        android.app.Dialog devices = Host.dialog();
        Readers.announce("P27-0001", "00:11:22:33:44:55");
        // A new toast is the bind's answer, success or refusal; the count taken before the pick
        // tells it apart from older toasts.
        int toasts = ShadowToast.shownToastCount();
        Readers.pickFirst(h, devices);
        h.until(() -> ShadowToast.shownToastCount() > toasts);
        h.quiet();
        h.run(200);
        return h;
    }

    @Test
    public void aReaderIsBoundToOneMerchantOnly() throws Exception {
        // A KSN unique to this run, so the backend has not seen it bound: nanoTime 1234567890123
        // gives P2767890123.
        String ksn = "P27" + System.nanoTime() % 100000000, first = Merchants.register(), second = Merchants.register();
        System.setProperty("reader.ksn", ksn);
        try {
            Host h = bindReader(first);
            // The success toast is compared with its trailing space as shown.
            assertEquals("绑定机具成功 ", Host.toast());
            assertTrue(text(h, R.id.tv_key_jjbh).contains(ksn) && h.view(R.id.btn_next).isEnabled());
            assertTrue(Merchants.merchant(first, "").contains("\"terminal_no\":\"" + ksn + "\""));
            // the reader route of step 1 goes on with the reader, no invite code asked
            h.type(R.id.et_shmc, "张记便利店");
            pick(h, R.id.tv_ProvinceModel, 2);
            pick(h, R.id.tv_Citys, 0);
            h.type(R.id.et_adds, "建设大街100号");
            pick(h, R.id.layout_ht, 0);
            // With a bound reader, next goes on from step 1 to step 2 without an invite code.
            h.click(R.id.btn_next);
            h.until(NoteSetp2Activity.class);
            // The second merchant binds the same KSN and must be refused, with next disabled and
            // no terminal recorded.
            h = bindReader(second);
            assertEquals("该机具已被其他商户绑定", Host.toast());
            assertTrue(!h.view(R.id.btn_next).isEnabled());
            assertTrue(Merchants.merchant(second, "").contains("\"terminal_no\":\"\""));
        } finally {
            // Cleared even when an assertion fails, as well as by clear().
            System.clearProperty("reader.ksn");
        }
    }
}
