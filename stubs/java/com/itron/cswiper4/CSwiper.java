/* Stand-in for the itron audio card-reader SDK's CSwiper (the "SPOS2" reader on the headset jack). It answers with
 * the card the person running the app presents (ReaderCard settings, shared by all reader stand-ins). */
package com.itron.cswiper4;

import android.content.Context;

import com.dynamicode.p27.lib.util.ReaderCard;
import com.itron.protol.android.TransactionInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class CSwiper {

    private static CSwiper instance;

    private CSwiperStateChangedListener listener;
    private final AtomicBoolean cancel = new AtomicBoolean();
    private boolean deleted;

    private CSwiper() {
    }

    public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
        if (instance == null) {
            instance = new CSwiper();
        }
        instance.listener = listener;
        return instance;
    }

    private void check() {
        if (deleted) {
            throw new IllegalStateException("CSwiper deleted");
        }
    }

    /** The reader's KSN, read synchronously. */
    public String getKSN() {
        check();
        return ReaderCard.ksn("SP2", "itron");
    }

    public void deleteCSwiper() {
        cancel.set(true);
        deleted = true;
        synchronized (CSwiper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void Cancellastcmd() {
        cancel.set(true);
    }

    public void stopCSwiper() {
        cancel.set(true);
    }

    /**
     * Blocking: waits up to timeoutSeconds for a swipe or an inserted chip card and reports it through the
     * listener (onDecodeCompleted; for a chip, cardSeriNo and ic55Data are set).
     */
    public void statEmvSwiper(byte mode, byte[] modes, byte[] p3, String amountFen, byte[] p5, int timeoutSeconds,
                              TransactionInfo info) {
        check();
        cancel.set(false);
        CSwiperStateChangedListener l = listener;
        l.onWaitingForDevice();
        l.onWaitingForCardSwipe();
        int r = ReaderCard.await(timeoutSeconds * 1000L, cancel);
        if (r == ReaderCard.TIMEOUT) {
            l.onTimeout();
            return;
        }
        if (r == ReaderCard.CANCELLED) {
            l.onInterrupted();
            return;
        }
        boolean chip = ReaderCard.isChip();
        if (chip) {
            l.EmvOperationWaitiing();
        } else {
            l.onCardSwipeDetected();
        }
        l.onDecodingStart();
        String track2 = ReaderCard.track2();
        String enc = ReaderCard.encTrack("", track2);
        String random = ReaderCard.random(4);
        String ksn = ReaderCard.ksn("SP2", "itron");
        byte[] seq = chip ? ReaderCard.bytes(ReaderCard.seq().length() % 2 == 0 ? ReaderCard.seq() : "0" + ReaderCard.seq()) : null;
        String amountYuan = String.valueOf(Double.parseDouble(amountFen) / 100.0);
        byte[] ic55 = chip ? ReaderCard.bytes(ReaderCard.icData(amountYuan, random)) : null;
        l.onDecodeCompleted("01", ksn, enc, 0, track2.length(), 0, random, ReaderCard.maskedPan(), ReaderCard.pan(),
                ReaderCard.expiry(), "", ReaderCard.mac(ksn + enc + random), chip ? 1 : 0, seq, ic55);
    }
}
