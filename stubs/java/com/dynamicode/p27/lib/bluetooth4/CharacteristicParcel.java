package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A CharacteristicParcel provides a Parcelable wrapper around BluetoothGattCharacteristic.
 */
public class CharacteristicParcel implements Parcelable {
  protected BluetoothGattCharacteristic characteristic;
  public BluetoothGattCharacteristic getCharacteristic() {
    return characteristic;
  }

  public CharacteristicParcel(BluetoothGattCharacteristic chara) {
    characteristic = chara;
  }

  /**
   * Reads fields in the order writeToParcel writes them: UUID, properties, permissions, value.
   * Changing one side without the other misreads this parcel and every field after it.
   */
  public CharacteristicParcel(Parcel in) {

    UUID charUuid = GattFormatter.readUuid(in);
    int properties = in.readInt();
    int permissions = in.readInt();
    byte[] value = in.createByteArray();

    // Descriptors are never written, so the rebuilt characteristic has none.
    characteristic = new BluetoothGattCharacteristic(charUuid, properties, permissions);
    characteristic.setValue(value);

  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    GattFormatter.writeUuid(characteristic.getUuid(), dest);
    dest.writeInt(characteristic.getProperties());
    dest.writeInt(characteristic.getPermissions());
    dest.writeByteArray(characteristic.getValue());
  }

  public static final Parcelable.Creator<CharacteristicParcel> CREATOR =
      new CharacteristicCreator();
}
