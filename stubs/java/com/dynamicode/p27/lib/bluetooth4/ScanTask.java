/* Stand-in for the dynamicode P27 reader SDK's ScanTask: the periodic tick of a scan; every 2.5 s it restarts the LE scan on the scan
 * thread, because some stacks stop reporting advertisements of a long-running scan. */
package com.dynamicode.p27.lib.bluetooth4;

import android.os.Handler;

import java.util.TimerTask;

class ScanTask extends TimerTask {
    final BleDeviceManager manager;
    final Handler handler;
    private int ticks;

    ScanTask(BleDeviceManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (ticks++ % 10 == 9) {
            handler.post(new StartScanRunnable(manager));
        }
    }
}
