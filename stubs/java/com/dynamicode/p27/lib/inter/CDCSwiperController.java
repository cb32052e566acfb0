/* Stand-in for the dynamicode P27 reader SDK's CDCSwiperController: drives the reader through BlueManager and its
 * message loop (CDCSwiperHandler and the task Runnables). Create it on a Looper thread (the UI thread).
 * Card map keys: ICCARDFLAG (01 stripe, 02 chip, 03 contactless), CARDNUMBER, KSN, TRACK2, TRACK3, TRACK2LENGTH,
 * TRACK3LENGTH, NEEDPIN, RANDOM, EXPIRED, CRDSQN, ICDATA. */
package com.dynamicode.p27.lib.inter;

import android.content.Context;
import android.os.Handler;

import com.dynamicode.p27.lib.bluetooth4.BlueManager;
import com.dynamicode.p27.lib.bluetooth4.BlueManagerCallback;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.util.DCCharUtils;
import com.dynamicode.p27.lib.util.ReaderCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDCSwiperController implements BlueManagerCallback {

    DCSwiperControllerListener m_swiperControllerListener;
    volatile boolean isTransfering = false;
    List<DcBleDevice> list = new ArrayList<DcBleDevice>();
    volatile Map<String, String> resMap;
    Map<String, String> cardInfos;
    BlueManager m_blueManager;
    int m_transType = 0;
    String m_amount = "0";
    int m_cardType = 0x03;
    Handler mHandler;
    private final Context context;

    public CDCSwiperController(Context context, DCSwiperControllerListener listener) {
        this.context = context;
        m_swiperControllerListener = listener;
        mHandler = new CDCSwiperHandler(this);
        m_blueManager = new BlueManager(this);
    }

    public void connectDevice(String address, long timeoutSeconds) {
        DCCharUtils.showLogD("CDCSwiperController", "connectDevice " + address);
        m_blueManager.connect(address);
    }

    public void disconnectDevice() {
        m_blueManager.disconnect();
    }

    /** Parameter 1 is the transaction type. */
    public void setSwiperParameters(int type, Object value) {
        if (type == 1 && value instanceof Integer) {
            m_transType = (Integer) value;
        }
    }

    public void startSwiper(String amount, long timeoutSeconds) {
        if (!m_blueManager.isConnected()) {
            mHandler.sendEmptyMessage(1003);
            return;
        }
        if (isTransfering) {
            postError(1007);
            return;
        }
        m_amount = amount;
        isTransfering = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                m_swiperControllerListener.onWaitingForCardSwipe();
            }
        });
        ReaderCard.spawn(new StartSwiperTask(this, timeoutSeconds));
    }

    /** The PIN is taken on the reader's keypad; the argument is the time allowed, in seconds. */
    public void getPinBlock(int timeoutSeconds) {
        ReaderCard.spawn(new PinBlockTask(this, timeoutSeconds));
    }

    public void cancleTrans() {
        m_blueManager.cancel();
    }

    public void getDeviceInfo() {
        Map<String, String> info = m_blueManager.getDeviceInfo();
        if (info == null) {
            postError(10001);
        } else {
            m_swiperControllerListener.onReturnDeviceInfo(info);
        }
    }

    public void resetSwiperController() {
        m_blueManager.cancel();
        mHandler.removeCallbacksAndMessages(null);
        isTransfering = false;
        cardInfos = null;
    }

    public boolean importWorkingKey(String pinKey, String macKey, String desKey) {
        return m_blueManager.importWorkingKey(pinKey, macKey, desKey);
    }

    @Override
    public void onScanEvent(int event, DcBleDevice device) {
        if (event == 1) {
            list.add(device);
            mHandler.sendEmptyMessage(1063);
        } else {
            mHandler.sendEmptyMessage(1064);
        }
    }

    @Override
    public void onConnectionEvent(int event, DcBleDevice device) {
        if (event != 0 && device != null) {
            ReaderCard.aclBroadcast(context, device.getAddress(), event == 1);
        }
        mHandler.sendEmptyMessage(event == 1 ? 1001 : event == 2 ? 1004 : 1002);
    }

    private void postError(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                m_swiperControllerListener.onError(code);
            }
        });
    }

    /** Reports a failed command; true when the result is a success. */
    private boolean resultOk(Map<String, String> res) {
        String r = res == null ? null : res.get("RESULT");
        if ("00".equals(r)) {
            return true;
        }
        if ("07".equals(r)) {
            m_swiperControllerListener.onTimeout();
        } else if ("E1".equals(r)) {
            m_swiperControllerListener.onWaitingForDevice();
        } else if (!"08".equals(r)) { // 08: cancelled by the app, nothing to report
            m_swiperControllerListener.onError(1008);
        }
        return false;
    }

    void dealOpenDevice(Map<String, String> res) {
        if (!resultOk(res)) {
            return;
        }
        String type = res.get("CARDTYPE");
        if ("01".equals(type) && ReaderCard.trackHasChip()) {
            m_swiperControllerListener.onNeedInsertICCard();
            return;
        }
        m_swiperControllerListener.onDetectedCard();
        mHandler.sendEmptyMessage("02".equals(type) ? 1025 : "03".equals(type) ? 1066 : 1021);
    }

    void dealPinBlockForListener(Map<String, String> res) {
        if (resultOk(res)) {
            m_swiperControllerListener.onReturnPinBlock(res.get("PINBLOCK"));
        }
    }

    Map<String, String> getTrackInfoTLV(Map<String, String> res) {
        if (!resultOk(res)) {
            return null;
        }
        Map<String, String> tlv = ReaderCard.parseTlv(res.get("TLV"));
        Map<String, String> info = new HashMap<String, String>();
        String pan = tlv.get("5A");
        info.put("CARDNUMBER", pan == null ? "" : pan.replace("F", ""));
        info.put("EXPIRED", tlv.containsKey("5F24") ? tlv.get("5F24") : "");
        info.put("KSN", tlv.containsKey("DF01") ? new String(ReaderCard.bytes(tlv.get("DF01"))) : "");
        info.put("TRACK2", tlv.get("DF02"));
        info.put("TRACK2LENGTH", tlv.containsKey("DF04") ? String.valueOf(Integer.parseInt(tlv.get("DF04"), 16)) : "0");
        info.put("TRACK3", tlv.containsKey("DF03") ? tlv.get("DF03") : "");
        info.put("TRACK3LENGTH", tlv.containsKey("DF03") ? String.valueOf(tlv.get("DF03").length() / 2) : "0");
        info.put("RANDOM", tlv.get("DF05"));
        info.put("NEEDPIN", tlv.get("DF07"));
        info.put("CRDSQN", tlv.containsKey("5F34") ? tlv.get("5F34") : "");
        info.put("ICDATA", tlv.containsKey("DF06") ? tlv.get("DF06") : "");
        return info;
    }

    Map<String, String> dealPBOCTransTLV(Map<String, String> res) {
        return getTrackInfoTLV(res);
    }
}
