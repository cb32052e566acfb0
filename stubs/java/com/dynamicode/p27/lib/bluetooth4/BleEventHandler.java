package com.dynamicode.p27.lib.bluetooth4;

import com.dynamicode.p27.lib.util.DCCharUtils;

/**
 * Maps DcBle action codes to manager state and context events. Scan events are 1 (device found)
 * and 0 (scan over). Connection events are 1 (after action 6), 2 (after action 5) and 0 (errors
 * 102 and 105). A null event is ignored.
 */
class BleEventHandler implements BleEventListener {

    BleEventHandler(BlueManager manager) {
        this.manager = manager;
    }

    final BlueManager manager;

    @Override
    public void onComplete(DcBle dcBle) {
        DCCharUtils.showLogD("BlueManager", " DcBleListener onComplete  dcBle.getMsg()");
        if (dcBle != null) {
            DCCharUtils.showLogD("BlueManager", "dcBle.getMsg() >>>>> " + dcBle.getMsg());
            switch (dcBle.getAction()) {
                case 0: {
                    // 扫描到设备
                    DCCharUtils.showLogD("BlueManager", " AddOk");
                    DcBleDevice dcBleDevice = (DcBleDevice) dcBle.getBiz();

                    // Only devices whose name passes isNameAccepted are recorded and reported.
                    if (dcBleDevice != null && manager.isNameAccepted(dcBleDevice.getDeviceName())) {
                        manager.deviceList.add(dcBleDevice);
                        manager.context.onScanEvent(1, dcBleDevice);
                    }
                    break;
                }
                case 1: {
                    DCCharUtils.showLogD("BlueManager", " ConnectOk");
                    break;
                }
                case 2: {
                    DCCharUtils.showLogD("BlueManager", " \u8bfb\u53d6\u6570\u636e\u6210\u529f ");
                    DCCharUtils.showLogD("BlueManager", " ReadOk get the hexString is >>>>> " + dcBle.getMsg());
                    break;
                }
                case 3: {
                    DCCharUtils.showLogD("BlueManager", " \u5199\u5165\u6570\u636e\u6210\u529f ");
                    break;
                }
                case 5: {
                    DCCharUtils.showLogD("BlueManager", " \u65ad\u5f00\u84dd\u7259\u8fde\u63a5 ");
                    // A disconnect is reported only after action 6 has set connectedDevice. The
                    // device stays recorded, so later errors can still name it.
                    if (manager.connectedDevice != null) {
                        manager.initialized = false;
                        manager.context.onConnectionEvent(2, manager.connectedDevice);
                    }
                    break;
                }
                case 6: {
                    DCCharUtils.showLogD("BlueManager", " \u521d\u59cb\u5316\u6210\u529f ");
                    manager.initialized = true;
                    // Action 6 with a DcBleDevice comes from GattServiceHandler once the wanted
                    // GATT service is found.
                    manager.connectedDevice = (DcBleDevice) dcBle.getBiz();
                    manager.context.onConnectionEvent(1, manager.connectedDevice);
                    break;
                }
                case 7: {
                    DCCharUtils.showLogD("BlueManager", "\u8bfb\u53d6\u8ddd\u79bb\u6210\u529f");
                    break;
                }
                case 8: {
                    DCCharUtils.showLogD("BlueManager", "\u6210\u529f\u542f\u52a8\u84dd\u7259service");
                    break;
                }
                case 9: {
                    // 停止扫描
                    DCCharUtils.showLogD("BlueManager", "\u56de\u8c03\u51fd\u6570\u4e2d\u7684\u3002\u3002\u3002\u505c\u6b62\u626b\u63cf");
                    // The scanning flag makes the scan-over event fire once per scan.
                    if (manager.scanning) {
                        manager.scanning = false;
                        manager.context.onScanEvent(0, null);
                    }

                    break;
                }
                case 10: {
                    int errorCode = dcBle.getStatus();
                    String errorMsg = dcBle.getMsg();
                    // For action 10 the biz payload is a String address, not the DcBleDevice used
                    // by actions 0 and 6.
                    String deviceAddress = (String) dcBle.getBiz();
                    DCCharUtils.showLogD("BlueManager", "errorCode::" + errorCode + ">>>errorMsg::" + errorMsg +
                            ">>>deviceAddress::" + deviceAddress);
                    switch (errorCode) {
                        // 105 is what GattServiceHandler sends when the service is missing.
                        // connectedDevice may be null or belong to an earlier connection.
                        case 105: {
                            manager.context.onConnectionEvent(0, manager.connectedDevice);
                            break;
                        }
                        case 102: {
                            manager.context.onConnectionEvent(0, manager.connectedDevice);
                            break;
                        }
                        case 124: {
                            DCCharUtils.showLogD("BlueManager", "ERROR_BIND_SERVICES");
                            // Reported as scan over without clearing scanning, so a later action 9
                            // can report it again.
                            manager.context.onScanEvent(0, null);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
