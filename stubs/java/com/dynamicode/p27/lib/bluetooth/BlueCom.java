package com.dynamicode.p27.lib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.dynamicode.p27.lib.util.DCCharUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Classic Bluetooth RFCOMM link to one device, chosen by MAC address. An exchange works like this:
 * sendData clears the receive buffer and stamps sendTime, the receive thread fills receiveBuffer,
 * and receiveData polls receivedLength until data arrives or timeoutSeconds have passed since
 * sendTime.
 */
@SuppressLint("NewApi")
public class BlueCom
{
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /** 获得当前系统版本 */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    BlueComListener listener;
    /** 连接状态 */
    int connectState = 1;
    /** 接收数据缓存 */
    byte[] receiveBuffer = new byte[bufferSize];
    /** 当前缓存的有效数据长度 */
    int receivedLength = 0;
    /** 读卡器连接状态 */
    boolean  connected   = false;
    /** 接收缓存区大小 */
    static int bufferSize = 3072;
    private BluetoothDevice device;
    /** 本地的蓝牙适配器 */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /** socket连接对象 */
    BluetoothSocket socket = null;
    /** 蓝牙输入流 */
    InputStream inStream = null;
    /** 蓝牙输出流 */
    OutputStream outStream = null;
    long lastTime = 0;
    /** 累计发送的字节数 */
    private long bytesSent = 0;
    /** 连接成功的时刻 */
    private long connectTime = 0;
    /** 关闭连接的时刻 */
    long closeTime = 0;
    /** 标记是否正在接收数据 */
    boolean receiving = false;
    /** 数据包缓冲区读取锁定标记 */
    private boolean readLock = false;
    /** 数据包缓冲区写入锁定标记 */
    private boolean writeLock = false;
    /** 标记是否正在关闭连接 */
    boolean closing = false;
    /**
     * 接收数据等待终止标记，在stopReceiving中置true，receiveData开始时置false
     */
    private boolean receiveKillFlag = false;
    /**
     * Created anew each time it is started (from connect, or from receiveData when it has ended),
     * as a thread can be started only once. It is given this object so it can fill receiveBuffer
     * and receivedLength.
     */
    private ReceiveThread     receiveThread   = new ReceiveThread(this);
    private String           macAddress;

    /** 等待应答的时长(秒) */
    private int timeoutSeconds= 0;
    /** 标记是否超时 */
    private boolean timeOut = false;
    /** 发送标记 */
    boolean  sending   = false;
    int      sendCount = 0;
    int      dataOffset = 0;
    /** 连接错误标记，超时检测时赋值false,错误检测时赋值true */
    boolean  errorFlag  = false;
    /** 开始创建Socket连接的时刻 */
    long      connectStartTime = 0;
    /** 发送数据时开始时间 */
    private long  sendTime        = 0;
    long checkTime   = 0;

    public BlueCom() {
    }

    /**
     * Only stores the address. No Bluetooth work happens until connect is called.
     */
    public BlueCom(String btAddress, Context context)
    {
        timeoutSeconds = 0;
        sendTime = 0;
        checkTime = 0;
        DCCharUtils.showLogD("BlueCom", "BlueCom::");

        macAddress = btAddress;
    }

    // 获取缓冲区锁定：1为读取锁定，3为写入锁定
    synchronized void acquireLock(byte LOCKFLAGS)
    {
        // Flag 1 waits for the writer to finish and then marks a read. Flag 3 waits for the reader
        // and then marks a write. Any other value does nothing. Check and mark happen under this
        // object's monitor, which the wait (2 ms at a time) gives up, so reader and writer never
        // both hold the buffer; a lock that is never released blocks the caller forever.
        if (1 == LOCKFLAGS)
        {
            // 等待数据包写入操作完成
            while (this.writeLock)
                waitForLock();
            // 设置数据包读取锁定标记
            this.readLock = true;
        }
        else if (3 == LOCKFLAGS)
        {
            // 等待数据包读取操作完成
            while (this.readLock)
                waitForLock();
            // 设置数据包写入锁定标记
            this.writeLock = true;
        }
    }

    private void waitForLock()
    {
        try
        {
            wait(2);
        }
        catch (InterruptedException e)
        {
            // 与 SystemClock.sleep 一样忽略中断，继续等待
        }
    }

    // 释放缓冲区锁定：2为读取解锁，4为写入解锁
    final synchronized void releaseLock(byte LOCKFLAGS)
    {
        // Flag 2 clears the read mark and flag 4 clears the write mark. Each must pair with its
        // acquireLock value: 1 with 2, and 3 with 4.
        if (2 == LOCKFLAGS)
        {
            // 清除数据包读取锁定标记
            this.readLock = false;
        }
        else if (4 == LOCKFLAGS)
        {
            // 清除数据包写入锁定标记
            this.writeLock = false;
        }
    }

    /**
     * 发送数据
     *
     * @param sendcommand 命令数据
     * @param outTime 等待应答的时长(秒)
     * @return 发送数据的长度/负数（异常）
     */
    protected int sendData(byte[] sendcommand, int outTime)
    {
        // Returns the number of bytes written, -2 when not connected, or -3 when the write failed.
        // On -3 the connection has already been closed.
        int sendDataLen = 0;   // 返回已发送数据长度

        do
        {
            if (!connected)//如果socket没有连接返回-2
            {
                sendDataLen = -2;
                break;
            }

            // The receive state is reset before writing so that bytes left from an earlier
            // exchange are not taken as the reply to this command.
            try
            {
                //清空接收缓存区
                receivedLength = 0;

                //清空接收数据下标
                sendCount = 0;
                dataOffset = 0;
                // bufferSize is static, so this write is shared by all instances. Static fields
                // are set before any instance exists, which is why receiveBuffer can be sized from
                // it at its declaration.
                bufferSize = 3072;
                receiveBuffer = new byte[bufferSize];
                //设置应答超时的时长
                timeoutSeconds=outTime;
                // 记录发送当前时刻
                sendTime= System.currentTimeMillis();
                // sendTime is where the reply timeout in receiveData starts. With outTime 5, a
                // reply is accepted until 5000 ms after this point.
                DCCharUtils.showLogD("BlueCom", "sendTime.in.SendData::"+sendTime);

                timeOut = false;
                //清除发送标记
                sending = false;
                SystemClock.sleep(100);
                outStream.flush();

                //发送数据
                outStream.write(sendcommand);
                outStream.flush();
                sendDataLen = sendcommand.length;
                // Counts only commands whose write finished without an exception.
                bytesSent += sendDataLen;
            }
            catch (IOException error)
            {
                // 异常处理：发送数据失败
                sendDataLen = -3;
                DCCharUtils.showLogD("BlueCom","senddate\u5931\u8d25\u5173\u95ed\u524d");
                closeConnection();
                DCCharUtils.showLogD("BlueCom","senddate\u5931\u8d25\u5173\u95ed\u540e");
            }
        }while (false);

        return sendDataLen;
    }

    /**
     * Does nothing unless connected. The timeout fields are reset, and closeTime is stamped even
     * when closing throws. On an exception the stream and socket references are all set to null,
     * including any not yet closed.
     */
    public void closeConnection()
    {
        DCCharUtils.showLogD("BlueCom", "closeConn");
        if (!connected)
            // 没有socket连接,直接返回
            return;
        //还原成默认参数
        timeoutSeconds= 0;
        sendTime= 0;
        checkTime= 0;
        try
        {
            closing = true;

            if (inStream != null)
            {
                inStream.close();
                DCCharUtils.showLogD("BlueCom","closeConn::this.misIn.close()");
            }

            if (null != outStream)
            {
                outStream.close();
            }

            if (socket != null)
            {
                socket.close();
            }

            connected = false;
        }

        catch (IOException error)
        {
            inStream = null;
            outStream = null;
            socket = null;
            connected = false;
        }

        finally
        {
            closeTime = System.currentTimeMillis();
        }
    }

    /**
     * 连接
     *
     * @return 连接是否成功
     */
    public final boolean connect(long outTime)
    {
        // outTime is in milliseconds, because the watchdog compares it with a difference of
        // currentTimeMillis values. Returns false when Bluetooth is off or the socket cannot be
        // opened.
        boolean success = false;
        do
        {
            // 蓝牙未开启则返回失败
            if (!bluetoothAdapter.isEnabled())
                break;
            //如果已经存在连接，先关闭
            if (connected)
            {
                DCCharUtils.showLogD("BlueCom","createConn\uff0d>\u5df2\u7ecf\u5b58\u5728\u8fde\u63a5\u5173\u95ed\u524d");
                closeConnection();
                DCCharUtils.showLogD("BlueCom","createConn\uff0d>\u5df2\u7ecf\u5b58\u5728\u8fde\u63a5\u5173\u95ed\u540e");
            }

            DCCharUtils.showLogD("BlueCom", "outTime::" + outTime);

            DCCharUtils.showLogD("BlueCom", "MAC::" + macAddress);
            //根据 MAC 来获取远程设备
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

            device = mAdapter.getRemoteDevice(macAddress);//根据实际连接设备
            // The standard Serial Port Profile UUID, so the device must offer an SPP service.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            try
            {
                DCCharUtils.showLogD("BlueCom","start outTimetask...");
                // Must be set before the watchdog starts, because the watchdog measures the
                // timeout from it.
                connectStartTime = System.currentTimeMillis();
                //新建一个线程，检测连接是否超时
                new Thread(new ConnectWatchdog(this,outTime)).start();
                DCCharUtils.showLogD("BlueCom", "SDK_VER::" + sdkVersion);
                // Discovery in progress slows an RFCOMM connection, so it is stopped first.
                bluetoothAdapter.cancelDiscovery();

                // API level 10 (Android 2.3.3) is the first level with the insecure variant, which
                // connects without an authenticated pairing.
                if (sdkVersion >= 10)//Android 版本必须大于  版本  2.3.3 以上支持此方法
                {
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);// 创建一个Socket连接
                }
                else
                {
                    socket = device.createRfcommSocketToServiceRecord(uuid);// 创建一个Socket连接
                }

                DCCharUtils.showLogD("BlueCom","mbsSocket.connect()...");

                // Blocks until connected or failed. When the watchdog times out, it closes the
                // socket from its own thread, which makes this call throw and lands in the catch
                // below.
                socket.connect();

                closing = false;
                // 获取Socket输出流
                outStream = socket.getOutputStream();
                // 获取Socket输入流
                inStream = socket.getInputStream();

                // Set only after both streams exist. Once this is true, the watchdog stops waiting
                // and sendData and receiveData begin to work.
                connected = true;
                //记录连接成功的时刻
                connectTime = System.currentTimeMillis();
                // 启动接收数据线程
                receiveThread = new ReceiveThread(this);
                receiveThread.start();// 启动接收线程

                outStream.flush();
                SystemClock.sleep(200);
            }
            catch (IOException error)
            {
                DCCharUtils.showLogD("BlueCom","mbsSocket.connect().\u5f02\u5e38\u5566.."+error.getMessage());

                //关闭连接
                DCCharUtils.showLogD("BlueCom","\u5f02\u5e38\u5173\u95ed\u524d");
                closeConnection();
                // Tells the watchdog to exit without closing anything itself. closeConnection does
                // nothing here if the failure came before connected became true.
                errorFlag = true;
                DCCharUtils.showLogD("BlueCom","\u5f02\u5e38\u5173\u95ed\u540e");
                // 连接失败
                break;
            }

            finally
            {
                // Runs on success and on failure, so closeTime is 0 after every attempt,
                // overriding the value closeConnection set in the catch.
                closeTime = 0;
            }

            // 启动Socket连接成功
            success = true;
        } while (false);

        return success;
    }

    public boolean isConnected()
    {
        return this.connected;
    }

    /**
     * 接收数据流
     *
     * <p>等待接收缓存区中有数据后取出返回，超时返回{'0','7'}</p>
     */
    protected final byte[] receiveData()
    {
        // Returns null when not connected or stopped with nothing buffered, the two bytes 48 and
        // 55 (ASCII "07") on timeout, and otherwise a copy of everything buffered. The timeout
        // counts from the last sendData, not from this call.
        byte[] receiveData = null;

        do
        {
            //判断socket是否连接 如果没有连接 就退出循环
            if (!connected)
            {
                break;
            }

            DCCharUtils.showLogD("BlueCom", "mbReceiveThread::" + receiving);
            // 开启接收处理线程
            if (!receiving)
            {
                if (sdkVersion >= 11)
                {
                    receiveThread = new ReceiveThread(this);
                    receiveThread.start();
                }
                SystemClock.sleep(50);
            }

            DCCharUtils.showLogD("BlueCom", "outTime* 1000::" + timeoutSeconds * 1000);

            //接收数据结束标志还原
            receiveKillFlag = false;

            // Clearing the kill flag above means a stopReceiving call made earlier is lost. This
            // loop polls every 500 ms. With timeoutSeconds at 0, as left by an earlier receive or
            // by closeConnection, it times out at the first check unless data is already buffered.
            while (receivedLength <= 0)
            {
                SystemClock.sleep(500);

                long curTime = System.currentTimeMillis();
                //判断指令发送后  是否已耽误的时间超过了 最大时长
                if ((curTime - sendTime)> timeoutSeconds * 1000)
                {
                    DCCharUtils.showLogD("BlueCom","\u8d85\u65f6(curTime - sendTime)>outTime * 1000::" + (curTime - sendTime) +">"+timeoutSeconds * 1000);
                    DCCharUtils.showLogD("BlueCom","outTime::" + timeoutSeconds);
                    DCCharUtils.showLogD("BlueCom","curTime::" +curTime);
                    DCCharUtils.showLogD("BlueCom","sendTime.in.while::"+sendTime);
                    timeOut = true;
                    break;
                }

                // A stop request ends this wait; the loop below then takes data already buffered,
                // or returns null.
                if (receiveKillFlag)
                {
                    DCCharUtils.showLogD("BlueCom","while.break.because (mbKillReceiveData_StopFlg == true)");
                    break;
                }
            }
            DCCharUtils.showLogD("BlueCom","isTimeOut::" + timeOut);

            // 超时返回"07"
            if (timeOut)
            {
                receiveData = new byte[]{48, 55};
                break;
            }

            //进入缓存区拼接数据
            while (true)
            {
                if (!connected)
                {
                    break;
                }
                //recv方式收到的数据
                else if (receivedLength > 0)
                {
                    DCCharUtils.showLogD("BlueCom", "miBufDataSite::" + receivedLength);

                    // The copy and the reset happen together under the read lock, so bytes written
                    // under the write lock cannot land between them.
                    acquireLock((byte) 1);//读取缓存区时锁定
                    receiveData = new byte[receivedLength];
                    for (int i = 0; i < receivedLength; i++)
                    {
                        receiveData[i] = receiveBuffer[i];
                    }
                    //清空接收缓存区
                    receivedLength = 0;
                    //清空接收数据下标
                    sendCount = 0;
                    dataOffset = 0;
                    bufferSize = 3072;
                    receiveBuffer = new byte[bufferSize];
                    releaseLock((byte) 2);//释放读取缓存的锁
                    // 接收完成清除超时时长
                    DCCharUtils.showLogD("BlueCom", "set outTime = 0");
                    // With the timeout cleared, another receiveData without a new sendData times
                    // out after one poll.
                    timeoutSeconds= 0;
                    break;
                }
                // 已终止接收且没有数据，返回null
                else if (receiveKillFlag)
                {
                    break;
                }
                else
                {
                    SystemClock.sleep(100);
                }
            }
        } while (false);

        return receiveData;
    }

    /**
     * 终止等待接收数据:与连接无关
     */
    public void stopReceiving()
    {
        // Ends a waiting receiveData (with data already buffered, or null) and leaves the
        // connection open.
        DCCharUtils.showLogD("BlueCom", "killReceiveData_StopFlg");
        this.receiveKillFlag = true;
    }

    public String getDeviceName()
    {
        // Both getters return null when not connected.
        return isConnected() ? device.getName() : null;
    }

    public String getDeviceAddress()
    {
        return isConnected() ? device.getAddress() : null;
    }

    public String getExtraInfo()
    {
        return null;
    }
}
