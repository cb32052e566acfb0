/* Stand-in for the dynamicode P27 reader SDK's BaseGattCallback: a GATT callback that hands the discovered services on with the device address. */
package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public abstract class BaseGattCallback extends BluetoothGattCallback {

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onServicesDiscovered(gatt.getDevice().getAddress(), gatt.getServices());
        }
    }

    public abstract void onServicesDiscovered(String address, List<BluetoothGattService> services);
}
