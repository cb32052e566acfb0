/* Stand-in for the dynamicode P27 reader SDK's ScanListener of BleDeviceManager. */
package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onScanStart();

    void onScanStop();

    void onDeviceFound(BluetoothDevice device, int rssi);
}
