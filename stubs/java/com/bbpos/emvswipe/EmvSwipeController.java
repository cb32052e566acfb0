/* Stand-in for the bbpos EMV audio card-reader SDK's EmvSwipeController (the "SPOS" reader on the headset jack).
 * Events arrive on the main thread, as with the real SDK. The card is the one the person running the app presents
 * (ReaderCard settings, shared by all reader stand-ins); a chip card runs the EMV steps set amount, PIN, online
 * process and final confirm, each answered by the app, before the batch data. */
package com.bbpos.emvswipe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dynamicode.p27.lib.util.ReaderCard;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays the reader's side of an EMV card session. getInstance keeps one shared controller, and
 * each call replaces its listener. Card, KSN and crypto values come from ReaderCard, and each
 * answer is posted to the main looper. Without startAudio, getKsn and checkCard only report
 * onNoDeviceDetected. A chip sale advances only as the app answers each request in turn: startEmv,
 * setAmount, sendPinEntryResult, sendOnlineProcessResult, sendFinalConfirmResult. The amount, PIN
 * and random number kept by the middle steps feed the batch TLV built at the end.
 */
public class EmvSwipeController {

    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, SWIPE_OR_INSERT_OR_TAP }
    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2, USE_ICC_CARD }
    public enum EmvOption { START, START_WITH_FORCE_ONLINE }
    public enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
    public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED,
        DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED }
    public enum Error { CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR }
    public enum TerminalSettingStatus { SUCCESS, LENGTH_INCORRECT, TLV_INCORRECT, TAG_NOT_FOUND }
    public enum DisplayText { APPROVED, DECLINED, ENTER_PIN, PROCESSING, REMOVE_CARD, TRY_AGAIN }
    public enum BatteryStatus { LOW, CRITICALLY_LOW }
    public enum StartEmvResult { SUCCESS, FAIL }
    public enum NfcDataExchangeStatus { SUCCESS, READ_ERROR, WRITE_ERROR }
    public enum AutoConfigError { PHONE_NOT_SUPPORTED, INTERRUPTED }

    public interface EmvSwipeControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onOnlineProcessDataDetected();
        void onBatchDataDetected();
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestSetAmount();
        void onRequestPinEntry();
        void onReturnBatchData(String tlv);
        void onRequestFinalConfirm();
        void onReversalDataDetected();
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionLog(String tlv);
        void onReturnEmvLoadLog(String[] logs);
        void onReturnEmvTransactionLog(String[] logs);
        void onReturnEncryptDataResult(String random, String encryptedData);
        void onReturnEmvCardBalance(boolean isSuccess, String balance);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onDeviceHere(boolean isHere);
        void onDeviceUnplugged();
        void onError(Error errorState);
        void onPowerDown();
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String tagValue);
        void onRequestCheckServerConnectivity();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestAdviceProcess(String tlv);
        void onRequestClearDisplay();
        void onRequestReferProcess(String pan);
        void onRequestVerifyID(String tlv);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onNoDeviceDetected();
        void onDevicePlugged();
        void onReturnStartEmvResult(StartEmvResult result, String ksn);
        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);
        void onReturnReversalData(String tlv);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String location);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnEmvReportList(Hashtable<String, String> data);
        void onReturnEmvReport(String tlv);
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEncryptPinResult(Hashtable<String, String> data);
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnPowerOnNfcResult(boolean isSuccess, String cardInfo, int status);
        void onReturnPowerOffNfcResult(boolean isSuccess);
        void onReturnNfcDataResult(NfcDataExchangeStatus status, String data, int length);
        void onReturnViposExchangeApduResult(String apdu);
        void onReturnKsn(Hashtable<String, String> ksnTable);
        void onAutoConfigError(AutoConfigError autoConfigError);
        void onAutoConfigProgressUpdate(double percentage);
        void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
    }

    /** Time the reader waits for a card, in seconds. */
    private static final int CHECK_CARD_TIMEOUT = 60;

    private static EmvSwipeController instance;

    private EmvSwipeControllerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancel = new AtomicBoolean();
    private boolean audioStarted;
    private String settings = "";
    private String amount = "0";
    private String pin = "";
    private String random = "";

    private EmvSwipeController() {
    }

    public static synchronized EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
        if (instance == null) {
            instance = new EmvSwipeController();
        }
        instance.listener = listener;
        return instance;
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private String ksn() {
        return ReaderCard.ksn("SP1", "bbpos");
    }

    public void startAudio() {
        audioStarted = true;
    }

    public void stopAudio() {
        audioStarted = false;
        cancel.set(true);
    }

    public void resetEmvSwipeController() {
        cancel.set(true);
        main.removeCallbacksAndMessages(null);
    }

    public void setAutoConfig(String settings) {
        this.settings = settings;
    }

    /** The channel of the stand-in is clean, so the reader's default settings pass at the first try. */
    public void startAutoConfig() {
        cancel.set(false);
        final EmvSwipeControllerListener l = listener;
        // Progress comes as 25, 50, 75 and 100 at 200 ms steps without probing the audio channel,
        // unlike the SDK. At 100 it completes with isDefaultSettings true and the string last
        // given to setAutoConfig, which is empty when none was given.
        for (int i = 1; i <= 4; i++) {
            final double pct = i * 25;
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cancel.get()) return;
                    l.onAutoConfigProgressUpdate(pct);
                    if (pct >= 100) l.onAutoConfigCompleted(true, settings);
                }
            }, i * 200L);
        }
    }

    public void cancelAutoConfig() {
        cancel.set(true);
    }

    private boolean noDevice() {
        if (audioStarted) return false;
        final EmvSwipeControllerListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onNoDeviceDetected();
            }
        });
        return true;
    }

    public void getKsn() {
        if (noDevice()) return;
        final EmvSwipeControllerListener l = listener;
        final String k = ksn();
        final Hashtable<String, String> t = new Hashtable<String, String>();
        t.put("pinKsn", k);
        t.put("trackKsn", k);
        t.put("emvKsn", k);
        t.put("uid", ReaderCard.mac("uid" + k));
        t.put("csn", (k + ReaderCard.mac(k) + ReaderCard.mac(k + k)).substring(0, 32));
        post(new Runnable() {
            @Override
            public void run() {
                l.onReturnKsn(t);
            }
        });
    }

    /** Waits for a card on a worker thread and reports it on the main thread. */
    public void checkCard() {
        if (noDevice()) return;
        cancel.set(false);
        final EmvSwipeControllerListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onWaitingForCard(CheckCardMode.SWIPE_OR_INSERT);
            }
        });
        ReaderCard.spawn(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for up to 60 s until ReaderCard reports a card, a
                // cancel or a timeout; the outcome is then delivered on the main thread.
                final int r = ReaderCard.await(CHECK_CARD_TIMEOUT * 1000L, cancel);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r == ReaderCard.TIMEOUT) {
                            l.onError(Error.TIMEOUT);
                        } else if (r == ReaderCard.CANCELLED) {
                            l.onReturnCancelCheckCardResult(true);
                        } else if ("02".equals(ReaderCard.typeCode())) {
                            l.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
                        } else if ("03".equals(ReaderCard.typeCode())) {
                            l.onReturnCheckCardResult(CheckCardResult.NFC_TRACK2, trackData());
                        } else if (ReaderCard.trackHasChip()) {
                            l.onReturnCheckCardResult(CheckCardResult.USE_ICC_CARD, new Hashtable<String, String>());
                        } else {
                            l.onReturnCheckCardResult(CheckCardResult.MCR, trackData());
                        }
                    }
                });
            }
        });
    }

    private Hashtable<String, String> trackData() {
        String t2 = ReaderCard.track2();
        String enc2 = ReaderCard.encTrack("", t2);
        int sep = Math.max(t2.indexOf('='), 0);
        Hashtable<String, String> d = new Hashtable<String, String>();
        d.put("formatID", "38");
        d.put("maskedPAN", ReaderCard.maskedPan());
        d.put("PAN", ReaderCard.pan());
        d.put("expiryDate", ReaderCard.expiry());
        d.put("cardholderName", "");
        d.put("ksn", ksn());
        d.put("serviceCode", t2.length() >= sep + 8 ? t2.substring(sep + 5, sep + 8) : "");
        d.put("track1Length", "0");
        d.put("track2Length", String.valueOf(t2.length()));
        d.put("track3Length", "0");
        d.put("encTracks", enc2);
        d.put("encTrack1", "");
        d.put("encTrack2", enc2);
        d.put("encTrack3", "");
        d.put("partialTrack", "");
        d.put("trackEncoding", "0");
        d.put("finalMessage", "");
        d.put("randomNumber", ReaderCard.random(4));
        return d;
    }

    public void cancelCheckCard() {
        cancel.set(true);
    }

    /**
     * The option is ignored here, unlike the SDK: START_WITH_FORCE_ONLINE runs the same steps as
     * START, and no card is read before the amount is requested.
     */
    public void startEmv(EmvOption option) {
        final EmvSwipeControllerListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onRequestSetAmount();
            }
        });
    }

    /**
     * Only the amount is kept; the cashback, currency and transaction type have no effect, unlike
     * the SDK, and PIN entry is always requested next.
     */
    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        this.amount = amount;
        final EmvSwipeControllerListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onRequestPinEntry();
            }
        });
    }

    public void sendPinEntryResult(String pin) {
        this.pin = pin;
        random = ReaderCard.random(4);
        final EmvSwipeControllerListener l = listener;
        final String arqc = ReaderCard.icData(amount, random);
        post(new Runnable() {
            @Override
            public void run() {
                l.onRequestOnlineProcess(arqc);
            }
        });
    }

    /** tlv holds the issuer's answer; 8A "3030" ("00") approves. */
    public void sendOnlineProcessResult(String tlv) {
        // Only tag 8A is read, so any other response code, or no 8A at all, declines without
        // reaching the final-confirm step.
        final boolean approved = "3030".equals(ReaderCard.parseTlv(tlv).get("8A"));
        final EmvSwipeControllerListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    l.onRequestFinalConfirm();
                } else {
                    l.onReturnTransactionResult(TransactionResult.DECLINED, new Hashtable<String, String>());
                }
            }
        });
    }

    public void sendFinalConfirmResult(final boolean confirmed) {
        final EmvSwipeControllerListener l = listener;
        final String k = ksn();
        String t2 = ReaderCard.track2();
        // The batch holds tags C1 to C6, 5F34 and 99, which decodeTlv below names; C4 is built
        // from the same amount and random number as the online request data sent after PIN entry.
        final String batch = ReaderCard.tlv("C1", ReaderCard.encTrack("", t2))
                + ReaderCard.tlv("C2", ReaderCard.hex(ReaderCard.pan().getBytes()))
                + ReaderCard.tlv("C3", random)
                + ReaderCard.tlv("C4", ReaderCard.icData(amount, random))
                + ReaderCard.tlv("C5", ReaderCard.hex(ReaderCard.maskedPan().getBytes()))
                + ReaderCard.tlv("C6", ReaderCard.hex(k.getBytes()))
                + ReaderCard.tlv("5F34", ReaderCard.seq())
                + ReaderCard.tlv("99", ReaderCard.pinBlock("", pin));
        post(new Runnable() {
            @Override
            public void run() {
                if (confirmed) {
                    l.onReturnBatchData(batch);
                    l.onReturnTransactionResult(TransactionResult.APPROVED, new Hashtable<String, String>());
                } else {
                    l.onReturnTransactionResult(TransactionResult.TERMINATED, new Hashtable<String, String>());
                }
            }
        });
    }

    /** Names the reader's batch tags (encTrack2Eq, encPAN, encTrack2EqRandomNumber, encBatchMessage, maskedPAN,
     *  batchKsn); other tags keep their lower-case hex tag as the key. */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> h = new Hashtable<String, String>();
        for (Map.Entry<String, String> e : ReaderCard.parseTlv(tlv).entrySet()) {
            String v = e.getValue();
            String tag = e.getKey();
            if ("C1".equals(tag)) h.put("encTrack2Eq", v);
            else if ("C2".equals(tag)) h.put("encPAN", v);
            else if ("C3".equals(tag)) h.put("encTrack2EqRandomNumber", v);
            else if ("C4".equals(tag)) h.put("encBatchMessage", v);
            else if ("C5".equals(tag)) h.put("maskedPAN", new String(ReaderCard.bytes(v)));
            else if ("C6".equals(tag)) h.put("batchKsn", new String(ReaderCard.bytes(v)));
            else h.put(tag.toLowerCase(), v);
        }
        return h;
    }
}
