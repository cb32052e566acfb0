/* Stand-in for the dynamicode P27 reader SDK's DCSwiperControllerListener: the reader's events, delivered on the
 * thread that created the CDCSwiperController (its Handler), except onReturnDeviceInfo (on the caller's thread). */
package com.dynamicode.p27.lib.inter;

import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

public interface DCSwiperControllerListener {
    void onDetectedCard();

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onDeviceListRefresh(List<DcBleDevice> devices);

    void onDeviceScanning();

    void onDeviceScanStopped();

    void onError(int errorCode);

    void onNeedInsertICCard();

    void onReturnCardInfo(Map<String, String> cardInfos);

    void onReturnDeviceInfo(Map<String, String> deviceInfos);

    void onTimeout();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();

    void onPressCancleKey();

    void onReturnPinBlock(String pin);
}
