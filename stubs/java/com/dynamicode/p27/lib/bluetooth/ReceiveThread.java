/* Stand-in for the dynamicode P27 reader SDK's ReceiveThread: reads a BlueCom socket into its receive buffer
 * (under the buffer's write lock) while the link is up. */
package com.dynamicode.p27.lib.bluetooth;

import java.io.IOException;

class ReceiveThread extends Thread {

    final BlueCom connection;

    ReceiveThread(BlueCom connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.receiving = true;
        byte[] buf = new byte[1024];
        try {
            while (connection.connected && !connection.closing) {
                int n = connection.inStream.read(buf);
                if (n < 0) {
                    break;
                }
                connection.acquireLock((byte) 3);
                if (connection.receivedLength + n > connection.receiveBuffer.length) {
                    byte[] bigger = new byte[connection.receivedLength + n];
                    System.arraycopy(connection.receiveBuffer, 0, bigger, 0, connection.receivedLength);
                    connection.receiveBuffer = bigger;
                }
                System.arraycopy(buf, 0, connection.receiveBuffer, connection.receivedLength, n);
                connection.receivedLength += n;
                connection.lastTime = System.currentTimeMillis();
                connection.releaseLock((byte) 4);
                if (connection.listener != null) {
                    connection.listener.onDataReceived(buf, n);
                }
            }
        } catch (IOException e) {
            connection.closeConnection();
        } finally {
            connection.receiving = false;
        }
    }
}
