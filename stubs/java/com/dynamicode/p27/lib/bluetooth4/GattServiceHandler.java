package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Handles GATT service discovery for BlueService. It logs every service, characteristic and
 * descriptor, then reports success (action 6) or failure (action 10, status 105) to the service
 * listener.
 */
public class GattServiceHandler extends BaseGattCallback {

    public GattServiceHandler(BlueService serviceReference) {
        this.service = serviceReference;
    }

    final BlueService service;

    @Override
    public void onServicesDiscovered(String address, List<BluetoothGattService> services) {

        // Taken from the static devices map by address. The success branch reads its address and
        // name.
        service.currentDevice = BlueService.devices.get(address);

        BluetoothGattService gattService = null;
        int mServiceType;
        int mCharPermission;
        int mCharProperty;
        int mDescPermission;
        byte[] mCharValue;
        byte[] mDescValue;
        for (BluetoothGattService gattService2 : services) {
            mServiceType = gattService2.getType();
            Log.e(BlueService.getTag(), "-->service type:" + GattFormatter.formatServiceType(mServiceType));
            Log.e(BlueService.getTag(), "-->includedServices size:" + gattService2.getIncludedServices().size());
            Log.e(BlueService.getTag(), "-->service uuid:" + gattService2.getUuid());
            for (BluetoothGattCharacteristic gattCharacteristic2 : gattService2.getCharacteristics()) {
                Log.e(BlueService.getTag(), "---->char uuid:" + gattCharacteristic2.getUuid());
                mCharPermission = gattCharacteristic2.getPermissions();
                Log.e(BlueService.getTag(), "---->char permission:" + GattFormatter.formatCharPermission(mCharPermission));
                mCharProperty = gattCharacteristic2.getProperties();
                Log.e(BlueService.getTag(), "---->char property:" + GattFormatter.formatCharProperty(mCharProperty));
                mCharValue = gattCharacteristic2.getValue();
                if (mCharValue != null && mCharValue.length > 0) {
                    Log.e(BlueService.getTag(), "---->char value:" + (new String(mCharValue)));
                }
                for (BluetoothGattDescriptor gattDescriptor2 : gattCharacteristic2.getDescriptors()) {
                    Log.e(BlueService.getTag(), "-------->desc uuid:" + gattDescriptor2.getUuid());
                    mDescPermission = gattDescriptor2.getPermissions();
                    Log.e(BlueService.getTag(), "-------->desc permission:" + GattFormatter.formatDescPermission(mDescPermission));
                    mDescValue = gattDescriptor2.getValue();
                    if (mDescValue != null && mDescValue.length > 0) {
                        Log.e(BlueService.getTag(), "-------->desc value:" + (new String(mDescValue)));
                    }
                }
            }

            if (GattConstants.SERVICE_UUID.equalsIgnoreCase(gattService2.getUuid().toString())) {
                // serviceFound is static and is not reset here, so only the first matching service
                // is picked. While the flag stays set, later discoveries report failure.
                if (!BlueService.serviceFound) {
                    gattService = gattService2;
                    BlueService.serviceFound = true;
                }
            }
        }

        if (gattService == null) {
            DcBle dcBle = new DcBle();
            dcBle.setAction(10);
            dcBle.setMsg("\u84dd\u7259\u670d\u52a1\u542f\u52a8\u5931\u8d25");
            dcBle.setStatus(105);
            BlueService.getListener(service).onComplete(dcBle);
        } else {
            DcBle dcBle = new DcBle();
            dcBle.setAction(6);
            dcBle.setMsg("InitOk");
            DcBleDevice dcBleDevice = new DcBleDevice();
            dcBleDevice.setAddress(service.currentDevice.getAddress());
            dcBleDevice.setDeviceName(service.currentDevice.getName());
            dcBle.setBiz(dcBleDevice);
            BlueService.getListener(service).onComplete(dcBle);

            // The listener hears InitOk before onInitOk runs and before notifications are enabled,
            // so notified data can only follow this event.
            service.onInitOk();
            // 添加notification
            try {
                // A RemoteException is only printed. The success already reported stays in place.
                service.remoteService.setCharacteristicNotification(address,
                        gattService.getUuid().toString(),
                        GattConstants.NOTIFY_CHARACTERISTIC_UUID, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
