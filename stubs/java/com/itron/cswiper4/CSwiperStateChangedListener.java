/* Stand-in for the itron audio card-reader SDK's CSwiperStateChangedListener: the reader's events, called on the thread running the command. */
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
                           String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data);

    void onICResponse(int result, byte[] resultScript, byte[] data);

    void onCardSwipeDetected();

    void onDecodeError(DecodeResult result);

    void onInterrupted();

    void onNoDeviceDetected();

    void onTimeout();

    void onDecodingStart();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onError(int code, String msg);

    void EmvOperationWaitiing();
}
