/*
 * Application singleton that starts the app's services once per process and keeps device state
 * that other screens read. onCreate stores itself in the static mContext for getInstance,
 * activates the STService SDK and installs a crash handler. It then starts ReceiverListener and
 * attaches three listeners that copy network type, audio state and Bluetooth state into fields. It
 * also registers a local receiver for login upload broadcasts, initialises TCAgent and starts the
 * payment helper. Screens such as DeviceActivity add their own Bluetooth listeners through the add
 * and remove methods, which delegate to the same ReceiverListener.
 */
package com.albeza.box.app;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.antfortune.freeline.FreelineCore;
import com.div.android.application.ABApplication;
import com.div.android.log.LogUtils;
import com.div.android.util.ABAppUtil;
import com.div.android.util.AppException;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.receiver.LoginBackReceiver;
import com.albeza.box.receiver.ReceiverListener;
import com.sensetime.service.STService;
import com.tendcloud.tenddata.TCAgent;

/**
 * @describe:自定义applcation
 */

public class CustomApplcation extends ABApplication {

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    public static CustomApplcation mContext;
    LocalBroadcastManager localBroadcastManager;
    private ReceiverListener mReceiverListener;

    /**
     * Static so that screens can read the last Bluetooth state directly. Only
     * deviceBlueStateListener writes it.
     */
    public static boolean deviceBluestate = false; //蓝牙监听  默认关闭
    /**
     * Seeded in onCreate from ABAppUtil, then overwritten by netTypeListener through setNetType.
     */
    private int netType = 0; //网络类型
    private boolean devocestate = false; //音频监听
    public static String publicKey = ""; // 公钥
    private PayMangerUtil payMangerUtil; //pboc支付

    public static CustomApplcation getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the steps below, because localBroadcastManager, startListening and any
        // getInstance caller all use mContext.
        mContext = this;
        FreelineCore.init(this); // 热更新插件

        // SDK使用前需要激活
        STService.getInstance(this).activateInBackground(APP_ID, APP_SECRET);

        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        // 崩溃处理
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler(getApplicationContext()));

        //网络，音频监听
        mReceiverListener = new ReceiverListener();
        // ReceiverListener is started before any listener is added. The three listener fields are
        // instance initialisers, so they already exist when they are passed in here.
        mReceiverListener.startListening(mContext); //广播监听
        addNetTypeListener(netTypeListener);
        addDeviceStateListener(deviceStateListener);
        addDeviceBlueStateListener(deviceBlueStateListener);
        // 获取网络类型
        netType = ABAppUtil.getNetworkType(mContext);
        // 监听登录同步上传数据
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.albeza.box.login.upload");
        // The receiver is registered for this action on the local broadcast manager, and no
        // reference to it is kept.
        localBroadcastManager.registerReceiver(new LoginBackReceiver(), intentFilter);
        //  行为统计
        TCAgent.setReportUncaughtExceptions(true);
        TCAgent.init(getApplicationContext());
        //初始化pboc支付
        payMangerUtil = PayMangerUtil.getInstance();
        payMangerUtil.startListening();
        // A failure to enable is logged and swallowed, so onCreate still reaches isAllowLog. The
        // listening started on the line above stays active.
        try {
            payMangerUtil.enable();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("打开蓝牙异常");
        }
        isAllowLog();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on real devices this cleanup
        // does not run. It removes the network and audio listeners and stops both listening
        // helpers.
        super.onTerminate();
        removeNetTypeListener(netTypeListener);
        removeDeviceStateListener(deviceStateListener);
        mReceiverListener.stopListening();
        payMangerUtil.stopListening();
    }

    /*注册网络改变监听*/
    public void addNetTypeListener(ReceiverListener.NetTypeListener listener) {
        mReceiverListener.registerNetTypeListener(listener);
    }

    /*取消注册网络改变监听*/
    public void removeNetTypeListener(ReceiverListener.NetTypeListener listener) {
        mReceiverListener.unregisterNetTypeListener(listener);
    }

    /*注册音频改变监听*/
    public void addDeviceStateListener(ReceiverListener.DeviceStateListener listener) {
        mReceiverListener.registerDeviceStateListener(listener);
    }

    /*取消注册音频改变监听*/
    public void removeDeviceStateListener(ReceiverListener.DeviceStateListener listener) {
        mReceiverListener.unregisterDeviceStateListener(listener);
    }

    /*注册蓝牙改变监听*/
    public void addDeviceBlueStateListener(ReceiverListener.DeviceBlueStateListener listener) {
        mReceiverListener.registerDeviceBlueStateListener(listener);
    }

    /*取消注册蓝牙改变监听*/
    public void removeDeviceBlueStateListener(ReceiverListener.DeviceBlueStateListener listener) {
        mReceiverListener.unregisterDeviceBlueStateListener(listener);
    }

    public int getNetType() {
        return netType;
    }

    /**
     * Last audio state reported by deviceStateListener; it is false until the first report.
     */
    public boolean isDevocestate() {
        return devocestate;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public PayMangerUtil getPayMangerUtil() {
        return payMangerUtil;
    }

    private void isAllowLog() {
        // Turns on LogUtils debug output unconditionally.
        LogUtils.allowD = true;
    }

    /**
     * 网络监听
     */
    private ReceiverListener.NetTypeListener netTypeListener = new ReceiverListener.NetTypeListener() {
        @Override
        public void getNetType(int state) {
            setNetType(state);
        }
    };

    /**
     * 音频监听
     */
    private ReceiverListener.DeviceStateListener deviceStateListener = new ReceiverListener.DeviceStateListener() {
        @Override
        public void getDeviceState(boolean deviceState) {
            devocestate = deviceState;
        }
    };

    /**
     * 蓝牙监听
     */
    private ReceiverListener.DeviceBlueStateListener deviceBlueStateListener = new ReceiverListener.DeviceBlueStateListener() {
        @Override
        public void getDeviceBlueState(boolean state) {
            deviceBluestate = state;
        }
    };
}
