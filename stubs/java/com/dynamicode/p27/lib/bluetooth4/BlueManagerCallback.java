/* Stand-in for the dynamicode P27 reader SDK's scan / connection callback from BlueManager to the controller.
 * Scan events: 1 device found, 0 scan over. Connection events: 1 connected, 0 failed, 2 disconnected. */
package com.dynamicode.p27.lib.bluetooth4;

public interface BlueManagerCallback {
    void onScanEvent(int event, DcBleDevice device);

    void onConnectionEvent(int event, DcBleDevice device);
}
