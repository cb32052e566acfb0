/* Stand-in for the dynamicode P27 reader SDK's DeviceManagerException. */
package com.dynamicode.p27.lib.bluetooth4;

public class DeviceManagerException extends Exception {
    public DeviceManagerException(String msg) {
        super(msg);
    }
}
