/* Stand-in for the dynamicode P27 reader SDK's ScanThread: the looper thread that BleDeviceManager posts its scan steps to. */
package com.dynamicode.p27.lib.bluetooth4;

import android.os.Handler;
import android.os.HandlerThread;

class ScanThread extends HandlerThread {
    final BleDeviceManager manager;
    private volatile Handler handler;

    ScanThread(BleDeviceManager manager, String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper());
    }

    /** null until the thread's looper runs. */
    Handler getHandler() {
        return handler;
    }
}
