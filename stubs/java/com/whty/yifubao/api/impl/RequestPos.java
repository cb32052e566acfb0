/* Stand-in for the whty Bluetooth card-reader SDK's RequestPos: runs each request on the SDK's worker thread and
 * answers through the ICallBackPosInteface. The card and PIN are the ones the person running the app presents
 * (ReaderCard settings, shared by all reader stand-ins). The key block of a sign-up is 40-hex-digit keys (PIN, MAC,
 * data: 32 digits and a check value each). */
package com.whty.yifubao.api.impl;

import android.content.Context;

import com.dynamicode.p27.lib.util.ReaderCard;
import com.whty.yifubao.api.ICallBackPosInteface;
import com.whty.yifubao.api.IRequestPosInteface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestPos implements IRequestPosInteface {

    /** Time the reader waits for a card, in seconds. */
    private static final int CARD_TIMEOUT = 60;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "whty-reader");
            t.setDaemon(true);
            return t;
        }
    });
    private final AtomicBoolean cancel = new AtomicBoolean();
    private volatile ICallBackPosInteface cb;
    private volatile String address;
    private String pinKey = "";
    private String macKey = "";
    private String dataKey = "";

    public RequestPos(Context context) {
        this.context = context;
    }

    @Override
    public void setCallBack(ICallBackPosInteface callBack) {
        cb = callBack;
    }

    private void run(Runnable r) {
        worker.execute(r);
    }

    private String chip() {
        return ReaderCard.ksn(address);
    }

    private boolean linked() {
        if (address == null) {
            cb.onReceiveError("FF01", 0, "\u8bbe\u5907\u672a\u8fde\u63a5");
            return false;
        }
        return true;
    }

    @Override
    public void requestOpenDevice(int type, final String btAddress, int timeoutMs) {
        run(new Runnable() {
            public void run() {
                ReaderCard.sleep(300);
                android.bluetooth.BluetoothAdapter a = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
                boolean ok = a != null && a.isEnabled() && android.bluetooth.BluetoothAdapter.checkBluetoothAddress(btAddress);
                address = ok ? btAddress : null;
                if (ok) {
                    ReaderCard.aclBroadcast(context, btAddress, true);
                }
                cb.onReceiveOpenDevice(ok);
            }
        });
    }

    @Override
    public void requestCloseDevice() {
        cancel.set(true);
        run(new Runnable() {
            public void run() {
                String was = address;
                address = null;
                if (was != null) {
                    ReaderCard.aclBroadcast(context, was, false);
                }
                cb.onReceiveCloseDevice(true);
            }
        });
    }

    @Override
    public void requestDeviceInfo(int type, int timeoutMs) {
        run(new Runnable() {
            public void run() {
                if (linked()) {
                    cb.onReceiveDeviceInfo(chip(), chip());
                }
            }
        });
    }

    @Override
    public void requestPosSignUp(int posType, int keyIndex, String chipCode, final String encKeyData, int timeoutMs) {
        run(new Runnable() {
            public void run() {
                if (!linked()) return;
                boolean ok = encKeyData != null && encKeyData.length() == 120 && ReaderCard.isHex(encKeyData, 120);
                if (ok) {
                    pinKey = encKeyData.substring(0, 32);
                    macKey = encKeyData.substring(40, 72);
                    dataKey = encKeyData.substring(80, 112);
                }
                cb.onReceiveSignUp(ok);
            }
        });
    }

    @Override
    public void cancel() {
        cancel.set(true);
    }

    @Override
    public void emvStop() {
        cancel.set(false);
    }

    /** Waits for a card; a PIN typed on the reader's keypad (reader.card.pin) goes with it as encPin. */
    @Override
    public void checkCard(int type, byte[] modes, final String amountFen, String terminalTime, byte mc, boolean flag) {
        cancel.set(false);
        run(new Runnable() {
            public void run() {
                if (!linked()) return;
                int r = ReaderCard.await(CARD_TIMEOUT * 1000L, cancel);
                if (r == ReaderCard.TIMEOUT) {
                    cb.onReceiveError("FF02", 0, "\u5237\u5361\u8d85\u65f6");
                    return;
                }
                if (r == ReaderCard.CANCELLED) {
                    cb.onReceiveError("FF03", 0, "\u4ea4\u6613\u53d6\u6d88");
                    return;
                }
                String t2 = ReaderCard.track2();
                String enc2 = ReaderCard.encTrack(dataKey, t2);
                String encPin = ReaderCard.pin().length() > 0 ? ReaderCard.pinBlock(pinKey) : "";
                String random = ReaderCard.random(4);
                String code = ReaderCard.typeCode();
                if ("01".equals(code)) {
                    if (ReaderCard.trackHasChip()) {
                        cb.onReceiveError("FF04", 0, "\u8bf7\u63d2\u5361\u4ea4\u6613");
                        return;
                    }
                    cb.onReceiveCardInfo("01", chip(), chip(), "", enc2, "", encPin, random, ReaderCard.pan(),
                            ReaderCard.expiry(), "", code);
                } else {
                    String yuan = String.valueOf(Double.parseDouble(amountFen) / 100.0);
                    cb.onReceiveEMVStartResult(chip(), chip(), enc2, encPin, random, ReaderCard.pan(), ReaderCard.seq(),
                            ReaderCard.icData(yuan, random), code);
                }
            }
        });
    }

    /** A MAC of the data under the MAC key loaded at sign-up. */
    @Override
    public void requestMacDataEnc(final byte[] random, final byte[] macData, int timeoutMs) {
        run(new Runnable() {
            public void run() {
                if (!linked()) return;
                byte[] x = new byte[8];
                for (int i = 0; i < macData.length; i++) {
                    x[i % 8] ^= macData[i];
                }
                String mac = ReaderCard.encrypt(macKey, ReaderCard.hex(x));
                cb.onReceiveMacDataEnc(mac, ReaderCard.hex(random));
            }
        });
    }
}
