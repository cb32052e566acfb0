/*
 * Runs the card payment screen: an on-screen keypad fills the amount field, and a radio group
 * picks between swiping on a card reader and the quick-pay path. On start it subscribes to reader
 * connection changes and local broadcasts, then runs showDialog, which either sends the merchant
 * to profile or review dialogs or auto-connects the saved reader. Each pay path runs a chain of
 * checks against UserData; the first failing check shows its own dialog or toast and stops. All
 * network calls go through sendHttpRequest, whose numbered tasks share one callback switch;
 * passing checks end in task 101 (order number, then PaySetp1Activity) or 219 (amount check, then
 * QuickShouActivity). Reader discovery and connection events arrive through the shared listener
 * field, which builds a pay manager matching the saved device name.
 */
package com.albeza.box.fragment;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseFragment;
import com.div.android.util.ABPreferenceUtils;
import com.div.android.view.TitleBar;
import com.albeza.box.alipay.BlueDeviceDialog;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.SwipeConfig;
import com.albeza.box.alipay.T0Dialog;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.AccActivity;
import com.albeza.box.app.AddQuickCardActivity;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.NoteSetp1Activity;
import com.albeza.box.app.PaySetp1Activity;
import com.albeza.box.app.QuickPaySetMsgActivity;
import com.albeza.box.app.QuickShouActivity;
import com.albeza.box.app.R;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.bean.QuickCardModel;
import com.albeza.box.receiver.ReceiverListener;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.MathUtil;
import com.albeza.box.util.MoneyTools;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.QuickPayManger;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.albeza.box.view.Numpad;
import com.xml.parse.Datagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application pushes reader connection changes into getDeviceBlueState through the first
 * interface; the second handles switching between swipe and quick pay.
 */
public class CardFragmnet extends ABBaseFragment implements ReceiverListener.DeviceBlueStateListener,RadioGroup.OnCheckedChangeListener{

    //本地广播
    private LocalReceiver localReceiver;
    /**
     * Also used to send the card-list refresh broadcast after task 213 succeeds.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept so showDeviceDialog can tell whether a picker is already on screen.
     */
    BlueDeviceDialog mBlueDeviceDialog;
    /**
     * Taken from the application, so the current pay manager and its connection state are shared
     * beyond this fragment.
     */
    PayMangerUtil payMangerUtil;

    TitleBar titleBar;
    TextView tv_blue_state;
    TextView et_money;
    RadioGroup radio_group;
    RadioButton rb_sk;
    RadioButton rb_kjzf;
    LinearLayout ll_layout;
    /**
     * Writes typed digits into et_money and calls clickListener when its pay key is pressed.
     */
    Numpad numpad;
    /**
     * Holds the most recently built dialog; each create method replaces it.
     */
    CustomDialog mCustomDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card;
    }

    @Override
    protected void initWidget() {
        // Restores the saved pay-type flag, false when nothing was saved, overwriting the field's
        // initial value.
        isPayType = ABPreferenceUtils.getBooleanParam("last_paytype", false);
        //初始化本地广播
        localReceiver=new LocalReceiver();
        // Both actions go to the same receiver, which uses the action string to pick a wallet
        // refresh or a card-list reload.
        localBroadcastManager=LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.albeza.box.fragment.cardfragmnet");
        intentFilter.addAction("com.albeza.bky.app.refresh");
        localBroadcastManager.registerReceiver(localReceiver,intentFilter);

        // Later code reads the pay manager from here afresh each time rather than keeping its own
        // copy.
        payMangerUtil= CustomApplcation.getInstance().getPayMangerUtil();
        titleBar= getViewById(R.id.titleBar);
        tv_blue_state= getViewById(R.id.tv_blue_state);
        et_money= getViewById(R.id.et_money);
        radio_group= getViewById(R.id.radio_group);
        //是否显示两个支付选项
        if (Util.isCJK_SQB()){
            radio_group.setVisibility(View.VISIBLE);
        }else {
            radio_group.setVisibility(View.GONE);
        }
        rb_sk= getViewById(R.id.rb_sk);
        rb_kjzf= getViewById(R.id.rb_kjzf);
        ll_layout= getViewById(R.id.ll_layout);
        numpad= getViewById(R.id.numpad);
        // From here on, et_money's text is the amount that every later check and request reads.
        numpad.setTextView(et_money);
        numpad.setPayCardListener(clickListener);
        // Paired with the removal in onDestroy so the application does not keep calling a
        // destroyed fragment.
        CustomApplcation.getInstance().addDeviceBlueStateListener(this);
        //设置蓝牙图标
        setStateIcon(CustomApplcation.deviceBluestate);
        // Runs last because its dialogs, progress dialog and auto-connect need the views bound
        // above.
        showDialog();
    }

    /**
     * Order id parsed from the task 101 response and passed as text to PaySetp1Activity.
     */
    long orderIdKeyBefore=0;
    /**
     * Only the blue_200 branch sets this; once it is true, later matching devices are ignored and
     * blue_204 no longer reports that nothing was found.
     */
    boolean isFoundDev=false;
    /**
     * Saved device name for this phone, read before discovery starts and compared with each found
     * device's name.
     */
    String tempBluename;
    /**
     * Current reader driver; callers reload it from payMangerUtil before each use.
     */
    PayManger payManger= null;
    /**
     * Cleared at the start of each search and filled by blue_200 events.
     */
    public List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    /**
     * Filled from the task 12 response.
     */
    Account mAccount;
    @Override
    protected void eventOnClick() {
        // Checked before the change listener is attached, so onCheckedChanged does not fire here;
        // that is why the layout and title button are set by hand just below.
        rb_sk.setChecked(true);
        ll_layout.setVisibility(View.VISIBLE);
        titleBar.setShowRight(View.VISIBLE);
        // The title bar's right button asks for location and audio permissions; if granted,
        // doSomething opens the device picker.
        titleBar.setRightOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onRightClick(View view) {
                //刷卡器可能使用音频口
                reqBlueRecordAudioPerm();
            }
        });
        radio_group.setOnCheckedChangeListener(this);
        // Fetches quick-pay password status and the card list up front, so the quick-pay branch of
        // clickListener can read them without waiting.
        sendHttpRequest(212);
        sendHttpRequest(213);
    }

    /**
     * PermissionGen calls this when the permissions asked for with request code 100 are granted.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        showDeviceDialog();
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething(){
        showToast(getString(R.string.permission_denied));
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the result to PermissionGen so it can call the annotated success or fail method
        // for code 100.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles the keypad's pay key and sends the amount down the swipe or quick-pay path according
     * to the checked radio button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String nums;
            // Swipe path: once the trade-mode check passes, a cash-out switch of "0" shows the
            // T0Dialog, whose confirm button checks the device itself; any other value goes
            // through checkNextAct's amount checks.
            if (rb_sk.isChecked()) {//刷卡支付
                if (showTransModeDialog()){
                    if ("0".equals(UserData.getInstance().getCjkExtractionSwitch())){
                        createT1Dialog();
                    }else {
                        checkNextAct();
                    }
                }
            }else {//快捷支付
                // The && chain stops at the first check that fails, so the user sees only that
                // check's dialog; order is profile, fast-pay status, switch, status, T0 flag, time
                // window.
                if (showExamDialog() && showFastPayStatus() && showFastPaySwitch()
                        && showStatus() && showQuickT0() && showFastTimeStatus()){
                    nums = et_money.getText().toString().trim();
                    if (MoneyTools.isAmount(nums)){
                        // Amount is formatted to two decimals by MathUtil.twoNumber before being
                        // compared with the quick-pay minimum.
                        nums = MathUtil.twoNumber(nums);
                        if (showMinFastDialog(Double.parseDouble(nums))) {
                            // Needs a quick-pay password (task 212) and at least one saved card
                            // (task 213); missing either sends the user to set it up rather than
                            // validating the amount.
                            if (QuickPayManger.getInstance().isHasSetPass()){
                                if (QuickPayManger.getInstance().getList().size() > 0){
                                    showProgressDialog();
                                    sendHttpRequest(219);
                                }else {
                                    goActivity(AddQuickCardActivity.class);
                                }
                            }else{
                                goActivity(QuickPaySetMsgActivity.class);
                            }
                        }
                    }else{
                        showToast("请输入正确金额");
                    }
                }
            }
        }
    };

    //展示认证资料弹窗
    private boolean showExamDialog(){
        // Passes only when open status is "1" and the profile is complete. Otherwise the toast
        // depends on status: "3" means review failed, "2" means still under review, and any other
        // value means the profile is incomplete. For example, status "1" with improve false gets
        // the incomplete message.
        boolean isOK = true;
        String status = UserData.getInstance().getOpenStatus();
        if (!("1".equals(status) && UserData.getInstance().getImprove())) {
            String msg = "";
            if ("3".equals(status)) {
                msg = "亲爱的用户，您的资料审核失败，无法使用订单快付，请及时修改资料";
            }else if ("2".equals(status)) {
                msg = "亲爱的用户,您的资料正在审核中,无法使用订单快付,请稍后";
            }else {
                msg = "亲爱的用户，您的资料未完善,无法使用订单快付,请及时完善资料";
            }
            showToast(msg);
            isOK = false;
        }
        return isOK;
    }

    //展示交易模式弹窗
    private boolean showTransModeDialog(){
        // Because && binds tighter than ||, this passes when trade mode is "0", or when open
        // status is "1" and the profile is complete. With mode "1": status "2" or "3" gets a
        // single information dialog, and any other status gets a two-button dialog whose second
        // button opens NoteSetp1Activity.
        boolean isOK = true;
        String transMode = UserData.getInstance().getTransMode();
        String openStatus = UserData.getInstance().getOpenStatus();
        if (!("0".equals(transMode) || "1".equals(openStatus) && UserData.getInstance().getImprove())){
            if ("3".equals(openStatus) || "2".equals(openStatus)){
                DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "亲爱的用户,抱歉,您的资料审核通过后才能进行交易", "我知道了", null).show();
            }else {
                DialogUtil.getDoubleCustomDialog(mContext, "温馨提示", "亲爱的用户,您的资料未完善,请先完善资料", "取消", "完善资料", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goActivity(NoteSetp1Activity.class);
                    }
                }).show();
            }
            isOK = false;
        }
        return isOK;
    }

    /**
     * 是否启用订单快付状态1启用0不启用
     */
    private boolean showStatus() {
        boolean isOK = true;
        // Calling equals on the literal means a null status just fails the check. The code [001]
        // to [004] in each message tells which of these checks stopped the payment.
        String status = UserData.getInstance().getStatus();
        if (!"1".equals(status)) {
            DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "订单快付不可用[001]", "确定",null).show();
            isOK = false;
        }
        return isOK;
    }

    /**
     * 是否启用订单快付状态true启用false不启用
     */
    private boolean showFastPayStatus() {
        boolean isOK = true;
        // Compared with "true" rather than "1", unlike showStatus and showFastPaySwitch.
        String status = UserData.getInstance().getFastPayStatus();
        if (!"true".equals(status)) {
            DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "订单快付不可用[002]", "确定", null).show();
            isOK = false;
        }
        return isOK;
    }

    /**
     * 是否已开通T0
     */
    private boolean showQuickT0() {
        boolean isOK = true;
        // The same cash-out flag that picks the T0Dialog on the swipe path; quick pay needs it to
        // be "1".
        String flag = UserData.getInstance().getCjkExtractionSwitch();
        if (!"1".equals(flag)) {
            DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "订单快付不可用[004]", "确定", null).show();
            isOK = false;
        }
        return isOK;
    }

    /**
     * 是否在设定的快付时间
     */
    private boolean showFastTimeStatus() {
        boolean isOK = true;
        // Server-supplied flag from UserData; this method does not check any local clock.
        String status = UserData.getInstance().getFastTimeStatus();
        if (!"true".equals(status)) {
            DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "非订单快付交易时间", "确定", null).show();
            isOK = false;
        }
        return isOK;
    }

    /**
     * 是否启用订单快付按钮
     */
    private boolean showFastPaySwitch() {
        boolean isOK = true;
        String status = UserData.getInstance().getFastpaySwitch();
        if (!"1".equals(status)) {
            DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "订单快付不可用[003]", "确定", null).show();
            isOK = false;
        }
        return isOK;
    }

    //最小快付金额
    private boolean showMinFastDialog(double amount) {
        boolean isOK = true;
        try {
            // A null or non-numeric stored minimum throws here and falls into the generic
            // unavailable dialog below.
            double min = Double.valueOf(UserData.getInstance().getFastAmount());
            // Written as !(amount >= min), so NaN also fails. For example, min "10" and amount
            // 9.99 shows min_fast filled with the stored text "10".
            if (!(amount >= min)) {
                DialogUtil.getSingleCustomDialog(mContext, "温馨提示", String.format(getString(R.string.min_fast),
                        UserData.getInstance().getFastAmount()), "确定", null).show();
                isOK = false;
            }
        } catch (Exception e) {
            DialogUtil.getSingleCustomDialog(mContext, "温馨提示", "订单快付不可用", "确定", null).show();
            isOK = false;
        }
        return isOK;
    }

    /**
     * Swipe-path amount check: the amount must be valid, be at least the higher of the two
     * minimums, and leave a positive amount after the cash-out fee; then the reader must be
     * connected before task 101 asks for an order number.
     */
    private void checkNextAct(){
        double totalAmount;
        String moneyS = et_money.getText().toString().trim();
        if (MoneyTools.isAmount(et_money.getText().toString().trim())){
            totalAmount = MoneyTools.string2Double(moneyS);
        }else {
            showToast("请输入正确金额");
            return;
        }
       //交易验证
        double doubleSwiperAmount = MoneyTools.getSwiperAmount(totalAmount);
        double shoutxR = totalAmount - doubleSwiperAmount;
        double doubleTiXianFee = MoneyTools.getTixianFee(doubleSwiperAmount);
        //判断
        try {
            double superMin = Double.valueOf(UserData.getInstance().getSuperMin());
            double minSwiper = Double.valueOf(MoneyTools.getMinSwiper());
            // With superMin 10 and minSwiper 5, min is 10, so an amount of 8 fails and, since min
            // is not minSwiper, shows the server tips text. If both are equal the swipe-minimum
            // message is shown instead.
            double min = Math.max(superMin,minSwiper);
            if (totalAmount < min){
                if (min == minSwiper){
                    showToast("最低刷卡金额为" + MoneyTools.getMinSwiper());
                }else {
                    showToast(UserData.getInstance().getTips());
                }
                return;
            }
        } catch (Exception e) {
            showToast(UserData.getInstance().getTips());
            return;
        }
        // Log only; wrapped in its own try because it parses the stored minimum again.
        try {
            LogUtils.d("doubleSwiperAmount:" + doubleSwiperAmount + " doubleTiXianFee:" + doubleTiXianFee + " superMin:" + Double.valueOf(UserData.getInstance().getSuperMin()) + " 刷卡最小:" + MoneyTools.getMinSwiper());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (doubleSwiperAmount-doubleTiXianFee>0) {
            // The manager is reloaded because discovery or the device picker may have replaced it
            // since the last use.
            payManger =payMangerUtil.getPayManger();
            if(payManger!=null){
                if(payManger.isDeviceConnected()){
                    showProgressDialog();
                    sendHttpRequest(101);
                }else{
                    showToast("设备未连接");
                }
            }else{
                showToast("设备未连接");
            }
        }else{
            // The same minimum message is used when the fee takes up the whole swiped amount.
            try {
                showToast("最低刷卡金额为" + MoneyTools.getMinSwiper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查审核、启动设备自动连接
     */
    private void showDialog(){
        // If the profile is incomplete, isShowImproveDialog handles it and nothing connects. For
        // failed review (status "3"), non-DF builds first fetch face settings with mShowWhat 1, so
        // the callback picks the merchant-status dialog, while DF shows it directly. Any other
        // case auto-connects the reader.
        if (!isShowImproveDialog()){
            if ("3".equals(UserData.getInstance().getOpenStatus())){
                if (BaseCons.POSTYPE_DF != ConfigPorperties.getInstance().getPostype()){
                    mShowWhat = 1;
                    sendHttpRequest(201);
                }else {
                    createMerchantStatusDialog();
                }
            }else {
                autoConnect();
            }
      }
    }


    boolean isPayType = false;
    /**
     * Leaves mShowWhat unchanged, so the dialog chosen in the 201 callback depends on whichever
     * caller set it last.
     */
    private void chooseAutoOrQuick(){
        sendHttpRequest(201);
    }

    //展示完善资料的对话框
    int mShowWhat;
    /**
     * Returns true whenever the profile is incomplete, after asking for the dialog (through task
     * 201 on non-DF builds). It is also called after a wallet refresh, so that refresh can bring
     * the prompt back.
     */
    private boolean isShowImproveDialog(){
        boolean isShow = false;
        if (!UserData.getInstance().getImprove()){
            if (BaseCons.POSTYPE_DF != ConfigPorperties.getInstance().getPostype()){
                mShowWhat = 2;
                sendHttpRequest(201);
            }else {
                createHintUserImproveDialog();
            }
            isShow = true;
        }
        return isShow;
    }

    //自动连接蓝牙设备
    private void autoConnect(){
        // Auto-connects only when the terminal status is "true" and the saved reader serial for
        // this phone (default "0") equals the stored terminal number. SPOS_2 and SPOS need a
        // reader plugged into the audio jack; other models go through Bluetooth search. Any
        // mismatch falls back to the T0Dialog or the device picker, chosen by the cash-out switch.
        String bluename = UserData.getInstance().getTerminal_Status();
        String terminal_no = UserData.getInstance().getTerminal_no();
        String temp_ksn = ABPreferenceUtils.getStringParam(UserData.getInstance().getPhone()+"_ksn", "0");
        String model = UserData.getInstance().getModel();
        if ("true".equals(bluename)) {
            if (temp_ksn.equals(terminal_no)) {
                if ("SPOS_2".equals(model)) {
                    if(payMangerUtil.isAudioDeviceConnected()){
                        showProgressDialog("打开设备中");
                        // Audio readers get the pay manager of their type (as BlueDeviceDialog
                        // maps them), register the UI listener and then request the SKN.
                        payMangerUtil.createPayManger(2);
                        payManger =payMangerUtil.getPayManger();
                        payManger.addUINotifyListener(listener);
                        payManger.getSKN();
                    }else {
                        // With no audio reader attached, the permission request leads to the
                        // device picker so the user can pick another way to connect.
                        showToast("请插入音频刷卡器");
                        reqBlueRecordAudioPerm();
                    }
                }else if ("SPOS".equals(model)){
                    if(payMangerUtil.isAudioDeviceConnected()){
                        showProgressDialog("打开设备中");
                        // Plain SPOS uses manager type 1, with the same register-then-get-SKN
                        // order as SPOS_2 above.
                        payMangerUtil.createPayManger(1);
                        payManger =payMangerUtil.getPayManger();
                        payManger.addUINotifyListener(listener);
                        payManger.getSKN();
                    }else {
                        showToast("请插入音频刷卡器");
                        reqBlueRecordAudioPerm();
                    }
                }else {
                    searchAndConnectDevice();
                }
            }else {
                if ("0".equals(UserData.getInstance().getCjkExtractionSwitch())){
                    createT1Dialog();
                }else{
                    reqBlueRecordAudioPerm();
                }
            }
        }else{
            if ("0".equals(UserData.getInstance().getCjkExtractionSwitch())){
                createT1Dialog();
            }else{
                reqBlueRecordAudioPerm();
            }
        }
    }

    private void reqBlueRecordAudioPerm(){
        // Request code 100 ties this to doSomething and doFailSomething. Android needs the
        // location permission for Bluetooth discovery, and the audio permission for readers on the
        // audio jack.
        PermissionGen
                .needPermission(this, 100,
                        new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.RECORD_AUDIO
                        });
    }

    private void showDeviceDialog(){
        // Opens a picker only in swipe mode and only if none is showing; a dismissed picker is
        // replaced with a new instance.
        if (rb_sk.isChecked() && (mBlueDeviceDialog == null || (mBlueDeviceDialog != null && !mBlueDeviceDialog.isShowing()))){
            mBlueDeviceDialog = new BlueDeviceDialog(mContext);
            mBlueDeviceDialog.show();
        }
    }

    //搜索并连接蓝牙设备
    private void searchAndConnectDevice() {
        // Read before discovery starts because blue_200 compares each found device with this name.
        tempBluename = ABPreferenceUtils.getStringParam(UserData.getInstance().getPhone() + "_bluename", "0");
        showProgressDialog("匹配设备中");
        // Must follow showProgressDialog, which provides progressDialog; from then on, closing the
        // progress dialog cancels discovery.
        dialogOnDismissListener();
        // Cleared so devices from an earlier search are not matched again.
        foundDevices.clear();
        // Registered before discovery starts, so the first found-device and search-finished events
        // reach the listener.
        payMangerUtil.registerListener(listener);
        LogUtils.write("auto device connect state:" + payMangerUtil.isDeviceConnected());
        // An existing connection is stopped and marked disconnected instead of starting discovery;
        // this call starts no search in that case.
        if (payMangerUtil.isDeviceConnected()) {
            payManger = payMangerUtil.getPayManger();
            if (payManger != null) {
                payManger.stopConnectionDevice();
                payMangerUtil.setDeviceConnected(false);
            }
        } else {
            payMangerUtil.startDiscovery();
        }
    }
    @Override
    protected void sendHttpRequest( int taskId) {
        Task task= null;
        switch (taskId) {
            case 102: //钱包登录
                task= ApiUtil.getTask(ApiUtil.WALLET_LOGIN_CODE, taskId);
                task.addParam("mobileNo", UserData.getInstance().getPhone());
                task.addParam("loginPwd", UserData.getInstance().getPassword());
                break;
            case 101://获取订单号
                task= ApiUtil.getTask(ApiUtil.BILLNO_CODE, taskId);
                task.addParam("userName", UserData.getInstance().getPhone());
                task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
                break;
            case 12://获取账户信息
                task= ApiUtil.getTask(ApiUtil.get_accinfo_url, taskId);
                task.addParam("mobile", UserData.getInstance().getPhone());
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                // The hmac is worked out from the parameters already added and then appended, so
                // it covers mobile and merchant_no.
                String hmac = task.getHMACM("API","ACCOUNTCLIENT",task.getParams());
                task.addParam("hmac", hmac);
                break;
            case 201:
                task = ApiUtil.getTask(ApiUtil.USER_FACE_CONFIG_URL, taskId);
                String sn = UserData.getInstance().getTerminal_no();
                // When no terminal number is stored, a fixed sn is sent so the parameter is never
                // empty.
                if (TextUtils.isEmpty(sn)){
                    sn = "123321";
                }
                task.addParam("sn", sn);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                break;
            case 212://快付是否设置密码
                task = ApiUtil.getTask(ApiUtil.CHECK_SETPASS_URL, taskId);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                String[] arrs1= {"merchant_no"};
                // The mac covers only the keys listed in arrs1 and is added after them.
                String mac1=task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs1);
                task.addParam("mac", mac1);
                break;
            case 213://获取所有银行卡号
                task = ApiUtil.getTask(ApiUtil.CARDBIN_URL, taskId);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                break;
            case 219:
                // The amount is read from et_money when the request is sent, not taken from the
                // formatted value used in clickListener.
                String nums1 = et_money.getText().toString().trim();
                task = ApiUtil.getTask(ApiUtil.GET_VALITRANS_URL, taskId);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("amount", nums1);
                String[] arrs3= {"merchant_no", "amount"};
                // The mac covers merchant_no and amount, in that listed order.
                String mac3=task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs3);
                task.addParam("mac", mac3);
                break;
            default:
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {

                ParseResult parseResult;
                Datagram out = null;
                switch (tag) {
                    // Wallet login reply (XML). On success it stores the status, picks a
                    // withdrawal card, stores the fee settings with "0" as the default, saves the
                    // user and re-runs the profile check.
                    case 102://钱包登录
                        dismissProgressDialog();

                        out = new Datagram(str);
                        String sfFlag= out.getNOBody("success");
                        String msg = out.getNOBody("msg");
                        if (sfFlag.equals("true")) {
                            String isAuth = out.getNOBody("isAuth");
                            String balance = out.getNOBody("balance");
                            String status = out.getNOBody("status");
                            UserData.getInstance().setStatus(status);
                            String bankId = "";
                            List<Map<String, String>> listCards = out.getItemsItem("list");
                            if (listCards.size() != 0){
                                int tempsize = listCards.size();
                                for (int i=0; i<tempsize; i++){
                                    // The loop does not stop at a match, so the last default card
                                    // wins: with cards A(0), B(1), C(1), bankId becomes C's id.
                                    // With no default the first card is used, and with no cards
                                    // bankId stays empty.
                                    if (listCards.get(i).get("isDefault").equals("1")){
                                        bankId = listCards.get(i).get("id");
                                    }
                                }
                                if (TextUtils.isEmpty(bankId)){
                                    bankId = listCards.get(0).get("id");
                                }
                            }else {
                                LogUtils.d("无提现银行卡>>>>>>>>>>>>>>>>>>>>>>>");
                            }
                            //取“paramsMap”部分
                            String mapStr = Util.getNodeText(str,"paramsMap");
                            //获取所有的键值对
                            Map<String, String> map = Util.getAllMap(mapStr, "<entry>(.+?)</entry>");
                            // With no paramsMap every fee value becomes "0", including the
                            // cash-out switch, so the swipe path then shows the T0Dialog.
                            if (map != null) {
                                UserData.getInstance().setExtractionRate(TextUtils.isEmpty(map.get("extractionRate"))?"0":map.get("extractionRate"));
                                UserData.getInstance().setFixedFee(TextUtils.isEmpty(map.get("fixedFee"))?"0":map.get("fixedFee"));
                                UserData.getInstance().setExtractionMinFee(TextUtils.isEmpty(map.get("extractionMinFee"))?"0":map.get("extractionMinFee"));
                                UserData.getInstance().setCjkExtractionSwitch(TextUtils.isEmpty(map.get("cjkExtractionSwitch"))?"0":map.get("cjkExtractionSwitch"));
                            }else {
                                UserData.getInstance().setExtractionRate("0");
                                UserData.getInstance().setFixedFee("0");
                                UserData.getInstance().setExtractionMinFee("0");
                                UserData.getInstance().setCjkExtractionSwitch("0");
                            }

                            UserData.getInstance().setWalletBalance(TextUtils.isEmpty(balance) ? "0" : balance);
                            UserData.getInstance().setBankId(bankId);
                            UserData.getInstance().saveUserInfo();
                            // The refresh can change profile state, so the improve prompt is
                            // checked again here.
                            isShowImproveDialog();
                        }else {
                            showToast("获取钱包数据异常");
                        }

                        break;
                    // Order-number reply. It needs a succeed header of "true" and a non-empty
                    // orderId; a blacklisted merchant gets the blacklist dialog instead of a
                    // payment.
                    case 101://获取预订单号
                        dismissProgressDialog();
                        Datagram dataParam=new Datagram(str);
                        if ("true".equals(dataParam.getHeader("succeed"))){
                            if (TextUtils.isEmpty(dataParam.get("orderId"))){
                                showToast("获取数据异常");
                            }else {
                                if ("true".equals(dataParam.get("merchantGoBlackList"))){//商户交易超限，进入黑名单
                                    String message=dataParam.get("merchantGoBlackListMsg");
                                    createBlackDialog(message);
                                }else{
                                    try {
                                        // The server id must fit in a long; if not, the break
                                        // below leaves the case and no payment screen opens.
                                        orderIdKeyBefore=Long.parseLong(dataParam.get("orderId"));
                                        LogUtils.d("获取到的orderIdKey="+orderIdKeyBefore);
                                    } catch (Exception e) {
                                        LogUtils.d("计算orderIdKey异常");
                                        showToast("获取订单号异常");
                                        break; // 没有可用的订单号，不进入收款
                                    }
                                    //重复交易提示
                                    if ("true".equals(dataParam.get("preMerchantGoBlackListTip")) && !ABPreferenceUtils.getBooleanParam(UserData.getInstance().getPhone()+"_blacklist")){
                                        createBlackListStatusDialog();
                                        ABPreferenceUtils.saveParam(UserData.getInstance().getPhone()+"_blacklist", true);
                                    }else {
                                        Bundle tempBundle = new Bundle();
                                        tempBundle.putString("orderIdKeyBefore", orderIdKeyBefore+"");
                                        tempBundle.putString("money", et_money.getText().toString().trim());
                                        tempBundle.putString("bankId", UserData.getInstance().getBankId());
                                        goActivity(PaySetp1Activity.class, tempBundle);
                                        // The keypad is cleared only after the payment screen has
                                        // been started.
                                        numpad.Restart();
                                    }
                                }

                            }
                        }
                        // Checked separately from the "true" branch, so a header that is neither
                        // "true" nor "false" shows nothing.
                        if ("false".equals(dataParam.getHeader("succeed"))){
                            String error_desc=dataParam.getHeader("errMsg");
                            showToast(error_desc);
                        }
                        break;
                    // Account-info reply. Check type "2" turns automatic review on, and any other
                    // type sets type "1" with it off. If parsing fails, the FaceInfo values
                    // already stored decide what happens next.
                    case 12:
                        System.out.println("str123="+str);
                        dismissProgressDialog();
                        parseResult = ParseUtil.getParseResult(str);
                        if (parseResult.isSucceed()) {
                            mAccount = ParseUtil.getAccount(parseResult.getBody());
                            if ("2".equals(mAccount.getCheck_type())) {
                                FaceInfo.getInstance().setAutoCheckSwitch("1");
                                FaceInfo.getInstance().setCheckType("2");
                            }else {
                                FaceInfo.getInstance().setAutoCheckSwitch("0");
                                FaceInfo.getInstance().setCheckType("1");
                            }
                            UserData.getInstance().saveUserInfo();
                        }
                        // For check type "2", face settings are fetched again and the 201 callback
                        // picks the dialog; otherwise mShowWhat picks it here.
                        if ("2".equals(FaceInfo.getInstance().getCheckType())) {
                            sendHttpRequest(201);
                        }else {
                            if (mShowWhat == 1) {
                                createMerchantStatusDialog();
                            }else if (mShowWhat == 2) {
                                createHintUserImproveDialog();
                            }
                        }
                        break;
                    // Face-settings reply (JSON). It stores the settings and the open status, then
                    // turns automatic review off once the review count reaches the per-merchant
                    // limit.
                    case 201://人脸刷脸是否开启
                        boolean isAutoFalse = false;//自动审核超过设定次数
                        try {
                            JSONObject js = new JSONObject(str);
                            if (js != null) {
                                JSONObject header = js.getJSONObject("header");
                                JSONObject body = js.getJSONObject("body");
                                if ("true".equals(header.get("succeed"))) {
                                    FaceInfo faceInfo = FaceInfo.getInstance();
                                    faceInfo.saveInfo(body);
                                    UserData.getInstance().setOpenStatus(body.getString("open_status"));
                                    int regCount = 0;
                                    int singlMerchTimes = 0;
                                    try {
                                        // If either value fails to parse, both stay 0 or one keeps
                                        // its parsed value; with both 0, the test 0 >= 0 below
                                        // turns automatic review off.
                                        regCount = Integer.parseInt(faceInfo.getRegCountHT());
                                        singlMerchTimes = Integer.parseInt(faceInfo.getSingleMerchTimes());
                                    }catch (Exception e) {

                                    }
                                    // For example, a count of 3 and a limit of 3 turns the switch
                                    // off and leads to the maximum-attempts dialog instead of the
                                    // usual one.
                                    if ("1".equals(faceInfo.getAutoCheckSwitch()) && regCount >= singlMerchTimes) {
                                        faceInfo.setAutoCheckSwitch("0");
                                        isAutoFalse = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dialogs appear only for an incomplete profile, or for a complete profile
                        // whose status is "3"; a complete profile with any other status gets none.
                        // A JSON failure above leaves isAutoFalse false but still runs this
                        // choice.
                        if (!UserData.getInstance().getImprove()) {
                            if ("2".equals(FaceInfo.getInstance().getCheckType())) {
                                if (isAutoFalse) {//自动审核超过设定次数
                                    showAutoDialog();
                                }else {
                                    if (mShowWhat == 1) {
                                        createMerchantStatusDialog();
                                    }else if (mShowWhat == 2) {
                                        createHintUserImproveDialog();
                                    }
                                }
                            }else {
                                if (mShowWhat == 1) {
                                    createMerchantStatusDialog();
                                }else if (mShowWhat == 2) {
                                    createHintUserImproveDialog();
                                }
                            }
                        }else {
                            if ("3".equals(UserData.getInstance().getOpenStatus())) {
                                if ("2".equals(FaceInfo.getInstance().getCheckType())) {
                                    if (isAutoFalse) {//自动审核超过设定次数
                                        showAutoDialog();
                                    }else {
                                        if (mShowWhat == 1) {
                                            createMerchantStatusDialog();
                                        }else if (mShowWhat == 2) {
                                            createHintUserImproveDialog();
                                        }
                                    }
                                }else {
                                    if (mShowWhat == 1) {
                                        createMerchantStatusDialog();
                                    }else if (mShowWhat == 2) {
                                        createHintUserImproveDialog();
                                    }
                                }
                            }
                        }
                        break;
                    // Password-status reply. SUCCESS sets the flag and any other code clears it; a
                    // parse failure keeps the earlier value.
                    case 212://快付是否设置密码
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String result_code = jsonObject.getJSONObject("head").getString("result_code");
                            if ("SUCCESS".equals(result_code)) {
                                QuickPayManger.getInstance().setHasSetPass(true);
                            }else {
                                QuickPayManger.getInstance().setHasSetPass(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Card-list reply. Each card needs all five fields; getString throws if one is
                    // missing, so the list is not replaced. A non-SUCCESS reply also keeps the
                    // earlier list.
                    case 213://获取所有银行卡号
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String result_code = jsonObject.getJSONObject("head").getString("result_code");
                            if ("SUCCESS".equals(result_code)) {
                                JSONArray jsonArray = jsonObject.getJSONObject("content").getJSONArray("card_list");
                                ArrayList<QuickCardModel> _list = new ArrayList<>();
                                for (int i=0; i<jsonArray.length(); i++) {
                                    QuickCardModel model = new QuickCardModel();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String card_type = jsonObject1.getString("card_type");
                                    String account_no = jsonObject1.getString("account_no");
                                    String cid = jsonObject1.getString("cid");
                                    String bank_name = jsonObject1.getString("bank_name");
                                    String mobile_no = jsonObject1.getString("mobile_no");
                                    model.setCard_type(card_type);
                                    model.setAccount_no(account_no);
                                    model.setCid(cid);
                                    model.setBank_name(bank_name);
                                    model.setMobile_no(mobile_no);
                                    _list.add(model);
                                }
                                QuickPayManger.getInstance().setList(_list);
                                // Tells other screens listening for this action to reload the card
                                // list.
                                localBroadcastManager.sendBroadcast(new Intent("com.albeza.bky.app.refresh.item"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Amount-check reply. SUCCESS resets the quick-pay state, stores the amount,
                    // opens QuickShouActivity and clears the keypad; any other code shows the
                    // server message.
                    case 219://金额验证
                        dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String result_msg = jsonObject.getJSONObject("head").getString("result_msg");
                            String result_code = jsonObject.getJSONObject("head").getString("result_code");
                            if("SUCCESS".equals(result_code)){
                                String nums = et_money.getText().toString().trim();
                                QuickPayManger.getInstance().clear();
                                QuickPayManger.getInstance().setAmount(nums);
                                Bundle bundle = new Bundle();
                                bundle.putString("text", nums);
                                goActivity(QuickShouActivity.class, bundle);
                                numpad.Restart();
                            }else {
                                showToast(result_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }

            // Used for every task, including 212 and 213, which show no progress dialog of their
            // own.
            @Override
            public void onException(int tag) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }

    /**
     * The contact number in the message is the merchant's phone when Util.isSQB() matches the app
     * type, and lib_telephone otherwise. The call button always dials lib_telephone.
     */
    private void createBlackDialog(String message) {
        String tempPhoneNo;
        if (Util.isSQB(ConfigPorperties.getInstance().getApptype())){
            tempPhoneNo = UserData.getInstance().getMerchangPhoneNo();
        }else {
            tempPhoneNo = getResources().getString(R.string.lib_telephone);
        }
        mCustomDialog = new CustomDialog(mContext);
        mCustomDialog.setTitles(getResources().getString(R.string.dialog_title));
        mCustomDialog.setMessage(message+tempPhoneNo)
                .setPositiveButton(getResources().getString(R.string.dialog_btn1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getResources().getString(R.string.lib_telephone)));
                        startActivity(intent);
                    }
                }).setNegativeButton(getResources().getString(R.string.dialog_btn2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Cannot be cancelled, so the user has to press the button; its listener does nothing.
     */
    private void createBlackListStatusDialog() {
        mCustomDialog = DialogUtil.getSingleCustomDialog(mContext, R.string.dialog_title,
                R.string.dialog_device_trade_more, R.string.dialog_btn1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        mCustomDialog.setCancelable(false);
        mCustomDialog.show();
    }

    /**
     * Can be cancelled; the confirm action opens AccActivity.
     */
    private void createMerchantStatusDialog() {
        mCustomDialog = DialogUtil.getDoubleCustomDialog(mContext, R.string.dialog_title,
                R.string.dialog_userinfo_error,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goActivity(AccActivity.class);
                    }
                });
        mCustomDialog.setCancelable(true);
        mCustomDialog.show();
    }

    /**
     * Can be cancelled; its button opens NoteSetp1Activity to finish the profile.
     */
    private void createHintUserImproveDialog() {
        mCustomDialog = DialogUtil.getSingleCustomDialog(mContext, R.string.dialog_title,
                R.string.dialog_improve_msg,R.string.dialog_btn4, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            goActivity(NoteSetp1Activity.class);
                        }
                });
        mCustomDialog.setCancelable(true);
        mCustomDialog.show();
    }
    //自动审核超过设定次数弹窗
    public void showAutoDialog() {
        // A local variable with the same name as the field, so this dialog does not replace
        // mCustomDialog.
        CustomDialog mCustomDialog = new CustomDialog(mContext);
        mCustomDialog.setTitles("温馨提示");
        mCustomDialog.setMessage("您已超过最大自动审核次数，请使用'人工审核'申请方式")
                .setPositiveButton("人工审核", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goActivity(NoteSetp1Activity.class);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Replaced by a new instance each time createT1Dialog runs.
     */
    T0Dialog t0Dialog;
    private void createT1Dialog() {
        // The confirm button checks only that the amount is valid and the reader is connected,
        // then asks for an order number; it skips the minimum-amount checks in checkNextAct.
        t0Dialog = new T0Dialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoneyTools.isAmount(et_money.getText().toString().trim())){
                    payManger = payMangerUtil.getPayManger();
                    if(payManger!=null){
                        if(payManger.isDeviceConnected()) {
                            showProgressDialog();
                            sendHttpRequest(101);
                        }else{
                            showToast("设备未连接");
                        }
                    }else{
                        showToast("设备未连接");
                    }
                }else {
                    showToast("请输入正确金额");
                }
            }
        });
        t0Dialog.setCancelable(true);
        t0Dialog.show();
    }

    private void dialogOnDismissListener(){
        // progressDialog comes from the base fragment; closing it, including by the user, cancels
        // discovery so scanning does not keep running after the wait ends.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(payMangerUtil!=null){
                    payMangerUtil.cancelDiscovery();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in initWidget.
        localBroadcastManager.unregisterReceiver(localReceiver);
        CustomApplcation.getInstance().removeDeviceBlueStateListener(this);
    }

    /** 标识设备设备连接状态*/
    protected void setStateIcon(boolean state) {
        // true shows the connected icon and text, false the failed ones.
        if (state) {
            titleBar.setRightResource(R.drawable.icon_device_connect_suss);
            tv_blue_state.setText(getString(R.string.connect_ok));
        } else {
            titleBar.setRightResource(R.drawable.icon_device_connect_fail);
            tv_blue_state.setText(getString(R.string.connect_err));
        }
    }
    @Override
    public void getDeviceBlueState(boolean state) {
        // Called by the application whenever reader connection state changes.
        setStateIcon(state);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Swipe mode shows the reader row and the title button that opens the device picker. Quick
        // pay hides the row with INVISIBLE, which keeps its space, and removes the title button
        // with GONE.
        switch (checkedId){
            case R.id.rb_sk:
                numpad.setTextPay(getString(R.string.shuaka));
                ll_layout.setVisibility(View.VISIBLE);
                titleBar.setShowRight(View.VISIBLE);
                break;
            case R.id.rb_kjzf:
                numpad.setTextPay(getString(R.string.kjzf));
                ll_layout.setVisibility(View.INVISIBLE);
                titleBar.setShowRight(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Receives discovery events from payMangerUtil and reader events from the pay manager.
     * Expected order: open_device_ok calls getSKN, the getksn reply starts the sign task, then
     * connect_ok or a failure code ends the wait.
     */
    UINotifyListener listener = new UINotifyListener() {

        @Override
        public void onUINotify(int what, Object obj) {
            LogUtils.d("what="+what+"obj="+obj);
            switch (what) {
                case SwipeConfig.blue_200:
                    // Each new device triggers a rescan of every device found so far; isFoundDev
                    // makes sure only the first match builds a manager.
                    foundDevices.add((BluetoothDevice) obj);
                    for (BluetoothDevice device : foundDevices) {
                        LogUtils.d("foundDevices.get(i).getName()=" + device.getName());
                        if (tempBluename.equals(device.getName())) {
                            if (!isFoundDev) {
                                isFoundDev = true;
                                // Tests run in order and the first match picks the manager type,
                                // so "YPOS_10" is tested before "YPOS_8", and a name containing
                                // both "ME15" and "P8" gets type 5. A name matching none builds
                                // nothing, and the code goes on with whatever manager
                                // payMangerUtil already holds.
                                if (device.getName().startsWith("M188")) {
                                    payMangerUtil.createPayManger(3);
                                } else if (device.getName().startsWith("TY63250")) {
                                    payMangerUtil.createPayManger(4);
                                } else if (device.getName().contains("ME15")) {
                                    payMangerUtil.createPayManger(5);
                                } else if (device.getName().contains("P27")) {
                                    payMangerUtil.createPayManger(6);
                                } else if (device.getName().startsWith("M198")) {
                                    payMangerUtil.createPayManger(7);
                                } else if (device.getName().contains("YPOS_10")) {
                                    payMangerUtil.createPayManger(8);
                                } else if (device.getName().contains("YPOS_8") || device.getName().contains("MiniPOS")) {
                                    payMangerUtil.createPayManger(9);
                                } else if (device.getName().contains("M368")) {
                                    payMangerUtil.createPayManger(10);
                                } else if (device.getName().contains("P8")) {
                                    payMangerUtil.createPayManger(11);
                                }  else if (device.getName().contains("TY633")) {
                                    payMangerUtil.createPayManger(12);
                                }
                                payManger = payMangerUtil.getPayManger();
                                // The listener is attached before connecting so the connection's
                                // own events reach this switch.
                                payManger.addUINotifyListener(listener);
                                payManger.connectionDevice(device);
                            }
                        }
                    }
                    break;
                // Discovery has finished; the wait ends with a message only if no saved device was
                // matched.
                case SwipeConfig.blue_204:
                    if (!isFoundDev) {
                        showToast("未搜索到设备");
                        dismissProgressDialog();
                    }
                    LogUtils.d("搜索结束");
                    break;
                case SwipeConfig.blue_206:
                    LogUtils.d("蓝牙断开");
                    dismissProgressDialog();
                    break;
                // The reader serial has arrived, so the sign task starts.
                case SwipeConfig.getksn:
                    payManger.doTask(SwipeConfig.do_task_sign);
                    break;
                case SwipeConfig.open_device_ok://连接成功获取SKN
                    payManger.getSKN();
                    break;
                case SwipeConfig.device_error://错误提示
                    dismissProgressDialog();
                    Toast.makeText(mContext, (String)obj, Toast.LENGTH_SHORT).show();
                    break;
                case SwipeConfig.connect_ok:
                    dismissProgressDialog();
                    // Detaches from both sources once connected, so later reader events no longer
                    // drive this fragment's dialogs.
                    if(payManger!=null)
                        payManger.removeUINotifyListener(listener);
                    if(payMangerUtil!=null)
                        payMangerUtil.unregisterListener(listener);
                    showToast("设备连接成功");
                    break;
                case SwipeConfig.device_sign_fail://签到
                    dismissProgressDialog();
                    showToast("签到失败");
                    break;
                case SwipeConfig.bind_device_err://连接失败
                    dismissProgressDialog();
                    showToast("绑定机具失败");
                    break;
                case SwipeConfig.bind_device_succ://连接成功
                    dismissProgressDialog();
                    showToast("绑定机具成功 ");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The "checkInproveDialog" tag refreshes the wallet through task 102, whose callback re-runs
     * the profile check; the refresh action reloads the card list through task 213.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.albeza.box.fragment.cardfragmnet".equals(action)){
                String tag = intent.getStringExtra("tag");
                if ("checkInproveDialog".equals(tag)){
                    //刷新钱包，在回调里面区别处理
                    showProgressDialog("获取数据中..");
                    sendHttpRequest(102);
                }
            }else if ("com.albeza.bky.app.refresh".equals(action)){
                sendHttpRequest(213);
            }
        }
    }
}
