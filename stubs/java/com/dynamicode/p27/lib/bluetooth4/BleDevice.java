/* Stand-in for the dynamicode P27 reader SDK's BleDevice: a device found by BleDeviceManager. */
package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothDevice;

class BleDevice {
    final BleDeviceManager manager;
    final BluetoothDevice device;

    BleDevice(BleDeviceManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    String getAddress() {
        return device.getAddress();
    }
}
