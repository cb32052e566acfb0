package com.dynamicode.p27.lib.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dynamicode.p27.R;
import com.dynamicode.p27.lib.util.DCCharUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * This class provides a manager for Bluetooth LE devices. It scans for
 * devices and keeps track of the devices already known to the system.
 */
public class BleDeviceManager {

    static final String TAG = BleDeviceManager.class.getSimpleName();
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * A list of devices discovered by this manager.
     */
    List<BleDevice> devices;
    /**
     * A listener for scan results.
     */
    ScanListener listener;
    /**
     * A filter for scans.
     */
    UUID[] uuidFilter = null;
    ScanCallback scanCallback;
    private ScanThread scanThread;
    private ScanTask scanTask;
    private static Timer scanTimer = null;

    /**
     * Constructs a new device manager in the specified context and registers
     * a listener for scan results.
     *
     * @param context  the context for this device manager
     * @param listener a listener for scan results
     */
    public BleDeviceManager(Context context, ScanListener listener) throws DeviceManagerException {
        this.context = context;
        this.listener = listener;
        initialize();
    }

    /**
     * Seeds the list with devices already connected over GATT, so findDevice can return them
     * before any scan.
     */
    private void addConnectedDevices(List<BleDevice> devices) {
        List<BluetoothDevice> devs = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
        for (BluetoothDevice dev : devs) {
            devices.add(new BleDevice(this, dev));
        }
    }

    /**
     * Finds a Device object for the device with the specified Bluetooth address.
     *
     * @param address the device address
     * @return a Device for the address, or null if not found
     */
    public BleDevice findDevice(String address) {
        // Linear search where the first match wins. Addresses are compared with equals, so case
        // must match.
        for (BleDevice dev : devices) {
            if (dev.getAddress().equals(address)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 初始化
     */
    public boolean initialize() throws DeviceManagerException {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                throw new DeviceManagerException(
                        context.getString(
                                R.string.bluetooth_manager_initialization_failed));
            }
        }

        // Both the adapter and the callback are taken again on every call. The device list is
        // replaced, so earlier entries are dropped.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            throw new DeviceManagerException(
                    context.getString(R.string.unable_to_obtain_adapter));
        }

        scanCallback = new ScanCallback(this);
        devices = new ArrayList<>();
        // startScan replaces this list with an empty one, so connected devices added here do not
        // survive the next scan.
        addConnectedDevices(devices);
        return true;
    }

    public boolean containsDevice(BluetoothDevice device) {
        return findDevice(device.getAddress()) != null;
    }

    /**
     * Starts a scan for Bluetooth devices, limited to the given service UUIDs
     * if a filter is given, and stops it after the scan period.
     * Results are delivered to the listener for this device manager.
     */
    public boolean startScan(UUID[] filter, int scanPeriod) {

        startScanLoop();
        listener.onScanStart();
        // Reset after onScanStart but before the start runnable is posted, so the first result
        // lands in the new list.
        devices = new ArrayList<>();
        this.uuidFilter = filter;
        scanThread.getHandler().post(new StartScanRunnable(this));
        // scanPeriod is in milliseconds. The stop runnable is queued behind the start runnable on
        // the same handler.
        scanThread.getHandler().postDelayed(new StopScanRunnable(this), scanPeriod);

        return true;
    }

    protected void startScanLoop() {
        // scanTimer is static, so all managers share one timer. It is created once and never
        // cancelled here.
        if (scanTimer == null) {
            scanTimer = new Timer();
        }

        if (scanThread == null) {
            scanThread = new ScanThread(this, "Scan Devices");
            scanThread.start();
        }

        // Polls every 20 ms until the scan thread has its handler, so the posts in startScan never
        // get a null handler. An interrupt is ignored and the wait goes on.
        Handler h = null;
        while (h == null) {
            h = scanThread.getHandler();
            try {
                Thread.sleep(20);
            } catch (Exception x) {
                // wait until the scan thread has a handler
            }
        }
        // Each call schedules a new task that runs at once and then every 250 ms. stopScan cancels
        // only the task last stored here.
        scanTask = new ScanTask(this, h);
        this.scanTimer.scheduleAtFixedRate(scanTask, 0, 250);

    }


    /**
     * Stops an in-progress scan.
     */
    public void stopScan() {
        DCCharUtils.showLogD(TAG, "stopLeScan...");
        // The listener is told of the stop only after the adapter has stopped scanning.
        bluetoothAdapter.stopLeScan(scanCallback);

        this.listener.onScanStop();

        // Nulling scanTask under the lock makes a repeated stopScan skip the cancel.
        synchronized (this) {
            if (scanTask != null) {
                scanTask.cancel();
                scanTask = null;
            }
        }
    }

}
