/* Stand-in for the dynamicode P27 reader SDK's GattFormatter: names of GATT types, permissions and properties; UUIDs in bytes and parcels. */
package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Parcel;

import java.util.UUID;

class GattFormatter {

    static String formatServiceType(int type) {
        return type == BluetoothGattService.SERVICE_TYPE_PRIMARY ? "primary" : "secondary";
    }

    static String formatCharPermission(int p) {
        return bits(p, new String[]{"read", "read_encrypted", "read_encrypted_mitm", null, "write", "write_encrypted",
                "write_encrypted_mitm", "write_signed", "write_signed_mitm"});
    }

    static String formatDescPermission(int p) {
        return formatCharPermission(p);
    }

    static String formatCharProperty(int p) {
        return bits(p, new String[]{"broadcast", "read", "write_no_response", "write", "notify", "indicate",
                "signed_write", "extended_props"});
    }

    private static String bits(int v, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && (v & (1 << i)) != 0) {
                sb.append(sb.length() > 0 ? "|" : "").append(names[i]);
            }
        }
        return sb.length() == 0 ? "none" : sb.toString();
    }

    /** 16 bytes from offset, most significant first. */
    static UUID uuidFromBytes(byte[] b, int offset) {
        long hi = 0, lo = 0;
        for (int i = 0; i < 8; i++) {
            hi = (hi << 8) | (b[offset + i] & 0xff);
            lo = (lo << 8) | (b[offset + 8 + i] & 0xff);
        }
        return new UUID(hi, lo);
    }

    static UUID readUuid(Parcel in) {
        return new UUID(in.readLong(), in.readLong());
    }

    static void writeUuid(UUID uuid, Parcel dest) {
        dest.writeLong(uuid.getMostSignificantBits());
        dest.writeLong(uuid.getLeastSignificantBits());
    }

    /** The reader's serial service as its GATT table shows it: a notify and a write characteristic. */
    static BluetoothGattService readerService() {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(GattConstants.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(GattConstants.NOTIFY_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(GattConstants.WRITE_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return s;
    }
}
