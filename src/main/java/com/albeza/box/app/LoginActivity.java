/*
 * Runs a phone-and-password login screen. It checks the input as the user types and enables the
 * login button to match. A tap on that button starts a chain of HTTP tasks through
 * sendHttpRequest, whose one callback dispatches on the task id: 0 fetches the RSA public key and
 * update info, 110 (SQB app types only) fetches app info, 1 logs in with the encrypted password,
 * and 102 loads wallet data before MainActivity opens. Each successful reply writes into the
 * shared UserData singleton and saves it, while static fields in CustomApplcation and
 * AppUpdateUtil keep the key and update flags between screens.
 */
package com.albeza.box.app;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.log.LogUtils;
import com.div.android.util.ABPreferenceUtils;
import com.div.android.util.ABRegUtil;
import com.div.android.util.ScreenSwitch;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.enc.EncRSA;
import com.albeza.box.util.AppUpdateUtil;
import com.albeza.box.util.CheckPermissionUtil;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.xml.parse.Datagram;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Unregistered in onDestroy. A local broadcast with action "com.cn.albeza.exit" closes this
     * screen through LocalReceiver.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept as a field so that onDestroy can unregister the same instance that initWidget
     * registered.
     */
    private LocalReceiver localReceiver;
    /**
     * Both inputs feed the validation flags through text watchers, and onClick reads them again
     * when a button is tapped.
     */
    ClearEditText et_phone, et_password;
    Button btn_login;
    /**
     * Snapshot of the trimmed inputs, taken when login is tapped or registration returns. The
     * reply handlers for tasks 1 and 110 read these fields rather than the widgets, so edits made
     * during a request do not change what gets stored.
     */
    String phone, password;
    /**
     * isPhone and isPassWord together decide whether the login button is enabled. isShowPass
     * records whether the password is currently shown as plain text.
     */
    boolean isPhone = false, isPassWord = false, isShowPass = false;
    ImageView iv_showpass;
    protected Activity mContext;
    /**
     * Created lazily on first show and then reused. The login chain keeps it open across several
     * requests.
     */
    protected CustomDialog progressDialog;
    /**
     * Set when task 1 is sent and read again in the task 1 reply, where it is stored as the user's
     * password.
     */
    String encPwd = null;
    /**
     * A single Toast is reused, so each new message replaces the one on screen instead of queuing
     * behind it.
     */
    private Toast mToast;
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // Fetched before initWidget, because initWidget prefills the phone field from UserData.
        userData = UserData.getInstance();
        mContext = this;
        initWidget();
        eventOnClick();
        // 重置本地存的key值标识
        ABPreferenceUtils.saveParam("change_key", 0);
        // 申请权限
        setPermission();
    }

    /**
     * Registers the exit receiver, binds the views and prefills the phone number. It then computes
     * the initial validation flags, so a remembered phone number alone still leaves the button
     * disabled until a password is entered. Finally it may start an app update if an earlier key
     * reply left a download flag set.
     */
    protected void initWidget() {
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.albeza.exit");
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        btn_login = getViewById(R.id.btn_login);
        et_phone = getViewById(R.id.et_phone);
        et_password = getViewById(R.id.et_password);
        iv_showpass = getViewById(R.id.iv_show_pass);
        et_phone.setText(userData.getPhone());
        // Puts the caret after the prefilled number, so further typing appends to it.
        et_phone.setSelection(userData.getPhone().length());
        phone = et_phone.getText().toString();
        password = et_password.getText().toString();
        // The pattern needs a leading 1, one or more digits from 3 to 8, and then exactly nine
        // digits. For example, 13812345678 passes, while 12812345678 fails at its second digit.
        isPhone = ABRegUtil.isRegiest(phone, "^[1][3-8]+\\d{9}");
        // This requires 4 to 20 letters or digits with at least one letter and at least one digit.
        // The text watcher below applies a looser rule once the user starts typing.
        isPassWord = ABRegUtil.isRegiest(password, "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
        setEnabled();
        isUpDataApp();
    }

    /**
     * Wires the three buttons and the visibility icon to onClick. It also adds text watchers that
     * recompute the validation flags on every edit.
     */
    protected void eventOnClick() {
        btn_login.setOnClickListener(this);
        getViewById(R.id.btn_register).setOnClickListener(this);
        getViewById(R.id.btn_forgot_pass).setOnClickListener(this);
        iv_showpass.setOnClickListener(this);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone is rechecked on each keystroke, and the button state is refreshed
                // straight after.
                isPhone =ABRegUtil.isRegiest(s, "^[1][3-8]+\\d{9}");
                setEnabled();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, the only requirement is more than three characters. For example,
                // "abcd" enables the button, but "abc" does not.
                if (!TextUtils.isEmpty(s)&& s.length() > 3) {
                    isPassWord = true;
                    // 隐藏小玩法的入口
                    getAppType(s.toString());
                } else {
                    isPassWord = false;
                }
                setEnabled();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Typing exactly "#*apptype*#" into the password field opens TestUpdateIPAct. Any other text
     * does nothing here.
     */
    public void getAppType(String pwd) {
        if ("#*apptype*#".equals(pwd)) {
            Intent intent = new Intent(this,TestUpdateIPAct.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: // 登录
                // Inputs are trimmed before the checks, so a phone number with surrounding spaces
                // still matches the pattern.
                phone = et_phone.getText().toString().trim();
                password = et_password.getText().toString().trim();
                // The checks run in order (empty phone, badly formed phone, empty password) and
                // stop at the first failure, which gets a toast. Only input that passes all three
                // starts a request.
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString(R.string.register_activity_phone));
                } else if (!Pattern.matches("^[1][3-8]+\\d{9}", phone)) {
                    showToast(getString(R.string.register_activity_err_phone));
                } else if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.register_activity_password));
                } else {
                    // With no public key yet, the key is fetched first (task 0). Its reply then
                    // starts the login (task 110 first for SQB app types, else task 1) unless an
                    // update is needed.
                    if (TextUtils.isEmpty(CustomApplcation.publicKey)) {
                        showProgressDialog();
                        sendHttpRequest(0);
                    } else {
                        showProgressDialog();
                        // Earlier session data is cleared before either request, so fields from a
                        // previous login cannot linger if the new one fails.
                        if (Util.isSQB(ConfigPorperties.getInstance().getApptype())) {
                            // 先获取应用信息再登录
                            UserData.getInstance().clear();
                            FaceInfo.getInstance().reSetInfo();
                            sendHttpRequest(110);
                        } else {
                            UserData.getInstance().clear();
                            FaceInfo.getInstance().reSetInfo();
                            sendHttpRequest(1);
                        }
                    }
                }
                break;
            case R.id.btn_register: // 快速注册
                // UserData is cleared so the registration flow starts from empty values.
                UserData.getInstance().clear();
                goActivity(RegSetp1Activity.class);
                break;
            case R.id.btn_forgot_pass: // 忘记密码
                phone = et_phone.getText().toString().trim();
                // A valid number is passed on to ForgetPassActivity. Otherwise an empty string is
                // passed under the same "text" key, so that screen always receives the key.
                if (Pattern.matches("^[1][3-8]+\\d{9}", phone)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("text", phone);
                    goActivity(ForgetPassActivity.class, mBundle);
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("text", "");
                    goActivity(ForgetPassActivity.class, mBundle);
                }
                break;
            case R.id.iv_show_pass:
                // 当前密码是否为明文显示
                if (isShowPass) {
                    // 设置密码为隐藏的
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_showpass.setImageResource(R.drawable.icon_show_pass_normal);
                } else {
                    // 设置EditText的密码为可见的
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_showpass.setImageResource(R.drawable.icon_show_pass_hold);
                }
                // Swapping the transformation method can move the caret. It is put back at the end
                // of the text, or at 0 when the field is empty.
                int num = TextUtils.isEmpty(et_password.getText().toString()) ? 0 : et_password.getText().toString().length();
                et_password.setSelection(num);
                // The flag flips only after the new mode is applied, so it now describes the state
                // the user sees.
                isShowPass = !isShowPass;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 is read as a completed registration. The whole chain restarts from the
        // key fetch, using the phone and password that registration stored in UserData.
        if (100 == resultCode) {
            // 注册成功后，从UserData中取出用户名密码重新登录
            phone = userData.getPhone();
            password = userData.getPassword();
            sendHttpRequest(0);
        }
    }

    /********************************** 网络数据请求 **********************************/
    protected void sendHttpRequest(int taskId) {
        // An unknown id leaves the task null, which is then passed to doHttpTask unchanged.
        Task task = null;
        switch (taskId) {
            case 0: // 获取RSA公钥
                task = ApiUtil.getTask(ApiUtil.siss_url, taskId);
                task.addParam("tradeId", "merPubData");
                break;
            case 1: // 登录
                try {
                    // EncRSA encrypts with the public key from task 0. If it throws, encPwd keeps
                    // whatever value it held before.
                    encPwd = EncRSA.EncPass(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                task = ApiUtil.getTask(ApiUtil.login_url, taskId);
                task.addParam("tradeId", "merLoginMbs");
                task.addParam("loginMobile", phone);
                task.addParam("loginPwd", encPwd);
                break;
            case 102: // 加载钱包页面信息
                task = ApiUtil.getTask(ApiUtil.WALLET_LOGIN_CODE, taskId);
                // This request takes its credentials from UserData, which the task 1 reply has
                // just filled in, and not from the fields of this screen.
                task.addParam("mobileNo", userData.getPhone());
                task.addParam("loginPwd", userData.getPassword());
                break;
            case 110: // 自定义提示语和客服电话
                task = ApiUtil.getTask(ApiUtil.LOGIN_APPINFO_CODE, taskId);
                task.addParam("loginMobile", phone);
                task.addParam("appNoNew", String.valueOf(ConfigPorperties.getInstance().getApptype()));
                break;
            default:
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onException(int taskId) {
                // Any failed task ends the chain here. The progress dialog closes and a generic
                // network error is shown.
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onComplete(String str, int taskId) {
                switch (taskId) {
                    case 0: // 获取RSA公钥
                        ParseResult parseResult = ParseUtil.getDatagramResult(str);
                        if (parseResult.isSucceed()) {
                            // The update fields and the login key are stored statically, so later
                            // screens and the next login tap can read them without another fetch.
                            AppUpdateUtil.downFlag = parseResult.getDatagram().get("downFlag");
                            AppUpdateUtil.downloadUrl = parseResult.getDatagram().get("downloadUrl");
                            AppUpdateUtil.verDesc = parseResult.getDatagram().get("verDesc");
                            CustomApplcation.publicKey = parseResult.getDatagram().get("loginPubkey");
                            // If an update is required, the login chain stops and the user is left
                            // with the update prompt. Otherwise login continues, through task 110
                            // first for SQB app types.
                            boolean flag = isUpDataApp();
                            if (flag) {
                                // 需要更新app时，取消弹窗等待框
                                dismissProgressDialog();
                            } else {
                                sendHttpRequest(Util.isSQB(ConfigPorperties.getInstance().getApptype()) ? 110 : 1);
                            }
                        } else {
                            dismissProgressDialog();
                            showToast(parseResult.getErrMsg());
                        }
                        break;
                    case 1: // 登录
                        System.out.println("loginStr=" + str);

                        ParseResult parseLogin = ParseUtil.getDatagramResult(str);

                        // On success the phone, encrypted password and plain password are stored
                        // together with the merchant fields. The list fields are read next, and
                        // then task 102 is sent while the progress dialog stays open.
                        if (parseLogin.isSucceed()) {
                            Datagram dataParm = parseLogin.getDatagram();
                            userData.setPhone(phone);
                            userData.setPassword(encPwd);
                            userData.setDecPassword(password); // 存未加过密的密码值
                            userData.setMerchantNo(dataParm.get("merchantNo"));
                            userData.setUserName(dataParm.get("posName"));

                            userData.setImprove("true".equals(dataParm.get("improve")));// 是否升级过key
                            userData.setOpenStatus(dataParm.get("openStatus"));// 默认商户的[0-- 未开通(充值跳到开通页面)1--开通未认证(充值跳到认证页面);2--开通已认证]
                            userData.setFastOwnLimit(dataParm.get("fastOwnLimit"));// 同一张卡卡日提现限额
                            userData.setFastFeeRate(dataParm.get("fastFeeRate"));// 充值的手续费，按%给钱
                            userData.setFastAmount(dataParm.get("fastAmount"));// 商户可提现金额
                            userData.setFastPayStatus(dataParm.get("fastPayStatus"));// 提现成功到账状态;区间(01处理中,00成功,02失败,03拒绝)
                            userData.setFastpaySwitch(dataParm.get("fastpaySwitch"));// 快捷支付开关
                            userData.setFastTimeStatus(dataParm.get("fastTimeStatus"));// 商户提交提现申请超过24小时后，提现请求发往银行(true,是,false否)
                            userData.setFastBankDesc(dataParm.get("fastBankDesc"));// 开户银行
                            userData.setTransMode(dataParm.get("transMode"));// 交易方式: S:实时交易 B:批量代扣
                            userData.setAppType(dataParm.get("appNo")); // 更新为接口中返回的应用类型
                            //获取entry标签中的内容
                            List<Map<String, String>> listMap = dataParm.getBodyItemsItem("terminal/entry");
                            // Each terminal entry is a key/value map. Only three keys are kept and
                            // any others are skipped; when a key repeats, the last value wins.
                            int lisSize = listMap.size();
                            for (int i = 0; i < lisSize; i++) {
                                if (listMap.get(i).get("key").equals("terminal_Status")) {
                                    userData.setTerminal_Status(listMap.get(i).get("value"));
                                } else if (listMap.get(i).get("key").equals("terminal_no")) {
                                    userData.setTerminal_no(listMap.get(i).get("value"));
                                } else if (listMap.get(i).get("key").equals("model")) {
                                    userData.setModel(listMap.get(i).get("value"));
                                }

                            }
                            // Every missing or empty fee field defaults to "0". For example, a
                            // reply with no ladderFee stores "0" and not null.
                            userData.setFeeType(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeType")) ? "0" : dataParm
                                    .get("posMerchantFee/feeType"));// 费率类型(0阶梯费率,1交易费率,2固定费率)
                            userData.setFeeRate(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeRate")) ? "0" : dataParm
                                    .get("posMerchantFee/feeRate"));// 费率
                            userData.setLadderFee(TextUtils.isEmpty(dataParm.get("posMerchantFee/ladderFee")) ? "0"
                                    : dataParm.get("posMerchantFee/ladderFee")); // 阶梯费率
                            userData.setFeeCapAmount(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeCapAmount")) ? "0"
                                    : dataParm.get("posMerchantFee/feeCapAmount"));// 提现封顶
                            userData.setFeeMaxAmount(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeMaxAmount")) ? "0"
                                    : dataParm.get("posMerchantFee/feeMaxAmount"));// 提现保底

                            //获取提现最小金额提示
                            List<Map<String, String>> listMinAmountMap = dataParm.getBodyItemsItem("superMinAmount/entry");
                            int listMinAmountSize = listMinAmountMap.size();
                            // Only the "tips" and "superMin" entries are copied. Any other key is
                            // ignored.
                            for (int i = 0; i < listMinAmountSize; i++) {
                                if (listMinAmountMap.get(i).get("key").equals("tips")) {
                                    userData.setTips(listMinAmountMap.get(i).get("value"));
                                } else if (listMinAmountMap.get(i).get("key").equals("superMin")) {
                                    userData.setSuperMin(listMinAmountMap.get(i).get("value"));
                                }
                            }

                            // The data is saved before task 102 is sent, so later screens can read
                            // it even if the wallet request fails.
                            userData.saveUserInfo();
                            // 登录后，加载钱包页面
                            sendHttpRequest(102);
                        } else {
                            dismissProgressDialog();
                            showToast(parseLogin.getErrMsg());
                        }
                        break;
                    case 102: // 获取钱包余额、商户提现申请时间
                        // The dialog closes first because this reply ends the chain, whether it
                        // succeeds or fails.
                        dismissProgressDialog();
                        // All spaces are stripped from the raw reply before it is parsed.
                        Datagram out = new Datagram(str.replace(" ", ""));
                        String sfFlag1 = out.getNOBody("success"); // 是否成功
                        out.getNOBody("msg"); // 返回信息
                        if (sfFlag1.equals("true")) {
                            out.getNOBody("isAuth"); // 是否认证 true,是,false否
                            String balance = out.getNOBody("balance"); // 余额
                            String status = out.getNOBody("status");// 提现申请状态(0未开通1开通未认证2已认证3认证审核中4认证审核未通过)
                            userData.setStatus(status);
                            String bankId = "";
                            List<Map<String, String>> listCards = out.getItemsItem("list");
                            if (listCards.size() != 0) {
                                int tempsize = listCards.size();
                                // The last card with isDefault "1" wins. For example, with cards A
                                // (isDefault "0") and B (isDefault "1"), bankId becomes B's id. If
                                // no card is marked default, the first card's id is used, and an
                                // empty list leaves bankId as "".
                                for (int i = 0; i < tempsize; i++) {
                                    if (listCards.get(i).get("isDefault").equals("1")) {
                                        bankId = listCards.get(i).get("id");
                                    }
                                }
                                if (TextUtils.isEmpty(bankId)) {
                                    bankId = listCards.get(0).get("id");
                                }
                            } else {
                                LogUtils.d("无提现银行卡>>>>>>>>>>>>>>>>>>>>>>>");
                            }

                            // 截取提现文字提示语
                            String mapStr = Util.getNodeText(str, "paramsMap");
                            String msg2 = Util.getMiddleText(mapStr, "cjkCloseSwitchNote", "cjkExtractionSwitch");
                            String noteMsg = Util.getMiddleText(msg2, "<value>", "</value>");
                            Map<String, String> map = Util.getAllMap(mapStr, "<entry>(.+?)</entry>");
                            // When the map is present, empty values get per-field defaults: "0"
                            // for most, "--" for extractionMinFee and "1" for the withdrawal
                            // switch. When the map is null, fixed values are used instead, and
                            // "--" in kjFixedFee marks that case.
                            if (map != null) {
                                userData.setExtractionRate(TextUtils.isEmpty(map.get("extractionRate")) ? "0" : map
                                        .get("extractionRate"));// 提现费率
                                userData.setFixedFee(TextUtils.isEmpty(map.get("fixedFee")) ? "0" : map.get("fixedFee"));// 提现手续费设置
                                userData.setExtractionMinFee(TextUtils.isEmpty(map.get("extractionMinFee")) ? "--" : map
                                        .get("extractionMinFee")); // 提现是否设置最小限制
                                userData.setCjkExtractionSwitch(TextUtils.isEmpty(map.get("cjkExtractionSwitch")) ? "1"
                                        : map.get("cjkExtractionSwitch"));// 标识商户是否可提现
                                // [0：不可用提现\1：可用提现]
                                userData.setCjkCloseSwitchNote(noteMsg);// 不可用提现提示语
                                userData.setKjFixedFee(TextUtils.isEmpty(map.get("kjFixedFee")) ? "0" : map.get("kjFixedFee"));// 快捷提现固定手续费
                            } else {
                                userData.setExtractionRate("0");// 提现费率
                                userData.setFixedFee("0");// 提现手续费设置
                                userData.setExtractionMinFee("0");// 提现是否设置最小限制
                                userData.setCjkExtractionSwitch("0");// 标识商户是否可提现
                                userData.setCjkCloseSwitchNote("err");// 不可用提现提示语
                                userData.setKjFixedFee("--");// 用于标识paramsMap信息获取异常
                            }
                            userData.setWalletBalance(TextUtils.isEmpty(balance) ? "0" : balance);
                            userData.setBankId(bankId);
                            userData.saveUserInfo();
                            // MainActivity opens only after every field has been saved, and the
                            // login flag is set right after.
                            goActivity(MainActivity.class);
                            FaceInfo.getInstance().setHasLogin(true); // 标记已登录
                        } else {
                            showToast("获取钱包数据异常");
                        }
                        break;
                    case 110: // 自定义提示语和客服电话
                        ParseResult result = ParseUtil.getDatagramResult(str);
                        if (result.isSucceed()) {
                            // The app type from this reply replaces the configured one in
                            // UserData. The task 1 reply later overwrites it again with its own
                            // appNo.
                            userData.setAppType(result.getDatagram().getStrFas("appNo"));
                            userData.setMerchangName(result.getDatagram().getStrFas("companyName"));
                            userData.setMerchangPhoneNo(result.getDatagram().getStrFas("agentLinkTel"));
                            userData.setQrCode(result.getDatagram().getStrFas("qrcode"));
                            userData.saveUserInfo();
                            // Login is sent only after this app info has been saved. A failure
                            // stops the chain and shows the server's message.
                            sendHttpRequest(1);
                        }else {
                            dismissProgressDialog();
                            showToast(result.getErrMsg());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initWidget.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Closes this screen when the exit broadcast arrives. Any other action is ignored.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("com.cn.albeza.exit".equals(strAction))
                finish();
        }

    }

    /**
     * The button is enabled, with the green background, only when both flags hold. Any other
     * combination disables it and shows the disabled background.
     */
    private void setEnabled() {
        if (isPhone && isPassWord) {
            btn_login.setEnabled(true);
            btn_login.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        } else {
            btn_login.setEnabled(false);
            btn_login.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
    }

    /**
     * Returns true when downFlag is non-empty and not "0", and in that case also starts the
     * update. For example, "1" triggers an update, while null, "" or "0" do not.
     */
    private boolean isUpDataApp() {
        boolean isUpData = false;
        // downFlag 为空或"0"时不升级
        if (!TextUtils.isEmpty(AppUpdateUtil.downFlag) && !"0".equals(AppUpdateUtil.downFlag)) {
            isUpData = true;
            AppUpdateUtil.doNewVersionUpdate(mContext);
        }
        return isUpData;
    }


    // 初始化的View
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails at the caller's assignment, not
        // here.
        View view = findViewById(id);
        return (T) view;

    }

    // 在UI线程显示Toast
    public void showToast(final String text) {
        // The toast is posted to the UI thread, so showToast can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }

    // 取消Toast
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * A null bundle is passed straight on to ScreenSwitch.
     */
    public void goActivity(Class<?> descClass, Bundle bundle) {
        ScreenSwitch.switchActivity(mContext, descClass, bundle);
    }

    public void goActivity(Class<?> descClass) {
        goActivity(descClass, null);
    }

    /**
     * 显示进度
     */
    public void showProgressDialog() {
        // The dialog is created once and then shown again on later calls.
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext);
        }
        progressDialog.show();
    }

    public void showProgressDialog(String string) {
        // The text is used only when the dialog is first created. Once a dialog exists, later
        // calls show it with its original text.
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, string);
        }
        progressDialog.show();
    }

    /**
     * 关闭进度
     */
    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**************************** 动态申请权限 ****************************/
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO, };

    /**
     * Installs a static listener that shows a toast if any permission is refused, then asks for
     * the whole list at once. Any exception from the check is caught and printed, so the screen
     * still opens.
     */
    private void setPermission() {
        try {
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };
            // 一次性检查所需的全部权限；不使用权限组，请求码为100
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results with request code 100, the code used in setPermission, are forwarded to
        // CheckPermissionUtil.
        if (requestCode == 100) {
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }
}
