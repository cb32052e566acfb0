package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dynamicode.p27.lib.util.DCCharUtils;

import java.util.UUID;

/**
 * Decides for each advertisement whether a device is recorded and reported to the listener.
 */
class ScanCallback implements BluetoothAdapter.LeScanCallback {

  final BleDeviceManager owner;

  ScanCallback(BleDeviceManager owner) {
    this.owner = owner;
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    boolean fire = false;
    DCCharUtils.showLogD(BleDeviceManager.TAG, "搜索到蓝牙>>>Name::" + device.getName() + ">>>getAddress::" + device.getAddress());
    DCCharUtils.showLogD(BleDeviceManager.TAG, "scanRecord::" + DCCharUtils.showResult16Str(scanRecord));
    UUID uuid = null;
    // Takes 16 bytes at offset 14 as a 128-bit UUID, so the record needs at least 30 bytes. They
    // are reversed because advertising data is little-endian. Shorter records leave uuid null,
    // which never passes a filter.
    if (scanRecord != null && scanRecord.length >= 14 + 16) {
      byte[] uuidBytes = new byte[16];

      for (int i = 0; i < 16; i++) {

        uuidBytes[i] = scanRecord[14 + i];
      }
      byte[] reversed = DCCharUtils.reverse(uuidBytes);
      uuid = GattFormatter.uuidFromBytes(reversed, 0);

      DCCharUtils.showLogD(BleDeviceManager.TAG, "ScanDeviceCallback>>>onLeScan...\n" +
              "UUID bytes = " + HexUtils.toHexString(reversed) + "\n" +
              "reversed = " + HexUtils.toHexString(uuidBytes) + "\n" +
              "UUID = " + uuid.toString());
    }
    // A null filter accepts every device. An empty array accepts none.
    if (owner.uuidFilter != null) {
      DCCharUtils.showLogD(BleDeviceManager.TAG, "mUUIDFilterList is not null...");
      for (UUID filterUUID : owner.uuidFilter) {

        if (uuid != null && uuid.equals(filterUUID)) {
          fire = true;
        }
      }
    } else {
      fire = true;
    }
    // Duplicates are dropped by address, so the listener hears of each device once until startScan
    // clears the list.
    if (fire && !owner.containsDevice(device)) {
      DCCharUtils.showLogD(BleDeviceManager.TAG, "onDeviceDiscovered...");
      this.owner.devices.add(new BleDevice(owner, device));
      this.owner.listener.onDeviceFound(device, rssi);
    }
  }
}
