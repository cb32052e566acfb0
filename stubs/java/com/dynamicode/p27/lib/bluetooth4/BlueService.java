/* Stand-in for the dynamicode P27 reader SDK's BlueService: the GATT client of one reader. The stand-in reaches the
 * reader directly: connect() hands the reader's GATT service table to GattServiceHandler as discovery would, and
 * the reader's notify characteristic is switched on through remoteService. */
package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlueService {

    private static final String TAG = "BlueService";

    static boolean serviceFound = false;

    static final Map<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();

    BluetoothDevice currentDevice;

    private final BleEventListener listener;

    private final BaseGattCallback gattCallback = new GattServiceHandler(this);

    /** Address whose notify characteristic is on; null while no link is up. */
    volatile String notifying;

    volatile boolean ready;

    final IRemoteBle remoteService = new IRemoteBle() {
        @Override
        public void setCharacteristicNotification(String address, String serviceUuid, String charUuid, boolean enable) {
            notifying = enable && GattConstants.NOTIFY_CHARACTERISTIC_UUID.equalsIgnoreCase(charUuid) ? address : null;
        }
    };

    public BlueService(BleEventListener listener) {
        this.listener = listener;
    }

    static String getTag() {
        return TAG;
    }

    static BleEventListener getListener(BlueService service) {
        return service.listener;
    }

    void onInitOk() {
        ready = true;
    }

    /** Connects to the reader at the address; the outcome arrives as action 6 (InitOk) or action 10. */
    public void connect(String address) {
        ready = false;
        notifying = null;
        serviceFound = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            DcBle dcBle = new DcBle();
            dcBle.setAction(10);
            dcBle.setStatus(102);
            dcBle.setMsg("\u8fde\u63a5\u5931\u8d25");
            dcBle.setBiz(address);
            listener.onComplete(dcBle);
            return;
        }
        devices.put(address, adapter.getRemoteDevice(address));
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(GattFormatter.readerService());
        gattCallback.onServicesDiscovered(address, services);
    }

    public boolean isReady() {
        return ready && currentDevice != null && currentDevice.getAddress().equals(notifying);
    }

    public void disconnect() {
        boolean was = ready;
        ready = false;
        notifying = null;
        if (was) {
            DcBle dcBle = new DcBle();
            dcBle.setAction(5);
            dcBle.setMsg("Disconnected");
            listener.onComplete(dcBle);
        }
    }
}
