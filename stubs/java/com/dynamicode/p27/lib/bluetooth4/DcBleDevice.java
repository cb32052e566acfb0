/* Stand-in for the dynamicode P27 reader SDK's DcBleDevice: a reader's address and name. */
package com.dynamicode.p27.lib.bluetooth4;

public class DcBleDevice {
    private String address;
    private String deviceName;

    public DcBleDevice() {
    }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
}
