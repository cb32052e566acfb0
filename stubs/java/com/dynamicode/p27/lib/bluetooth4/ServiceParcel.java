package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServiceParcel implements Parcelable {

    public BluetoothGattService service;

    /**
     * Order must match writeToParcel: UUID, type, count, then each characteristic in
     * CharacteristicParcel's layout. The count read first sets how many characteristics follow.
     */
    public ServiceParcel(Parcel in) {
        UUID serviceUuid = GattFormatter.readUuid(in);
        int type = in.readInt();
        int characteristicsCount = in.readInt();

        service = new BluetoothGattService(serviceUuid, type);

        for (int i = 0; i < characteristicsCount; i++) {
            CharacteristicParcel characteristicParcel = new CharacteristicParcel(in);
            service.addCharacteristic(characteristicParcel.getCharacteristic());
    }
    }

    /**
     * Returns a new list in the input order. An empty input gives an empty list.
     */
    public static List<BluetoothGattService> toGattServices(List<ServiceParcel> services) {
        List<BluetoothGattService> result = new ArrayList<>(services.size());
        for (ServiceParcel serviceParcel : services) {
            result.add(serviceParcel.getService());
        }
        return result;

    }

    public BluetoothGattService getService() {
        return service;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Included services are not written, so a service rebuilt from the parcel has none.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        GattFormatter.writeUuid(service.getUuid(), dest);
        dest.writeInt(service.getType());
        dest.writeInt(service.getCharacteristics().size());
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            CharacteristicParcel characteristicParcel = new CharacteristicParcel(characteristic);
            characteristicParcel.writeToParcel(dest, flags);
    }
}

    public static final Parcelable.Creator<ServiceParcel> CREATOR = new ServiceCreator();
}
