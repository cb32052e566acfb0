/*
 * Drives an audio-jack card reader from the itron CSwiper library as a single shared payment
 * manager, and reports every outcome through the inherited callback(). getSKN reads the reader's
 * KSN on a worker thread. If the user's terminal is already marked bound, it reports the device
 * connected; otherwise it posts a bind request. swiperCard starts an EMV read on another thread,
 * and CSwiperListener turns the library's events into callback codes, including a map of card
 * fields. sendHttpRequest posts bind (tag 7) or sign-up (tag 100) requests and updates UserData
 * and the connection state from the reply. The methods share cSwiperController, tempKsn and
 * isSign, and any use of the reader needs init() after stopConnectionDevice() or destroy() has
 * cleared it.
 */
package com.albeza.box.alipay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.R;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.MoneyTools;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationNum;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.xml.parse.Datagram;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CJS2_Itron_PayManger extends PayManger {
    /**
     * Volatile so the double-checked locking in getInstance() never hands another thread a
     * reference to a half-built manager.
     */
    private static volatile CJS2_Itron_PayManger instance = null;
    protected static long startTime;
    /**
     * Null until init() runs, and set back to null by stopConnectionDevice() and destroy(); each
     * reader action calls init() first or checks for null.
     */
    public CSwiper cSwiperController;
    private CSwiperListener cSwiperListener;
    /**
     * Replaced with a new map on each completed decode and passed out with the swiper_ok callback.
     */
    Map<String, String> cardInfo;
    String strMd5;
    boolean isIC = false;
    /**
     * Overwritten by the "money" entry of each swiperCard request and passed to the reader as the
     * amount.
     */
    String strMoney = "100";
    /**
     * Chooses what a successful bind reply does: true keeps the device connected, false drops the
     * reader. Only doTask's sign case sets it true.
     */
    private boolean isSign = false;
    private int intTimeOut = 3000;
    /**
     * getSKN reads the reader only while this is false, and each getSKN thread resets it to false
     * when it ends.
     */
    private boolean thrun;

    /**
     * True only while a getSKN thread is inside its reader call; the finally block clears it even
     * when the read throws.
     */
    boolean intest;
    /**
     * Set while the statEmvSwiper call is running inside swiperCard's thread.
     */
    private boolean isRunning;
    /**
     * KSN from the last getSKN; it is the device id sent as psam_no and deviceSn and saved under
     * "<phone>_ksn".
     */
    private String tempKsn;
    private String tempBlueName;
    /**
     * Time of the last completed decode in yyMMddHHmmss form, sent as transTime.
     */
    String tradeTime;

    /**
     * Lazily creates the single manager with double-checked locking, so only the first caller pays
     * for the lock. After destroy() nulls the instance, the next call builds a new manager and
     * reader.
     */
    public static CJS2_Itron_PayManger getInstance() {
        if (instance == null) {
            synchronized (CJS2_Itron_PayManger.class) {
                if (instance == null) {
                    instance = new CJS2_Itron_PayManger();
                    LogUtils.d("Pay", "初始化刷卡对象");
                }
            }
        }

        return instance;
    }

    /**
     * Private so getInstance() is the only way in. It uses the application context, so the manager
     * does not hold on to any Activity, and it builds the reader right away.
     */
    private CJS2_Itron_PayManger() {
        this.thrun = false;
        this.intest = false;
        this.isRunning = false;

        //设置上下文对象
        this.mContext = CustomApplcation.getInstance();

        //初始化设备
        this.init();
    }


    /**
     * Creates the listener and the reader only while cSwiperController is null, so calling it
     * again is harmless. After stopConnectionDevice() it builds a fresh pair.
     */
    @Override
    public void init() {
        if (cSwiperController == null) {

            this.cSwiperListener = new CSwiperListener();
            cSwiperController = CSwiper.GetInstance(mContext, cSwiperListener);
            LogUtils.d("Pay", "初始itron设备对象");
        }
    }


    @Override
    public void sign() {
    }

    @Override
    public void getSKN( ) {
        // Reading the KSN talks to the reader, so it runs on its own thread. The results come back
        // only through callback(). init() first rebuilds a reader that stopConnectionDevice() deleted.
        init();
        new Thread() {
            public void run() {
                LogUtils.d("Pay", "获取SKN");
                if (!(thrun)) {
                    intest = true;
                    try {
                        tempKsn = cSwiperController.getKSN ();

                        if (TextUtils.isEmpty (tempKsn)) {
                            callback(SwipeConfig.device_error, "返回设备信息错误");
                        } else {
                            callback (SwipeConfig.getksn, tempKsn);

                            // A terminal status of "true" means the user is already bound, so no
                            // bind request is sent. The "is_sign" value is today's date in
                            // yyyy-MM-dd form followed by the KSN.
                            if ("true".equals (UserData.getInstance ().getTerminal_Status ())) {
                                isSign = false;
                                ABPreferenceUtils.saveParam ("is_sign", TimeUtil.getCurrentTime ("yyyy-MM-dd") + tempKsn);

                                ABPreferenceUtils.saveParam (UserData.getInstance ().getPhone () + "_ksn", tempKsn);
                                callback (SwipeConfig.connect_ok, null);
                                setDeviceConnected (true);
                                mContext.sendBroadcast (new Intent ("com.cn.albeza.device.blue").putExtra ("state", true));
                            } else {
                                // Not yet bound: posts a bind request. isSign keeps whatever value
                                // it already had, so the bind reply decides whether the device
                                // stays connected.
                                sendHttpRequest (7);
                            }
                        }
                    } catch (IllegalStateException e) {
                        callback(SwipeConfig.device_error, "获取设备信息错误");
                    } finally {
                        intest = false;
                    }
                }
                thrun=false;

            }
        }.start();

    }

    @Override
    public void connectionDevice(Object deviceID) {
    }


    @Override
    public void stopConnectionDevice() {
        // If deleteCSwiper() throws, the exception is swallowed and cSwiperController is left set,
        // so init() will not build a new reader.
        if (cSwiperController != null) {
            try {
                LogUtils.d("Pay", "del device");
                cSwiperController.deleteCSwiper();
                cSwiperController = null;
            } catch (IllegalStateException e) {
            }
        }

    }


    @Override
    public void cancelswiperCard() {
        LogUtils.d("Pay", "取消刷卡");
        if (cSwiperController != null) {
            LogUtils.d("Pay", "取消刷卡");
            // Cancellastcmd runs off the calling thread, like the other reader calls.
            new Thread() {
                @SuppressLint("SimpleDateFormat")
                public void run() {
                    cSwiperController.Cancellastcmd();
                }

            }.start();

        }
    }

    @Override
    public void doTask(int tag) {
        // Tags other than the sign and bind cases are ignored.
        switch (tag) {
            case SwipeConfig.do_task_sign:
                // The sign task marks isSign so that a bind sent from here leaves the device
                // connected on success. If the terminal is already bound, the flag is cleared at
                // once and connection is reported without any request.
                isSign = true;
                LogUtils.d("Pay", "发送签到请求");
                ABPreferenceUtils.getStringParam("is_sign", "0");
                if ("true".equals(UserData.getInstance().getTerminal_Status())) {
                    this.isSign = false;
                    ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + "_ksn", tempKsn);
                    callback(SwipeConfig.connect_ok, null);
                    setDeviceConnected(true);
                    mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));
                } else {
                    sendHttpRequest(7);
                }

                break;

            // An explicit bind always clears isSign, so a successful bind drops the reader
            // connection.
            case SwipeConfig.do_task_bind_device:

                LogUtils.d("Pay", "发送绑定机具请求");
                this.isSign = false;
                sendHttpRequest(7);
                break;
        }
    }


    @Override
    public void swiperCard(HashMap<String, String> transParam) {


        // The md5 value and the amount are stored even when no device is connected.
        this.strMd5 = transParam.get("md5");
        this.strMoney = transParam.get("money");
        init();

        // deviceConnected is set through setDeviceConnected(true) in getSKN, doTask or a
        // successful bind reply; until then a swipe only gets the no_device callback.
        if (this.deviceConnected) {
            new Thread() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void run() {
                    try {


                        // Turns off debug output from the itron library's logger before the read
                        // starts.
                        Logger logger = Logger.getInstance(mContext.getClass());
                        logger.setDebug(false);

                        isRunning = true;
                        TransactionInfo transInfor = new TransactionInfo ();
                        // Date and time are both formatted from this one Date so they describe the
                        // same moment; at 14:05:09 the time field becomes "140509".
                        Date today = new Date ();
                        TransactionDateTime transDateTime = new TransactionDateTime ();
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyMMdd");
                        transDateTime.setDateTime (formatter.format (today));

                        TransationTime transTime = new TransationTime ();
                        formatter = new SimpleDateFormat ("HHmmss");
                        transTime.setTime (formatter.format (today));

                        TransationCurrencyCode transCurrCode = new TransationCurrencyCode ();
                        transCurrCode.setCode ( "0156");

                        TransationNum transNum = new TransationNum ();
                        // The transaction number and type are fixed for every swipe.
                        transNum.setNum ("00000001");

                        TransationType transType = new TransationType ();
                        transType.setType ("00");

                        transInfor.setDateTime (transDateTime);
                        transInfor.setCurrencyCode (transCurrCode);
                        transInfor.setNum (transNum);
                        transInfor.setTime (transTime);
                        transInfor.setType (transType);

                            byte cSwiperMode = 0x00;

                        String strSwipeMode = "00100000";
                        String strCardMode = "00000010";
                        // The two 8-character binary strings become the first two mode bytes; the
                        // last two are always zero.
                        int iSwipeMode = Util.binaryStr2Byte (strSwipeMode);
                        int iCardMode = Util.binaryStr2Byte (strCardMode);
                        byte[] bySwipeMode = {(byte) iSwipeMode, (byte) iCardMode, 0x00, 0x00};

                        // The reader takes the amount in fen.
                        cSwiperController.statEmvSwiper (cSwiperMode, bySwipeMode, null, MoneyTools.changeY2F (strMoney), null, 50, transInfor);
                        isRunning = false;
                    } catch (IllegalStateException e) {
                        // The reader is deleted and dropped, so the next swipe's init() builds a new one.
                        stopConnectionDevice();
                        callback(SwipeConfig.device_error, "刷卡器启动错误");
                    }

                }
            }.start();
        } else {
            callback(SwipeConfig.no_device, mContext.getString (R.string.no_device));
        }
    }


    /**
     * Clears the listener, the reader reference and the singleton without calling deleteCSwiper(),
     * unlike stopConnectionDevice().
     */
    @Override
    public void destroy() {
        this.cSwiperListener = null;
        this.cSwiperController = null;
        instance = null;
        LogUtils.d("Pay", "销毁刷卡对象");
    }

    /**
     * Hashes dataForMac with Md5 and turns both hex strings into byte arrays.
     */
    public void requestMacDataEnc(String encData, String dataForMac, int timeout) {
        LogUtils.d("Pay", "md之前数据：" + dataForMac);
        dataForMac = Md5.encode(dataForMac);
        LogUtils.d("Pay", "md之后数据：" + dataForMac);

        byte[] bytArrRandom = HexAscByteUtil.hexStr2ByteArr(encData);
        byte[] bytArrForMac = HexAscByteUtil.hexStr2ByteArr(dataForMac);

    }

    /**
     * Called from a successful sign-up reply with the server's keyContent as strEncData; it only
     * logs.
     */
    public void requestPosSignUp(int key, int intSignUpCode, String strChipCode, String strEncData, int timeout) {
        LogUtils.d("Pay", "请求签到");
    }


    /**
     * An inner class, so each reader event can report through the enclosing manager's callback()
     * and reach cSwiperController.
     */
    class CSwiperListener implements CSwiperStateChangedListener {
        public void onCardSwipeDetected() {
        }

        public void onDecodeError(DecodeResult decodeResult) {
            // Every decode error except a failed swipe stops the reader. Only CRC, unknown and
            // comm errors produce a callback; DECODE_SWIPE_FAIL and any other result report
            // nothing.
            if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
                cSwiperController.stopCSwiper();
            }

            if (decodeResult == DecodeResult.DECODE_CRC_ERROR)
                callback(SwipeConfig.device_error, "校验错误");
            if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR)
                callback(SwipeConfig.device_error, "异常错误");
            if (decodeResult == DecodeResult.DECODE_COMM_ERROR)
                callback(SwipeConfig.device_error, "通讯错误");

        }

        public void onInterrupted() {
            callback(SwipeConfig.device_error, "用户中断操作");
        }

        public void onNoDeviceDetected() {
            callback(SwipeConfig.device_error, "未检测到刷卡设备");
        }

        public void onTimeout() {
            callback(SwipeConfig.device_error, "操作超时");
        }

        public void onDecodingStart() {
        }

        /**
         * The two waiting events use the swiper_ing code to report progress rather than errors.
         */
        public void onWaitingForCardSwipe() {
            callback(SwipeConfig.swiper_ing, "请刷卡或者插卡..");
        }

        public void onWaitingForDevice() {
            callback(SwipeConfig.swiper_ing, "查找设备中..");
        }

        public void onDevicePlugged() {
        }

        public void onDeviceUnplugged() {
        }

        /**
         * The library's message text is passed on after an "error" prefix; errcode is not used.
         */
        public void onError(int errcode, String errmsg) {
            callback(SwipeConfig.device_error, "error" + errmsg);
        }

        public void EmvOperationWaitiing() {
            LogUtils.d("Pay", "EmvOperationWaitiing ic卡插入，请勿拔出");
            callback(SwipeConfig.swiper_ing, "ic卡插入，请勿拔出");
        }

        /**
         * Gathers the card fields into a new map. The log gets only lengths, ids, card type and
         * serial; the map gets the encrypted tracks, the masked card number and the expiry. The
         * full pan, holder name and mac are not stored.
         */
        @Override
        public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                                      int track3Length, String randomNumber, String maskedPAN, String pan,
                                      String expiryDate, String cardHolderName, String mac, int cardType,
                                      byte[] cardSeriNo, byte[] ic55Data) {
            cardInfo = new HashMap<String, String>();
            // The trade time is taken when the decode completes, not when the swipe starts, and is
            // formatted to 12 digits.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            tradeTime = sdf.format(Calendar.getInstance().getTime());
            StringBuffer strb = new StringBuffer();
            strb.append("formatID:" + formatID + "\n");
            strb.append("ksn:" + ksn + "\n");
            strb.append("track1Length :" + track1Length + "\n");
            strb.append("track2Length:" + track2Length + "\n");
            strb.append("track3Length:" + track3Length + "\n");
            strb.append("randomNumber: " + randomNumber + "\n");
            strb.append("cardHolderName : " + tradeTime);

            String cardSiriStr = "";
            String ic55DataStr = "";

            // Card serial and IC data arrive as byte arrays and are stored as hex strings; each
            // stays empty when its array is null.
            if (cardSeriNo != null) {
                cardSiriStr = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);
            }

            if (ic55Data != null) {
                ic55DataStr = Util.BinToHex(ic55Data, 0, ic55Data.length);
            }


            // Card data (tracks, card number, expiry, holder, MAC, IC data) stays out of the log.
            strb.append("cardType: " + cardType + "\n");
            strb.append("cardSeriNo: " + cardSiriStr);
            LogUtils.d("Pay", strb.toString());

            // The KSN reported with this decode goes out as divNo, and the fixed "spos2" names the
            // device type.
            cardInfo.put("divNo", ksn);
            cardInfo.put("track1Length", track1Length + "");
            cardInfo.put("track2Length", track2Length + "");
            cardInfo.put("track3Length", track3Length + "");
            cardInfo.put("trackMsg", encTracks);
            cardInfo.put("cardNo", maskedPAN);
            cardInfo.put("expiryDate", expiryDate);
            cardInfo.put("transTime", tradeTime);
            cardInfo.put("Div_random", randomNumber);
            cardInfo.put("newTransMacFlag", "yes");
            cardInfo.put("diviDevice", "spos2");
            // Whether the card is treated as IC depends only on whether a serial number came back,
            // not on cardType. A two-digit serial is padded to three, so "01" is sent as "001".
            if (!TextUtils.isEmpty(cardSiriStr)) {
                if (cardSiriStr.length() == 2) {
                    cardSiriStr = "0" + cardSiriStr;
                }
                cardInfo.put("seq", cardSiriStr);
                cardInfo.put("icMsg", ic55DataStr);
                cardInfo.put("isICcard", "Yes");
                cardInfo.put("readCardType", "ic");
            } else {
                cardInfo.put("isICcard", "No");
                cardInfo.put("readCardType", "track");
            }
            callback(SwipeConfig.swiper_ok, cardInfo);


        }

        @Override
        public void onICResponse(int result, byte[] resuiltScript, byte[] data) {
            LogUtils.d("ic回写");
            if (resuiltScript != null) {
                Util.BinToHex(resuiltScript, 0, resuiltScript.length);
            }
            if (data != null) {
                Util.BinToHex(data, 0, data.length);
            }

        }
    }


    /**
     * Builds the request for tag 100 (sign-up with the KSN) or tag 7 (bind the merchant to the
     * KSN), then sends it. The same tag comes back in the callback to pick how the reply is
     * handled.
     */
    protected void sendHttpRequest(int tag) {
        Task task = null;
        switch (tag) {

            case 100:
                task = ApiUtil.getTask(ApiUtil.SIGN_UP_CODE, 100);

                task.addParam("deviceSn", tempKsn);
                task.addParam("deviceName", "spos2");
                break;

            case 7:
                task = ApiUtil.getTask(ApiUtil.bind_device_url, tag, true);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("psam_no", tempKsn);
                // The hmac is computed over the parameters added so far, so merchant_no and
                // psam_no must be added before it, and hmac itself last.
                String hmac = task.getHMACM("API", ApiUtil.bind_device_suffix, task.getParams());
                task.addParam("hmac", hmac);

                break;


        }

        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String result, int tag) {

                switch (tag) {
                    case 7:
                        try {
                            // The bind reply is JSON whose "header" object carries "succeed" as
                            // the string "true" on success.
                            JSONObject j = new JSONObject(result).getJSONObject("header");
                            if ("true".equals(j.getString("succeed"))) {
                                // On success the KSN is saved under this user's phone and recorded
                                // as the bound terminal number.
                                ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + "_ksn", tempKsn);
                                UserData.getInstance().setTerminal_Status("true");
                                UserData.getInstance().setTerminal_no(tempKsn);

                                // A successful bind from doTask(101) or getSKN runs with isSign
                                // false and drops the reader connection. Only doTask(100) keeps
                                // the device connected after binding, and marks it so.
                                if (!isSign) {

                                    if (isDeviceConnected()) {
                                        stopConnectionDevice();
                                    }

                                } else {
                                    setDeviceConnected(true);
                                    mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));
                                }
                                UserData.getInstance().setTerminal_Status("true");
                                UserData.getInstance().setTerminal_no(tempKsn);
                                // The model name and terminal fields are written to UserData and
                                // then saved.
                                UserData.getInstance().setModel("SPOS_2");
                                UserData.getInstance().saveUserInfo();
                                callback(SwipeConfig.bind_device_succ, tempKsn);
                                LogUtils.d("Pay", "绑定机具请求成功  tempKsn:" + tempKsn);

                            } else {
                                // On a failed bind the reader is dropped, the terminal is marked
                                // unbound with no number, and the server's "error" text is shown.
                                LogUtils.d("Pay", "绑定机具请求失败 tempKsn:" + tempKsn);
                                if (isDeviceConnected()) {
                                    stopConnectionDevice();
                                }
                                callback(SwipeConfig.bind_device_err, "");
                                UserData.getInstance().setTerminal_Status("false");
                                UserData.getInstance().setTerminal_no("");
                                showToast(j.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback(SwipeConfig.bind_device_err, "");
                        }
                        break;

                    case 100:
                        // The sign-up reply is parsed as a Datagram rather than JSON. A "succeed"
                        // header of "true" passes keyContent on; "false" clears isSign, reports a
                        // bind error and drops the reader. Any other value does nothing.
                        Datagram dg = new Datagram(result);

                        if ("true".equals(dg.getHeader("succeed"))) {
                            String s = dg.get("keyContent");
                            LogUtils.d("Pay", "签到网络请求成功返回");
                            requestPosSignUp(0, 1, tempKsn, s, 3000);

                        }
                        if ("false".equals(dg.getHeader("succeed"))) {
                            isSign = false;
                            LogUtils.d("Pay", "签到网络请求失败返回");
                            callback(SwipeConfig.bind_device_err, "");
                            if (isDeviceConnected()) {
                                stopConnectionDevice();
                            }

                        }
                        break;


                }
            }

            @Override
            public void onException(int tag) {
                // A network failure always shows a toast, then either tag drops a connected reader
                // and reports a bind error.
                Toast.makeText(mContext, mContext.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                switch (tag) {
                    case 100:
                        if (isDeviceConnected()) {
                            stopConnectionDevice();
                        }
                        callback(SwipeConfig.bind_device_err, "");
                        break;
                    case 7:
                        if (isDeviceConnected()) {
                            stopConnectionDevice();
                        }
                        callback(SwipeConfig.bind_device_err, "");
                        break;

                }
            }

        });
    }

}
