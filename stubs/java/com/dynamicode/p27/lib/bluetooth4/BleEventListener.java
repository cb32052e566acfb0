/* Stand-in for the dynamicode P27 reader SDK's BleEventListener ("DcBleListener"): receives the BLE events of BlueService. */
package com.dynamicode.p27.lib.bluetooth4;

public interface BleEventListener {
    void onComplete(DcBle dcBle);
}
