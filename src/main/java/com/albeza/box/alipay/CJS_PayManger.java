/*
 * Drives an audio-jack card reader through the EmvSwipeController library as a lazily built
 * singleton PayManger. getSKN, swiperCard and cjsAutoConfig each call cjsInitDev to start the
 * audio link and load saved auto-config settings, then start a BbposInitThread that waits and
 * sends one reader command. The reader answers asynchronously through
 * MyEmvSwipeControllerListener, whose handlers turn results into callback codes, card-data maps or
 * messages and mostly end with cjsStopDevice, which nulls emvSwipeController. doTask and
 * sendHttpRequest bind the reader number held in tempKsn to the merchant on the server and record
 * the outcome in UserData and preferences.
 */
package com.albeza.box.alipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.R;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.xml.parse.Datagram;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级刷使用的管理者，主要负责与刷卡器交互,请使用getInstance()获取对象
 */
public class CJS_PayManger extends PayManger {

    public final static String DEVICE_CJS = "cjs";// 超级刷
    public final static String DEVICE_YXB = "yxb";// 音频宝
    protected static long startTime;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads; destroy sets it back to null.
     */
    private volatile static CJS_PayManger instance = null;
    /**
     * Set from the raw "ksn" value of a magnetic-stripe read in onReturnCheckCardResult; the
     * reported map uses only its first 16 characters.
     */
    private String Ksn;
    private String appName;
    /**
     * Rebuilt as a new map for each successful read, in the MCR branch of onReturnCheckCardResult
     * or in onReturnBatchData, and passed to callback with swiper_ok.
     */
    Map<String, String> cardInfo;
    private Context deviceContext;
    /**
     * Shared by the listener handlers and BbposInitThread; cjsInitDev assigns it and cjsStopDevice
     * sets it to null, so a null value means the reader is stopped.
     */
    EmvSwipeController emvSwipeController;// 超级刷操作对象
    private Handler mHandler;
    private Handler mHandlerDialog;
    MyEmvSwipeControllerListener mMyEmvSwipeControllerListener;
    private ProgressDialog progressDialog;// 进度显示条，目前只用在自动配置上
    /**
     * Taken from the "md5" entry of the map given to swiperCard.
     */
    String strMd5;
    private String tempBlueName;
    /**
     * The reader number: the first 16 characters of a 32-character CSN, set in onReturnKsn, sent
     * as psam_no in the bind request and saved under the preference key made of the user's phone
     * followed by "_ksn".
     */
    private String tempKsn;
    private String trackMsg;
    /**
     * Local time of the read formatted as yyyyMMddHHmmss, 14 digits from year down to second,
     * stored as transTime in the card map.
     */
    private String tradeTime;
    boolean isIC = false;
    /**
     * Amount handed to the reader in onRequestSetAmount; swiperCard overwrites it with the "money"
     * entry before each read.
     */
    String strMoney = "100";
    private boolean isSign = false;// 签到标志
    private int intTimeOut = 3000;// 超时时间
    private boolean thrun = false;
    boolean intest = false;
    private boolean isRunning = false;
    /**
     * Cleared by cjsInitDev when the controller cannot be obtained or started; BbposInitThread
     * then sends no command.
     */
    private boolean isInitOk = true;
    /**
     * Context for toasts, strings and broadcasts; the constructor sets it from
     * CustomApplcation.getInstance() and cjsAutoConfig replaces it with the caller's context.
     */
    private Context mContext;

    /**
     * Private so getInstance is the only way to build one; init only logs, so no reader resource
     * is held until an operation calls cjsInitDev.
     */
    private CJS_PayManger() {
        mContext = CustomApplcation.getInstance();
        init();
    }

    public static CJS_PayManger getInstance() {
        // Double-checked locking: the outer test skips the lock once an instance exists, and the
        // inner test stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (CJS_PayManger.class) {
                if (instance == null) {
                    instance = new CJS_PayManger();
                    LogUtils.d("Pay", "初始化刷卡对象");
                }
            }
        }

        return instance;
    }

    /**
     * Reader setup is deferred to cjsInitDev, which runs at the start of every reader operation,
     * so this override only logs.
     */
    @Override
    public void init() {
        LogUtils.d("Pay", "初始设备对象");

    }

    /**
     * Starts the audio link to the reader and then reloads any saved auto-config settings. If the
     * controller cannot be obtained or started, isInitOk becomes false, and BbposInitThread then
     * reports callback 10 instead of sending a command; the next init tries again.
     */
    public void cjsInitDev(Context context) {

        // Reset on each call so a failure from an earlier attempt does not block this one.
        isInitOk = true;
        try {
            // A fresh listener is created for each init and passed to
            // EmvSwipeController.getInstance as the target of all reader callbacks.
            mMyEmvSwipeControllerListener = new MyEmvSwipeControllerListener();
            emvSwipeController = EmvSwipeController.getInstance(context, mMyEmvSwipeControllerListener);
            emvSwipeController.startAudio();
        } catch (Exception e) {
            e.printStackTrace();
            isInitOk = false;
            LogUtils.d("初始化设备失败，请关闭其他录音程序");
            // When init fails during auto-configuration, the progress dialog opened by
            // cjsAutoConfig would otherwise stay on screen with nothing left to update or close
            // it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // 读取之前自动配置保存的设置
        try {
            // The same path onAutoConfigCompleted writes to, so settings found by an earlier
            // auto-configuration are applied on each init.
            String filename = "settings.txt";
            String inputDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bbpos.emvswipe.ui/";
            FileInputStream fis = new FileInputStream(inputDirectory + filename);
            byte[] temp;
            // available() is used as the file length, and a single read is expected to fill the
            // buffer.
            temp = new byte[fis.available()];
            fis.read(temp);
            fis.close();


            // An empty file is skipped so setAutoConfig only receives real content.
            if (!TextUtils.isEmpty((new String(temp)))) {
                emvSwipeController.setAutoConfig((new String(temp)));
            }
        } catch (Exception e) {
            // A missing file lands here as an exception and is only printed; the controller then
            // keeps the settings it started with.
            e.printStackTrace();
        }

    }

    @Override
    public void sign() {

    }

    /**
     * Reads the reader number: init, then a "ksn" thread that calls getKsn, with the result
     * arriving in onReturnKsn as callback getksn or device_error.
     */
    @Override
    public void getSKN() {
        // On devices whose Build.MANUFACTURER matches this exact string, the media volume is
        // raised to its maximum before the audio link starts.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            setMaxVolume(mContext);
        }

        cjsInitDev(mContext);
        new BbposInitThread("ksn").start();

    }

    @Override
    public void swiperCard(HashMap<String, String> data) {
        // Both values are plain reads from the caller's map; a missing "money" key leaves strMoney
        // null for onRequestSetAmount.
        strMd5 = data.get("md5");
        strMoney = data.get("money");
        // deviceConnected is inherited from PayManger; when it is false the reader is not touched
        // and only no_device is reported.
        if (deviceConnected) {
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                setMaxVolume(mContext);
            }

            cjsInitDev(mContext);
            // The "swiper" thread calls checkCard, after which onWaitingForCard and
            // onReturnCheckCardResult in the listener take over.
            new BbposInitThread("swiper").start();
        } else {
            callback(SwipeConfig.no_device, "spos" + mContext.getString(R.string.no_device));
        }

    }

    @Override
    public void autoConfig(Context context) {
        // Runs the base class step first, then the reader-specific configuration.
        super.autoConfig(context);
        cjsAutoConfig(context);

    }

    // 自动配置方法
    public void cjsAutoConfig(final Context context) {

        // Replacing mContext here means later toasts and broadcasts, including those from other
        // operations on this singleton, use this caller's context.
        mContext = context;
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            setMaxVolume(context);
        }
        // Progress runs from 0 to 100 and is fed by onAutoConfigProgressUpdate; the dialog cannot
        // be closed by back or an outside touch, only by the cancel button or by the completion
        // and error handlers.
        progressDialog = new ProgressDialog(
                context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("自动配置");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The controller is null once an error or a failed init stopped the device.
                        if (emvSwipeController != null) {
                            emvSwipeController.cancelAutoConfig();
                        }
                        // Setting the field to null makes the progress, error and completion
                        // handlers skip the dialog, since each checks it for null first.
                        progressDialog = null;
                        // Stopping here nulls the controller, so a BbposInitThread still in its
                        // wait finds it gone and sends no command.
                        cjsStopDevice();
                    }
                });
        progressDialog.show();
        // Started after the dialog exists, so a failed init in cjsInitDev dismisses it.
        cjsInitDev(context);
        new BbposInitThread("autoconfig").start();

    }

    /**
     * Does nothing when already stopped, so the handlers that call it may do so more than once;
     * after it returns, any code reaching emvSwipeController must check for null.
     */
    public void cjsStopDevice() {
        if (emvSwipeController != null) {
            emvSwipeController.stopAudio();
            emvSwipeController.resetEmvSwipeController();
            emvSwipeController = null;
            LogUtils.d("关闭超级刷");

        }
    }

    // -------------------设备接口start-----------------------

    @Override
    public void connectionDevice(Object object) {
    }

    /**
     * Empty, so the calls to it in the bind and sign-in response handlers leave the connection
     * state unchanged.
     */
    @Override
    public void stopConnectionDevice() {
    }

    @Override
    public void cancelswiperCard() {
        // A no-op when the reader is already stopped.
        if (emvSwipeController != null) {
            emvSwipeController.cancelCheckCard();
        }
    }

    // -------------------设备接口end-----------------------

    // ----------------------服务器接口start--------------------
    // 主要是签到，绑定成功失败
    @Override
    public void doTask(int tag) {
        // do_task_sign either skips the server when the terminal is already bound or sends a bind
        // request with isSign set; do_task_bind_device sends the bind request with isSign cleared.
        // The flag decides, in the success branch of sendHttpRequest, whether the device is then
        // marked connected and a broadcast sent.
        switch (tag) {
            case SwipeConfig.do_task_sign:// 签到
                isSign = true;
                LogUtils.d("Pay", "发送签到请求");
                ABPreferenceUtils.getStringParam("is_sign",
                        "0");
                // When UserData reports the terminal status as "true", as a successful bind in
                // sendHttpRequest leaves it, the device is connected directly: the reader number
                // is saved, connect_ok is reported and a broadcast carries state true.
                if ("true".equals(UserData.getInstance().getTerminal_Status())) {// 直接绑定
                    isSign = false;
                    ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + "_ksn", tempKsn);
                    callback(SwipeConfig.connect_ok, null);
                    setDeviceConnected(true);
                    mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));
                } else {
                    // Sent with isSign still true, so a successful bind marks the device connected
                    // and broadcasts, as the direct path above does.
                    sendHttpRequest(7);// 绑定
                }
                break;
            case SwipeConfig.do_task_bind_device: // 绑定设备
                LogUtils.d("Pay", "发送绑定机具请求");
                isSign = false;
                sendHttpRequest(7);
                break;
            default:
                break;
        }
    }

    // ----------------------服务器接口end--------------------

    /**
     * 接口销毁
     */
    @Override
    public void destroy() {
        // Only the static reference is cleared; the next getInstance call builds a new manager
        // with fresh fields.
        instance = null;
        LogUtils.d("Pay", "销毁刷卡对象");
    }

    /****************************************************************************** 超级刷操作类 ******************************************************************************/

    // --------------签到功能开始-------------------------------------------------------
    /**
     * 签到接口，目前只输出日志
     */
    public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode,
                                 String strEncData, int intTimeOut) {
        // Reached only from the success branch of the sign-up (100) reply, with the returned
        // keyContent as strEncData.
        LogUtils.d("Pay", "请求签到");
    }

    // ---------------------------签到功能结束-----------------------------------------------

    // 向服务器发送绑定机具(7)或签到(100)请求
    protected void sendHttpRequest(int taskId) {
        // Builds a task for id 7 (bind) or 100 (sign-up) and runs it; the callback branches on the
        // returned tag using the same two values.
        Task task = null;
        switch (taskId) {
            case 7:
                // The bind request carries the merchant number and tempKsn, so tempKsn must
                // already hold the reader number from onReturnKsn.
                task = ApiUtil.getTask(ApiUtil.bind_device_url, taskId, true);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("psam_no", tempKsn);
                // The HMAC is computed over the parameters already added and then appended, so it
                // covers merchant_no and psam_no but not itself; a parameter added after this line
                // would sit outside the signature.
                String hmac = task.getHMACM("API", ApiUtil.bind_device_suffix, task.getParams());
                task.addParam("hmac", hmac);
                break;
            case 100:
                task = ApiUtil.getTask(ApiUtil.SIGN_UP_CODE, 100);
                task.addParam("deviceSn", tempKsn);
                task.addParam("deviceName", "spos");
                break;
            default:
                break;
        }
        // Network errors, failed replies and unreadable bind replies all report bind_device_err
        // through the callbacks below.
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                switch (tag) {
                    case 7:
                        try {
                            // The bind reply is JSON whose "header" object holds "succeed" as the
                            // string "true" on success and an "error" text otherwise.
                            JSONObject jsonObject = new JSONObject(str).getJSONObject("header");
                            // Success saves the reader number under the phone-based key and in
                            // UserData, marks the terminal bound with model SPOS, and reports
                            // bind_device_succ with the number.
                            if ("true".equals(jsonObject.getString("succeed"))) {
                                ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + "_ksn", tempKsn);
                                // After sign-in (isSign true) the connection stays open and the
                                // device is marked connected; after a standalone bind it is stopped.
                                if (!isSign && isDeviceConnected()) {
                                    stopConnectionDevice();
                                } else if (isSign) {
                                    setDeviceConnected(true);
                                    mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));
                                }
                                // These fields make a later do_task_sign take the direct path that
                                // skips the server.
                                UserData.getInstance().setTerminal_Status("true");
                                UserData.getInstance().setTerminal_no(tempKsn);
                                UserData.getInstance().setModel("SPOS");
                                UserData.getInstance().saveUserInfo();
                                callback(SwipeConfig.bind_device_succ, tempKsn);
                                LogUtils.d("Pay", "绑定机具请求成功  tempKsn:" + tempKsn);
                            } else {
                                // Failure clears the terminal status and number in UserData so the
                                // next sign-in binds again, and shows the server's error text in a
                                // toast.
                                LogUtils.d("Pay", "绑定机具请求失败 tempKsn:" + tempKsn);
                                if (isDeviceConnected()) {
                                    stopConnectionDevice();
                                }
                                callback(SwipeConfig.bind_device_err, "");
                                UserData.getInstance().setTerminal_Status("false");
                                UserData.getInstance().setTerminal_no("");
                                UserData.getInstance().saveUserInfo();
                                showToast(jsonObject.getString("error"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks the header or succeed field lands
                            // here and is reported as a bind failure.
                            e.printStackTrace();
                            callback(SwipeConfig.bind_device_err, "");
                        }
                        break;
                    case 100:
                        // The sign-up reply is read with Datagram: a "succeed" header of "true"
                        // passes keyContent on, "false" clears isSign and reports bind_device_err,
                        // and any other value does nothing.
                        Datagram dataParam = new Datagram(str);
                        if ("true".equals(dataParam.getHeader("succeed"))) {
                            String keyContent = dataParam.get("keyContent");
                            LogUtils.d("Pay", "签到网络请求成功返回");
                            requestPosSignUp(0, 1, tempKsn, keyContent, 3000);
                        }
                        if ("false".equals(dataParam.getHeader("succeed"))) {
                            isSign = false;
                            LogUtils.d("Pay", "签到网络请求失败返回");
                            callback(SwipeConfig.bind_device_err, "");
                            if (isDeviceConnected()) {
                                stopConnectionDevice();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onException(int tag) {
                // Network failures for either request show a toast and then report
                // bind_device_err.
                Toast.makeText(mContext, mContext.getString(R.string.network_err),
                        Toast.LENGTH_SHORT).show();
                switch (tag) {
                    case 7:
                        if (isDeviceConnected()) {
                            stopConnectionDevice();
                        }
                        callback(SwipeConfig.bind_device_err, "");
                        break;
                    case 100:
                        if (isDeviceConnected()) {
                            stopConnectionDevice();
                        }
                        callback(SwipeConfig.bind_device_err, "");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /****************************************************************************** 超级刷回调接口 ******************************************************************************/
    class MyEmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener {

        /**
         * Tells the caller the reader is waiting for a card; the mode parameter is not used.
         */
        @Override
        public void onWaitingForCard(
                EmvSwipeController.CheckCardMode checkCardMode) {

            callback(SwipeConfig.swiper_ing, "请插卡或刷卡..");
        }

        @Override
        public void onReturnCancelCheckCardResult(boolean b) {

        }

        @Override
        public void onReturnCheckCardResult(
                EmvSwipeController.CheckCardResult checkCardResult,
                Hashtable<String, String> decodeData) {
            // ICC hands over to the chip flow, where onRequestSetAmount, onRequestPinEntry,
            // onRequestOnlineProcess and onRequestFinalConfirm answer the reader and
            // onReturnBatchData or onReturnTransactionResult end it. MCR reports a card map. Every
            // other result reports device_error with a message and stops the reader.
            if (checkCardResult == EmvSwipeController.CheckCardResult.NONE) {
                // These rejections are reported and the device is stopped.
                callback(SwipeConfig.device_error, "未检测到卡");
                cjsStopDevice();

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.ICC) {
                // The reader is left running here because the chip flow still needs it for the
                // amount, PIN and online steps.
                emvSwipeController.startEmv(EmvSwipeController.EmvOption.START);
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NOT_ICC) {
                callback(SwipeConfig.device_error, "不是正确的IC卡");
                cjsStopDevice();

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.BAD_SWIPE) {
                callback(SwipeConfig.device_error, "刷卡不良好");
                cjsStopDevice();

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.MCR) {
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String pan = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                // Recorded later as transTime, 14 digits from year down to second.
                tradeTime = TimeUtil.getCurrentTime("yyyyMMddHHmmss");

                StringBuffer strb = new StringBuffer();
                strb.append("formatID:" + formatID + "\n");
                // Only the first 16 characters of the ksn are logged and reported as divNo; the
                // substring needs a ksn at least 16 characters long.
                strb.append("ksn:" + ksn.substring(0, 16) + "\n");
                strb.append("track1Length :" + track1Length + "\n");
                strb.append("track2Length:" + track2Length + "\n");
                strb.append("track3Length:" + track3Length + "\n");
                strb.append("randomNumber: " + randomNumber + "\n");

                // Card data (tracks, card number, expiry, holder) stays out of the log.
                strb.append("cardHolderName : " + tradeTime);

                // Ksn keeps the full value and trackMsg the combined encTracks, while the map
                // below carries encTrack2 under "trackMsg".
                Ksn = ksn;
                trackMsg = encTracks;
                LogUtils.d(strb + "");
                cardInfo = new HashMap<String, String>();
                // Keys the caller receives: divNo, the three track lengths, trackMsg, Div_random,
                // the masked cardNo, expiryDate and transTime, plus fixed markers isICcard "No",
                // readCardType "track" and diviDevice "spos".
                cardInfo.put("divNo", ksn.substring(0, 16));
                // Appending "" turns a missing length into the text "null" rather than a null
                // value.
                cardInfo.put("track1Length", track1Length + "");
                cardInfo.put("track2Length", track2Length + "");

                cardInfo.put("track3Length", track3Length + "");
                cardInfo.put("trackMsg", encTrack2);
                cardInfo.put("Div_random", randomNumber);

                cardInfo.put("cardNo", maskedPAN);
                cardInfo.put("expiryDate", expiryDate);
                cardInfo.put("transTime", tradeTime);

                cardInfo.put("isICcard", "No");
                cardInfo.put("readCardType", "track");
                cardInfo.put("diviDevice", "spos");
                callback(SwipeConfig.swiper_ok, cardInfo);

                // Stopped after the callback, since the magnetic-stripe flow has no further reader
                // steps.
                cjsStopDevice();


            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NO_RESPONSE) {
                callback(SwipeConfig.device_error, "刷卡或插卡不正常");
                cjsStopDevice();

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.TRACK2_ONLY) {
                // A track-2-only read is treated as a stripe error: no card map is built and the
                // reader is stopped.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String pan = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                callback(SwipeConfig.device_error, "磁条卡异常");
                cjsStopDevice();
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NFC_TRACK2) {
                // A contactless track-2 read is likewise reported as a card error without a card
                // map.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String pan = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");

                callback(SwipeConfig.device_error, "卡异常");
                cjsStopDevice();

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.USE_ICC_CARD) {
                // The reader asks for the chip instead of the stripe; this is reported as an error
                // and the reader stopped, so the caller must start a new swiperCard.
                callback(SwipeConfig.device_error, "请使用IC卡");
                cjsStopDevice();

            } else {
                callback(SwipeConfig.device_error, "卡异常");
                cjsStopDevice();
            }

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> arrayList) {

        }

        @Override
        public void onOnlineProcessDataDetected() {

        }

        @Override
        public void onBatchDataDetected() {

        }

        @Override
        public void onRequestOnlineProcess(String value) {
            LogUtils
                    .d("--------------------onRequestOnlineProcess--------------------");
            // A fixed tag string is returned to the reader as the online result; no server call is
            // made at this step.
            String emvTagData = "8A023030";
            emvSwipeController.sendOnlineProcessResult(emvTagData);
            callback(SwipeConfig.swiper_ing, "马上就好..");
        }

        @Override
        public void onRequestTerminalTime() {

        }

        /**
         * The amount sent to the card is the one the caller passed to swiperCard (strMoney).
         */
        @Override
        public void onRequestSetAmount() {
            LogUtils
                    .d("--------------------onRequestSetAmount--------------------");
            // The amount comes straight from strMoney as set by swiperCard; cashback is empty, the
            // currency code fixed and the type GOODS.
            String amount = strMoney;
            String cashbackAmount = "";
            String currencyCode = "840";
            EmvSwipeController.TransactionType transactionTypeTemp = EmvSwipeController.TransactionType.GOODS;
            emvSwipeController.setAmount(amount, cashbackAmount, currencyCode,
                    transactionTypeTemp);
            callback(SwipeConfig.swiper_ing, "正在读取中..");
        }

        @Override
        public void onRequestPinEntry() {
            LogUtils
                    .d("--------------------onRequestPinEntry--------------------");
            // Answers the reader's PIN request with a fixed six-digit value so the chip flow
            // continues.
            emvSwipeController.sendPinEntryResult("000000");
            callback(SwipeConfig.swiper_ing, "读取中..");
        }

        @Override
        public void onReturnBatchData(String tlv) {

            String content = "";

            // The library decodes the TLV string into a tag-to-value table; keys are sorted only
            // so the logged tag list has a stable order.
            Hashtable<String, String> decodeData = EmvSwipeController
                    .decodeTlv(tlv);
            Object[] keys = decodeData.keySet().toArray();
            Arrays.sort(keys);
            // Only the tags are logged; their values are card data.
            for (Object key : keys) {
                content = content + key + "\n";
            }
            LogUtils.d("BBPOS onReturnBatchData =" + content);

            tradeTime = TimeUtil.getCurrentTime("yyyyMMddHHmmss");
            // encTrack2Eq becomes trackMsg and encTrack2EqRandomNumber becomes Div_random,
            // matching the keys the stripe branch fills from encTrack2 and randomNumber.
            String track2Data = decodeData.get("encTrack2Eq");
            String encPan = decodeData.get("encPAN");

            String dynamicKeyData = decodeData.get("encTrack2EqRandomNumber");
            String encBatchMessage = decodeData.get("encBatchMessage");
            // Tag 5f34 is prefixed with "0": a value "01" gives seq "001", and a missing tag gives
            // "".
            String seq = (decodeData.get("5f34") == null) ? "" : "0"
                    + decodeData.get("5f34");
            String field99 = decodeData.get("99");
            String maskedPAN = decodeData.get("maskedPAN");
            cardInfo = new HashMap<String, String>();
            cardInfo.put("maskedPAN", decodeData.get("maskedPAN"));
            // As in the stripe path, divNo is the first 16 characters, here of batchKsn, which
            // must be present and at least 16 characters long.
            cardInfo.put("divNo",
                    decodeData.get("batchKsn").substring(0, 16));
            cardInfo.put("trackMsg", track2Data);
            cardInfo.put("Div_random", dynamicKeyData);
            // BBData carries the encrypted batch message; the masked number goes in under both
            // maskedPAN and cardNo.
            cardInfo.put("BBData", encBatchMessage);
            cardInfo.put("seq", seq);
            cardInfo.put("cardNo", maskedPAN);

            cardInfo.put("transTime", tradeTime);
            cardInfo.put("isICcard", "Yes");
            cardInfo.put("readCardType", "ic");
            cardInfo.put("diviDevice", "spos");

            // Reports the chip read as swiper_ok and then stops the reader, as the stripe branch
            // does.
            callback(SwipeConfig.swiper_ok, cardInfo);
            cjsStopDevice();
        }

        @Override
        public void onRequestFinalConfirm() {
            LogUtils.d("onRequestFinalConfirm");
            // Confirms with true so the reader completes the chip flow.
            emvSwipeController.sendFinalConfirmResult(true);
        }

        @Override
        public void onReversalDataDetected() {

        }

        @Override
        public void onReturnDeviceInfo(
                Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnTransactionResult(
                EmvSwipeController.TransactionResult transactionResult,
                Hashtable<String, String> decodeData) {
            // Stops first, so each result ends the session. APPROVED gives no callback here, as
            // the chip card data goes out from onReturnBatchData; any other result maps to a
            // message, with unlisted values falling to the unknown-error text, and is reported as
            // device_error.
            cjsStopDevice();
            if (transactionResult != EmvSwipeController.TransactionResult.APPROVED) {
                String message = "";
                if (transactionResult == EmvSwipeController.TransactionResult.TERMINATED) {
                    message = "设备终止";
                } else if (transactionResult == EmvSwipeController.TransactionResult.DECLINED) {
                    message = "读取不成功";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CANCEL) {
                    message = "设备取消";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CAPK_FAIL) {
                    message = "不成功〔CAPK失败〕";
                } else if (transactionResult == EmvSwipeController.TransactionResult.NOT_ICC) {
                    message = "不是IC卡";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CARD_BLOCKED) {
                    message = "卡被锁";
                } else if (transactionResult == EmvSwipeController.TransactionResult.DEVICE_ERROR) {
                    message = "设备错误";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED) {
                    message = "不支持的卡";
                } else if (transactionResult == EmvSwipeController.TransactionResult.MISSING_MANDATORY_DATA) {
                    message = "缺少必要的数据";
                } else if (transactionResult == EmvSwipeController.TransactionResult.NO_EMV_APPS) {
                    message = "无EMV应用程序";
                } else if (transactionResult == EmvSwipeController.TransactionResult.INVALID_ICC_DATA) {
                    message = "无效的ICC数据";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CONDITION_NOT_SATISFIED) {
                    message = "条件未符合";
                } else if (transactionResult == EmvSwipeController.TransactionResult.APPLICATION_BLOCKED) {
                    message = "应用程序被锁";
                } else if (transactionResult == EmvSwipeController.TransactionResult.ICC_CARD_REMOVED) {
                    message = "卡已被拔出";
                } else {
                    message = "设备未知错误";
                }

                callback(SwipeConfig.device_error, message);
            }

        }

        @Override
        @Deprecated
        public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {

        }

        @Override
        @Deprecated
        public void onReturnTransactionLog(String s) {

        }

        @Override
        public void onReturnEmvLoadLog(String[] strings) {

        }

        @Override
        public void onReturnEmvTransactionLog(String[] strings) {

        }

        @Override
        public void onReturnEncryptDataResult(String random, String encryptedData) {

        }

        @Override
        public void onReturnEmvCardBalance(boolean success, String balance) {

        }

        @Override
        public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus) {

        }

        @Override
        public void onDeviceHere(boolean b) {

        }

        @Override
        public void onDeviceUnplugged() {
        }

        @Override
        public void onError(EmvSwipeController.Error errorState) {
            // Stops the reader before reporting, then maps each error value to a message; values
            // not listed fall to the unknown-device-error text.
            cjsStopDevice();
            String tempStr;
            if (errorState == EmvSwipeController.Error.CMD_NOT_AVAILABLE) {
                tempStr = "命令不可用";
            } else if (errorState == EmvSwipeController.Error.TIMEOUT) {
                tempStr = "设备无应答";
            } else if (errorState == EmvSwipeController.Error.DEVICE_RESET) {
                tempStr = "设备已重置";
            } else if (errorState == EmvSwipeController.Error.UNKNOWN) {
                tempStr = "未知的错误";
            } else if (errorState == EmvSwipeController.Error.DEVICE_BUSY) {
                tempStr = "设备忙碌";
            } else if (errorState == EmvSwipeController.Error.INPUT_OUT_OF_RANGE) {
                tempStr = "超出范围的输入";
            } else if (errorState == EmvSwipeController.Error.INPUT_INVALID_FORMAT) {
                tempStr = "输入格式无效";
            } else if (errorState == EmvSwipeController.Error.INPUT_ZERO_VALUES) {
                tempStr = "输入是零值";
            } else if (errorState == EmvSwipeController.Error.INPUT_INVALID) {
                tempStr = "输入无效";
            } else if (errorState == EmvSwipeController.Error.CASHBACK_NOT_SUPPORTED) {
                tempStr = "不支持提款";
            } else if (errorState == EmvSwipeController.Error.CRC_ERROR) {
                tempStr = "CRC错误";
            } else if (errorState == EmvSwipeController.Error.COMM_ERROR) {
                tempStr = "命令不可用";
            } else {
                tempStr = "设备未知错误";
            }

            callback(SwipeConfig.device_error, tempStr);
        }

        @Override
        public void onPowerDown() {

        }

        @Override
        public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus, String s) {

        }

        @Override
        public void onRequestCheckServerConnectivity() {

        }

        @Override
        public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

        }

        @Override
        @Deprecated
        public void onRequestAdviceProcess(String s) {

        }

        @Override
        public void onRequestClearDisplay() {

        }

        @Override
        @Deprecated
        public void onRequestReferProcess(String s) {

        }

        @Override
        public void onRequestVerifyID(String s) {

        }

        @Override
        public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {

        }

        @Override
        public void onNoDeviceDetected() {

        }

        @Override
        public void onDevicePlugged() {

        }

        @Override
        @Deprecated
        public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult, String s) {

        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean b, String s) {

        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {

        }

        @Override
        public void onReturnReversalData(String s) {

        }

        @Override
        public void onReturnCAPKList(List<CAPK> list) {

        }

        @Override
        public void onReturnCAPKDetail(CAPK capk) {

        }

        @Override
        public void onReturnCAPKLocation(String s) {

        }

        @Override
        public void onReturnUpdateCAPKResult(boolean b) {

        }

        @Override
        public void onReturnEmvReportList(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnEmvReport(String s) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean b, String s) {

        }

        @Override
        public void onReturnEmvCardNumber(String s) {

        }

        @Override
        public void onReturnEncryptPinResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnApduResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean b) {

        }

        @Override
        public void onReturnPowerOnNfcResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnPowerOffNfcResult(boolean b) {

        }

        @Override
        public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus, String s, int i) {

        }

        @Override
        public void onReturnViposExchangeApduResult(String s) {

        }

        @Override
        public void onReturnKsn(Hashtable<String, String> hashtable) {
            // Each entry falls back to "" when absent, so the log line and the length check below
            // never see null.
            String PIN_KSN = "";
            if (hashtable.get("pinKsn") != null) {
                PIN_KSN = hashtable.get("pinKsn");
            }
            String TRACK_KSN = "";
            if (hashtable.get("trackKsn") != null) {
                TRACK_KSN = hashtable.get("trackKsn");
            }
            String EMV_KSN = "";
            if (hashtable.get("emvKsn") != null) {
                EMV_KSN = hashtable.get("emvKsn");
            }
            String UID = "";
            if (hashtable.get("uid") != null) {
                UID = hashtable.get("uid");
            }
            String CSN = "";
            if (hashtable.get("csn") != null) {
                CSN = hashtable.get("csn");
            }
            LogUtils.d("emvKsn=" + EMV_KSN + "\n" + "uid=" + UID + "\ncsn="
                    + CSN + "\n");

            // 设备编号取CSN的前16位
            if (!TextUtils.isEmpty(CSN) && CSN.length() == 32) {
                // The CSN must be exactly 32 characters: a 32-character value yields its first 16
                // as tempKsn and callback getksn, while an empty, 16- or 33-character value
                // reports device_error and leaves tempKsn as it was.
                tempKsn = CSN.substring(0, 16);
                callback(SwipeConfig.getksn, tempKsn);
            } else {
                callback(SwipeConfig.device_error, "返回设备编号有误");
            }

            // Stops the reader in both cases, since getSKN only needed the number.
            cjsStopDevice();
        }

        @Override
        public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
            // Stops the reader, shows a failure toast and closes the progress dialog unless the
            // cancel button has already cleared it.
            cjsStopDevice();
            LogUtils.d("设备配置：onAutoConfigError 自动配置失败");
            Toast.makeText(mContext, "自动配置失败", Toast.LENGTH_SHORT)
                    .show();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onAutoConfigProgressUpdate(double percentage) {
            if (progressDialog != null) {
                // The percentage is truncated to an int, so 42.9 shows as 42 on the 0 to 100 bar.
                progressDialog.setProgress((int) percentage);
            }
        }

        @Override
        public void onAutoConfigCompleted(boolean isDefaultSettings, String settings) {
            // Stops the reader and closes the dialog before the result is saved.
            cjsStopDevice();
            LogUtils.d("设备配置：onReturnAutoConfigResult=" + isDefaultSettings);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            String content = "";
            content += "配置结果：" + isDefaultSettings;
            String filename = "settings.txt";
            String outputDirectory = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.bbpos.emvswipe.ui/";
            // Default settings delete the saved file, so cjsInitDev finds nothing and the
            // controller keeps its defaults; custom settings overwrite the file (append false),
            // creating the directory first if needed.
            if (isDefaultSettings) {
                new File(outputDirectory + filename).delete();

                Toast.makeText(mContext, "配置成功",
                        Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(mContext, "自动配置完成",
                        Toast.LENGTH_SHORT).show();

                content += "\n" + "配置：" + settings;
                try {
                    File directory = new File(outputDirectory);
                    if (!directory.isDirectory()) {
                        directory.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(
                            outputDirectory + filename, false);
                    // Written with the platform default charset, the same one new String(byte[])
                    // uses in cjsInitDev to read it back.
                    fos.write(settings.getBytes());
                    fos.flush();
                    fos.close();
                    content += "\n设置写入到外部存储";
                } catch (Exception e) {
                    // A write failure only logs, and later inits then find no saved settings to
                    // apply.
                    LogUtils.d("设备配置：onAutoConfigError 写文件异常");
                }
            }

        }

    }

    /**
     * Waits 2500 ms after audio starts, then sends one command, unless the device was stopped in
     * the meantime. tempType must be "ksn", "swiper" or "autoconfig". Any other value, or a failed
     * init (isInitOk false), stops the device and reports callback 10.
     */
    class BbposInitThread extends Thread {
        String tempType = "";

        /**
         * tempType selects the single command sent in run.
         */
        public BbposInitThread(String tempType) {
            this.tempType = tempType;
        }

        public void run() {
            super.run();
            try {
                // The 2500 ms wait runs on this thread, so the caller of getSKN, swiperCard or
                // cjsAutoConfig is not blocked.
                Thread.sleep(2500);

            } catch (InterruptedException e) {
                // After an interrupt the device is stopped and the error reported, and execution
                // continues below; with isInitOk true the controller is now null, so the first,
                // empty branch is taken and no second report is sent.
                cjsStopDevice();
                callback(SwipeConfig.device_error, "初始化设备异常");
                e.printStackTrace();
            }
            // The null check comes first so a cancelled auto-config or an error handler that
            // stopped the reader during the wait does not lead to a call on a null controller.
            if (isInitOk && emvSwipeController == null) {
                // 等待期间设备已关闭（如自动配置已取消），不再发送命令
            } else if (tempType.equals("ksn") && isInitOk) {
                emvSwipeController.getKsn();
            } else if (tempType.equals("swiper") && isInitOk) {
                emvSwipeController.checkCard();
            } else if (tempType.equals("autoconfig") && isInitOk) {
                emvSwipeController.startAutoConfig();
            } else {
                // Reached when init failed or tempType is unknown; for example, "KSN" in upper
                // case does not match "ksn" and lands here.
                cjsStopDevice();
                callback(SwipeConfig.device_error, "初始化设备异常");
            }

        }

    }

    // 设置最大音量
    public static void setMaxVolume(Context context) {
        // Sets the music stream to its maximum with FLAG_PLAY_SOUND, using the limit read from
        // AudioManager for that stream.
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int mStreamVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        int mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume,
                AudioManager.FLAG_PLAY_SOUND);
    }

}
