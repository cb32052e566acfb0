/* Stand-in for the dynamicode P27 reader SDK's remote GATT interface behind BlueService. */
package com.dynamicode.p27.lib.bluetooth4;

import android.os.RemoteException;

public interface IRemoteBle {
    void setCharacteristicNotification(String address, String serviceUuid, String charUuid, boolean enable) throws RemoteException;
}
