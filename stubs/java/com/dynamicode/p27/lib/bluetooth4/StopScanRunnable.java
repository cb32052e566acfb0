/* Stand-in for the dynamicode P27 reader SDK's StopScanRunnable: ends the scan period of a BleDeviceManager. */
package com.dynamicode.p27.lib.bluetooth4;

class StopScanRunnable implements Runnable {
    final BleDeviceManager manager;

    StopScanRunnable(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.stopScan();
    }
}
