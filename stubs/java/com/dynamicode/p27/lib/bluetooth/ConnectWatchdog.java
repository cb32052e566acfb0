package com.dynamicode.p27.lib.bluetooth;

import android.os.SystemClock;

import com.dynamicode.p27.lib.util.DCCharUtils;

import java.io.IOException;

/**
 * Runs beside BlueCom.connect. It polls every 100 ms until the link is up, until timeout
 * milliseconds have passed since connectStartTime, or until connect reports an error. On timeout
 * it closes the streams and socket itself, which makes the blocked socket.connect throw. Example:
 * a timeout of 8000 ends the wait after about 8 s, rounded up to the next 100 ms poll.
 */
class ConnectWatchdog implements Runnable {

    ConnectWatchdog(BlueCom connection, long timeout) {
        this.connection = connection;
        this.timeout = timeout;
    }

    final BlueCom connection;
    private final long timeout;

    @Override
    public void run() {
        DCCharUtils.showLogD("BlueCom", "set errortag = false");
        this.connection.errorFlag = false;
        // 等待连接成功，超时或出错时退出
        while (!this.connection.connected)
        {
            SystemClock.sleep(100);
            this.connection.checkTime = System.currentTimeMillis();
            if (this.connection.checkTime - this.connection.connectStartTime > timeout
                    || this.connection.errorFlag)
            {
                DCCharUtils.showLogD("BlueCom", "break");
                break;
            }
        }

        DCCharUtils.showLogD("BlueCom", "mbConectOk::" + this.connection.connected);
        // 异常处理阶段,已经关闭，没有必要再处理
        if (this.connection.errorFlag)
        {
            DCCharUtils.showLogD("BlueCom", "errortag == true");

            return;
        }
        // The same steps as closeConnection, repeated here because closeConnection does nothing
        // while connected is false.
        if (!this.connection.connected)
        {
            try
            {
                DCCharUtils.showLogD("BlueCom", "\u8d85\u65f6");
                connection.closing = true;
                if (connection.inStream != null)
                {
                    connection.inStream.close();
                }

                if (connection.outStream != null)
                {
                    connection.outStream.close();
                }

                if (connection.socket != null)
                {
                    connection.socket.close();
                }

                connection.connected = false;
            }

            catch (IOException error)
            {
                connection.inStream = null;
                connection.outStream = null;
                connection.socket = null;
                connection.connected = false;
            }

            finally
            {
                connection.closeTime = System.currentTimeMillis();
            }
        }
    }

}
