/* Stand-in for the dynamicode P27 reader SDK's BlueComListener: told of data received on a BlueCom link. */
package com.dynamicode.p27.lib.bluetooth;

public interface BlueComListener {
    void onDataReceived(byte[] data, int length);
}
