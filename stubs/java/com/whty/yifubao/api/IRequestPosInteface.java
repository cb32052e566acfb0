/* Stand-in for the whty Bluetooth card-reader SDK's IRequestPosInteface: the requests an app sends the reader. */
package com.whty.yifubao.api;

public interface IRequestPosInteface {
    void setCallBack(ICallBackPosInteface callBack);
    void requestDeviceInfo(int type, int timeoutMs);
    void requestOpenDevice(int type, String btAddress, int timeoutMs);
    void requestCloseDevice();
    void cancel();
    void checkCard(int type, byte[] modes, String amountFen, String terminalTime, byte mc, boolean flag);
    void emvStop();
    void requestMacDataEnc(byte[] random, byte[] macData, int timeoutMs);
    void requestPosSignUp(int posType, int keyIndex, String chipCode, String encKeyData, int timeoutMs);
}
