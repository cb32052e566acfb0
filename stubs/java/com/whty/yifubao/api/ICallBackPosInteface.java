/* Stand-in for the whty Bluetooth card-reader SDK's ICallBackPosInteface: the reader's answers, called on the
 * SDK's worker thread. */
package com.whty.yifubao.api;

public interface ICallBackPosInteface {
    void onReceiveOpenDevice(boolean isOpenSuc);
    void onReceiveSignUp(boolean isSignUpSuc);
    void onReceiveDeviceInfo(String chipCode, String terminalNum);
    void onReceiveMacDataEnc(String encMacData, String randomNum);
    void onReceiveCardInfo(String formatID, String chipCode, String terminalNum, String encTrack1, String encTrack2,
                           String encTrack3, String encPin, String randomNum, String pan, String validDate,
                           String cardHolderName, String cardType);
    void onReceiveEMVStartResult(String chipCode, String terminalNum, String encTrack2, String encPin, String randomNum,
                                 String pan, String cardSequence, String icData55, String cardType);
    void onReceiveCloseDevice(boolean isCloseSuc);
    void onReceiveError(String statusCode, int tradeType, String msg);
    void onReceiveEMVOnlineDataProcessResult(String resultBytes, String scriptResult);
    void onReceiveUpdateParam(boolean isUpdateSuc);
    void deviceDisconn();
    void onOpenCard(boolean isOpenCardSuc);
    void onCloseCard(boolean isCloseCardSuc);
    void onResetCard(boolean isResetSuc, String resetCardInfo);
    void onSendAPDU(String result);
    void onReceiveCardCode(String cardCode);
    void onReceivePrintOver(boolean isPrintOk);
    void onReceiveEncPin(String encPin);
}
