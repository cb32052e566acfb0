/* Stand-in for the dynamicode P27 reader SDK's BlueManager: the link to the reader and its blocking commands.
 * The reader's answers come from the card and PIN the person running the app presents (ReaderCard settings).
 * Every command answers a map with RESULT: "00" done, "07" timed out, "08" cancelled, "E1" no reader linked. */
package com.dynamicode.p27.lib.bluetooth4;

import com.dynamicode.p27.lib.util.DCCharUtils;
import com.dynamicode.p27.lib.util.ReaderCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BlueManager {

    final BlueManagerCallback context;
    final List<DcBleDevice> deviceList = new ArrayList<DcBleDevice>();
    DcBleDevice connectedDevice;
    boolean initialized;
    boolean scanning;

    private final BleEventListener bleEventListener = new BleEventHandler(this);
    private final BlueService blueService = new BlueService(bleEventListener);
    private final AtomicBoolean cancel = new AtomicBoolean();
    private String pinKey = "";
    private String desKey = "";
    private String cardType = "01";

    public BlueManager(BlueManagerCallback context) {
        this.context = context;
    }

    boolean isNameAccepted(String name) {
        return name != null && (name.contains("P27") || name.contains("P8"));
    }

    /** Links to the reader on a worker thread, as a BLE connect does. */
    public void connect(final String address) {
        ReaderCard.spawn(new Runnable() {
            @Override
            public void run() {
                ReaderCard.sleep(300);
                blueService.connect(address);
            }
        });
    }

    public void disconnect() {
        cancel.set(true);
        blueService.disconnect();
    }

    public boolean isConnected() {
        return initialized && blueService.isReady();
    }

    public void cancel() {
        cancel.set(true);
    }

    public Map<String, String> getDeviceInfo() {
        if (!isConnected()) {
            return null;
        }
        Map<String, String> m = new HashMap<String, String>();
        String ksn = ReaderCard.ksn(connectedDevice.getAddress());
        m.put("KSN", ksn);
        m.put("TERMINALSN", ksn);
        return m;
    }

    /** Each key is 32 hex digits plus an 8-digit check value; "" leaves that key as it is. */
    public boolean importWorkingKey(String pin, String mac, String des) {
        if (!isConnected()) {
            return false;
        }
        for (String k : new String[]{pin, mac, des}) {
            if (k != null && k.length() > 0 && !ReaderCard.isHex(k, 40)) {
                return false;
            }
        }
        if (pin != null && pin.length() > 0) pinKey = pin.substring(0, 32);
        if (des != null && des.length() > 0) desKey = des.substring(0, 32);
        DCCharUtils.showLogD("BlueManager", "importWorkingKey ok");
        return true;
    }

    private Map<String, String> result(String code) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("RESULT", code);
        return m;
    }

    private String waitCode(int r) {
        return r == ReaderCard.CARD ? "00" : r == ReaderCard.TIMEOUT ? "07" : "08";
    }

    /** Opens the reader for a card and waits for one; CARDTYPE tells how it was presented. */
    public Map<String, String> startSwiper(int transType, String amount, int cardTypeMask, int timeoutSeconds) {
        if (!isConnected()) {
            return result("E1");
        }
        cancel.set(false);
        Map<String, String> m = result(waitCode(ReaderCard.await(timeoutSeconds * 1000L, cancel)));
        cardType = ReaderCard.typeCode();
        m.put("CARDTYPE", cardType);
        return m;
    }

    /** Reads the magnetic stripe of the card in the reader. */
    public Map<String, String> readCardData() {
        return cardTlv(null);
    }

    /** Runs the standard PBOC flow on the inserted chip. */
    public Map<String, String> pbocStandTrans(int transType, String amount) {
        return cardTlv(amount);
    }

    /** Runs the quick PBOC (contactless) flow. */
    public Map<String, String> pbocTrans(int transType, String amount) {
        return cardTlv(amount);
    }

    private Map<String, String> cardTlv(String amount) {
        if (!isConnected()) {
            return result("E1");
        }
        if (cancel.get()) {
            return result("08");
        }
        String random = ReaderCard.random(4);
        String track2 = ReaderCard.track2();
        String pan = ReaderCard.pan();
        StringBuilder t = new StringBuilder();
        t.append(ReaderCard.tlv("5A", pan.length() % 2 == 0 ? pan : pan + "F"));
        t.append(ReaderCard.tlv("5F24", ReaderCard.expiry()));
        t.append(ReaderCard.tlv("DF01", ReaderCard.hex(ReaderCard.ksn(connectedDevice.getAddress()).getBytes())));
        t.append(ReaderCard.tlv("DF02", ReaderCard.encTrack(desKey, track2)));
        t.append(ReaderCard.tlv("DF04", String.format("%02X", track2.length())));
        t.append(ReaderCard.tlv("DF05", random));
        t.append(ReaderCard.tlv("DF07", "01"));
        if (amount != null) {
            t.append(ReaderCard.tlv("5F34", ReaderCard.seq()));
            t.append(ReaderCard.tlv("DF06", ReaderCard.icData(amount, random)));
        }
        Map<String, String> m = result("00");
        m.put("TLV", t.toString());
        return m;
    }

    /** The PIN typed on the reader's keypad, as a PIN block under the PIN key. */
    public Map<String, String> getPinBlock(int timeoutSeconds, int cardTypeMask, int transType, String amount) {
        if (!isConnected()) {
            return result("E1");
        }
        cancel.set(false);
        Map<String, String> m = result(waitCode(ReaderCard.await(timeoutSeconds * 1000L, cancel, true)));
        if ("00".equals(m.get("RESULT"))) {
            m.put("PINBLOCK", ReaderCard.pinBlock(pinKey));
        }
        return m;
    }
}
