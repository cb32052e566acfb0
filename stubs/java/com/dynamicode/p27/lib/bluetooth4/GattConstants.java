/* Stand-in for the dynamicode P27 reader SDK's GATT UUIDs of the reader's serial service. */
package com.dynamicode.p27.lib.bluetooth4;

class GattConstants {
    static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String NOTIFY_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String WRITE_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
}
