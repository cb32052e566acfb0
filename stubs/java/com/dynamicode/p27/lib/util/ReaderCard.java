/* Stand-in shared by the card-reader SDK stand-ins (dynamicode p27, itron, bbpos, whty): the card that the
 * person running the app presents to the reader, and the reader's own serial, read from Java system properties:
 *   reader.card.pan     card number; with none set the reader waits for a card until it times out
 *   reader.card.expiry  YYMM
 *   reader.card.track2  track 2 (default: pan=expiry + service code 101 for a swipe card, 201 for a chip card)
 *   reader.card.type    swipe | ic | nfc  (default swipe)
 *   reader.card.seq     card sequence number of a chip card (default 01)
 *   reader.card.pin     PIN typed on a reader with a PIN pad
 *   reader.ksn          the reader's KSN / serial (default: derived from the reader's address or name, in its maker's
 *                       range: SP1... for the bbpos SPOS, SP2... for the itron SPOS_2, as the backend's registry knows them)
 *   reader.timeout=true the reader times out instead of reading a card
 */
package com.dynamicode.p27.lib.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ReaderCard {

    public static final int CARD = 0, TIMEOUT = 1, CANCELLED = 2;

    private ReaderCard() {
    }

    private static String prop(String name) {
        String v = System.getProperty(name);
        return v == null ? "" : v.trim();
    }

    public static String pan() {
        return prop("reader.card.pan");
    }

    public static String expiry() {
        return prop("reader.card.expiry");
    }

    public static String type() {
        String t = prop("reader.card.type").toLowerCase();
        return t.length() == 0 ? "swipe" : t;
    }

    /** "01" magnetic stripe, "02" contact chip, "03" contactless. */
    public static String typeCode() {
        String t = type();
        return "ic".equals(t) ? "02" : "nfc".equals(t) ? "03" : "01";
    }

    public static boolean isChip() {
        return !"01".equals(typeCode());
    }

    public static String seq() {
        String s = prop("reader.card.seq");
        return s.length() == 0 ? "01" : s;
    }

    public static String pin() {
        return prop("reader.card.pin");
    }

    public static String track2() {
        String t = prop("reader.card.track2");
        if (t.length() > 0) {
            return t;
        }
        StringBuilder d = new StringBuilder(pan()).append('=').append(expiry()).append(isChip() ? "201" : "101");
        for (byte b : sha1(pan() + expiry()).clone()) {
            if (d.length() >= pan().length() + 16) break;
            d.append((b & 0xff) % 10);
        }
        return d.toString();
    }

    /** A swiped card whose service code starts with 2 or 6 carries a chip. */
    public static boolean trackHasChip() {
        String t = track2();
        int i = t.indexOf('=');
        if (i < 0) i = t.indexOf('D');
        return i >= 0 && t.length() > i + 5 && (t.charAt(i + 5) == '2' || t.charAt(i + 5) == '6');
    }

    public static String maskedPan() {
        String p = pan();
        if (p.length() < 10) return p;
        StringBuilder sb = new StringBuilder(p.substring(0, 6));
        for (int i = 10; i < p.length(); i++) sb.append('*');
        return sb.append(p.substring(p.length() - 4)).toString();
    }

    public static boolean timeoutSet() {
        return Boolean.getBoolean("reader.timeout");
    }

    /** The reader's serial: reader.ksn, or 20 hex digits derived from the seed (address or name). */
    public static String ksn(String seed) {
        return ksn("", seed);
    }

    /** As ksn(seed), the derived serial starting with the maker's range. */
    public static String ksn(String range, String seed) {
        String k = prop("reader.ksn");
        return k.length() > 0 ? k : (range + hex(sha1("ksn:" + seed))).substring(0, 20);
    }

    /**
     * Waits for a card as a reader does: CARD once one is presented, TIMEOUT after timeoutMs (at once with
     * reader.timeout=true), CANCELLED when cancel is set.
     */
    public static int await(long timeoutMs, AtomicBoolean cancel) {
        return await(timeoutMs, cancel, false);
    }

    /** As await, for the PIN typed on the reader's keypad when forPin. */
    public static int await(long timeoutMs, AtomicBoolean cancel, boolean forPin) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (cancel != null && cancel.get()) return CANCELLED;
            if (timeoutSet() || System.currentTimeMillis() >= end) return TIMEOUT;
            if ((forPin ? pin() : pan()).length() > 0) {
                sleep(300); // read / key-in time
                return CARD;
            }
            sleep(50);
        }
    }

    /** The system's ACL broadcast for a reader link going up or down, as Android sends it. */
    public static void aclBroadcast(Context context, String address, boolean connected) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        Intent i = new Intent(connected ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED);
        i.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address));
        context.sendBroadcast(i);
    }

    /** Runs the reader's work on a daemon thread, so a waiting reader never keeps the process alive. */
    public static Thread spawn(Runnable r) {
        Thread t = new Thread(r, "reader");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return hex(b);
    }

    /** Track data as the reader sends it: 3DES under the data key when one was loaded, else hex of the track. */
    public static String encTrack(String keyHex, String track) {
        String d = hex(track.getBytes());
        while (d.length() % 16 != 0) d += "F";
        return encrypt(keyHex, d);
    }

    /** ISO 9564 format-0 PIN block of the card PIN, 3DES under the PIN key when one was loaded. */
    public static String pinBlock(String keyHex) {
        return pinBlock(keyHex, pin());
    }

    public static String pinBlock(String keyHex, String p) {
        StringBuilder a = new StringBuilder(String.format("%02d", p.length())).append(p);
        while (a.length() < 16) a.append('F');
        String pan = pan().length() > 12 ? pan().substring(pan().length() - 13, pan().length() - 1) : "000000000000";
        byte[] x = bytes(a.toString()), y = bytes("0000" + pan);
        for (int i = 0; i < 8; i++) x[i] ^= y[i];
        return encrypt(keyHex, hex(x));
    }

    public static String encrypt(String keyHex, String dataHex) {
        if (keyHex == null || !(keyHex.length() == 32 || keyHex.length() == 48) || dataHex.length() % 16 != 0) {
            return dataHex;
        }
        try {
            byte[] k = bytes(keyHex);
            byte[] k24 = new byte[24];
            System.arraycopy(k, 0, k24, 0, 16);
            System.arraycopy(k, k.length == 24 ? 16 : 0, k24, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            return hex(c.doFinal(bytes(dataHex)));
        } catch (Exception e) {
            return dataHex;
        }
    }

    /** Field 55 of a chip read: the EMV tags the card and reader produce for this amount (yuan). */
    public static String icData(String amountYuan, String random) {
        long fen = Math.round(Double.parseDouble(amountYuan == null || amountYuan.length() == 0 ? "0" : amountYuan) * 100);
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        String amt = String.format("%012d", fen);
        String arqc = hex(sha1(pan() + amt + date + random)).substring(0, 16);
        return tlv("9F26", arqc) + tlv("9F27", "80") + tlv("9F37", random) + tlv("95", "0000000000")
                + tlv("9A", date) + tlv("9C", "00") + tlv("9F02", amt) + tlv("5F2A", "0156") + tlv("9F1A", "0156")
                + tlv("9F03", "000000000000") + tlv("5F34", seq());
    }

    public static String tlv(String tag, String valueHex) {
        int n = valueHex.length() / 2;
        return tag + (n > 255 ? String.format("82%04X", n) : n > 127 ? String.format("81%02X", n) : String.format("%02X", n)) + valueHex;
    }

    /** Tag (upper-case hex) to value (hex) of a BER-TLV string; constructed values are not descended. */
    public static Map<String, String> parseTlv(String hex) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int t0 = Integer.parseInt(hex.substring(i, i + 2), 16);
                int tl = (t0 & 0x1F) == 0x1F ? 4 : 2;
                String tag = hex.substring(i, i + tl).toUpperCase();
                i += tl;
                int len = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (len > 0x80) {
                    int nb = len & 0x7F;
                    len = Integer.parseInt(hex.substring(i, i + 2 * nb), 16);
                    i += 2 * nb;
                }
                m.put(tag, hex.substring(i, i + 2 * len));
                i += 2 * len;
            }
        } catch (RuntimeException e) {
            // a truncated tail is dropped
        }
        return m;
    }

    public static String hex(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static boolean isHex(String s, int len) {
        return s != null && s.length() == len && s.matches("[0-9A-Fa-f]*");
    }

    /** A check value over the data: the first 8 bytes of its SHA-1, in hex. */
    public static String mac(String data) {
        return hex(sha1(data)).substring(0, 16);
    }

    private static byte[] sha1(String s) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
