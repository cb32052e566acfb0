/* Stand-in for the dynamicode P27 reader SDK's StartScanRunnable: (re)starts the LE scan of a BleDeviceManager. */
package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothAdapter;

class StartScanRunnable implements Runnable {
    final BleDeviceManager manager;

    StartScanRunnable(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(manager.scanCallback);
            adapter.startLeScan(manager.scanCallback);
        }
    }
}
