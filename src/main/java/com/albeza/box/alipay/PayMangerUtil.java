/*
 * Holds process-wide payment device state. It picks and caches the PayManger driver for a numeric
 * app tag, drives the Bluetooth adapter for discovery and bonding, and listens for Bluetooth and
 * headset broadcasts. Each broadcast is turned into a SwipeConfig event code and passed to the
 * registered UINotifyListener. Connection changes are also copied into the current driver and
 * re-sent as a com.cn.albeza.device.blue broadcast. No events arrive until startListening has
 * registered the receiver.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.div.android.log.LogUtils;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.util.UserData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PayMangerUtil {

    private static volatile PayMangerUtil instance = null;
    private PayMangerUtil(){}

    /**
     * Double-checked locking: the volatile field makes the finished instance visible to threads
     * that skip the synchronized block.
     */
    public static PayMangerUtil getInstance(){
        if(instance==null)
            synchronized (PayMangerUtil.class){
                if(instance==null)
                    instance = new PayMangerUtil();
            }
        return instance;
    }


    private boolean deviceConnected = false;
    private boolean audioDeviceConnected = false;

    /**
     * -1 means no driver tag is set; createPayManger stores a tag and destroy puts it back to -1.
     */
    private int apptag = -1;

    private PayManger payManger;

    /**
     * Returns null while apptag is -1. A cached driver is returned as it is, even if apptag has
     * changed since; only a null cache with a known tag leads to createPayManger.
     */
    public  PayManger getPayManger(){
        if(apptag==-1||payManger!=null) return payManger;
        createPayManger(apptag);
        return payManger;
    }


    /**
     * Maps a tag to a driver singleton, passing a SwipeConfig model name to drivers that serve
     * several models. For example, tags 3, 7 and 10 all use CJS3_PayManger, with M188, M198 and
     * M368. A tag outside 1 to 12 is still stored, but payManger keeps its previous value.
     */
    public void createPayManger(int apptag){
        this.apptag = apptag;

        LogUtils.d(PayManger.TAG,"createPayManger apptag = "+apptag);
        switch (apptag){
            case 1:
                payManger = CJS_PayManger.getInstance();
                break;
            case 2:
                payManger = CJS2_Itron_PayManger.getInstance();
                break;
            case 3:
                payManger = CJS3_PayManger.getInstance(SwipeConfig.Device_M188);
                break;
            case 4:
                payManger = CJS3_TY_PayManger.getInstance(SwipeConfig.Device_TY63250);
                break;
            case 5:
                payManger = CJS3_Newland_PayManger.getInstance();
                break;
            case 6:
                payManger = CJS3_SaiFu_PayManger.getInstance(SwipeConfig.Device_SAIFU_P27);
                break;
            case 7:
                payManger = CJS3_PayManger.getInstance(SwipeConfig.Device_M198);
                break;
            case 8:
                payManger = YLST_TY_PayManger.getInstance();
                break;
            case 9:
                payManger = YLST_Newland_PayManger.getInstance();
                break;
            case 10:
                payManger = CJS3_PayManger.getInstance(SwipeConfig.Device_M368);
                break;
            case 11:
                payManger = CJS3_SaiFu_PayManger.getInstance(SwipeConfig.Device_SAIFU_P8);
                break;
            case 12:
                payManger = CJS3_TY_PayManger.getInstance(SwipeConfig.Device_TY63256);
                break;
        }
    }


    /**
     * Only apptag is reset; the payManger reference is kept, so getPayManger keeps returning this
     * same object until createPayManger replaces it.
     */
    public void destroy() {
        apptag = -1;
        if(payManger!=null){
            LogUtils.d(PayManger.TAG,"destroy");
            payManger.destroy();
        }
    }

    /**
     * Taken once when the singleton is built; getDefaultAdapter returns null on hardware without
     * Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * This only requests that the adapter turn on. The change arrives later as
     * ACTION_STATE_CHANGED, reported as blue_203, and true is returned whether or not the request
     * succeeds.
     */
    public boolean enable(){
        if(!mBluetoothAdapter.isEnabled()){
            LogUtils.d(PayManger.TAG,"打开蓝牙");

            LogUtils.write("open blue");

            mBluetoothAdapter.enable();
        }
        return true;
    }
    /**
     * A running scan is cancelled first so that a new one starts; the result is whatever
     * startDiscovery reports.
     */
    public boolean startDiscovery(){
        if(mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        LogUtils.d(PayManger.TAG,"开始搜索蓝牙");

        LogUtils.write("start search blue");

        return mBluetoothAdapter.startDiscovery();
    }
    public boolean cancelDiscovery(){
        if(mBluetoothAdapter.isDiscovering()) {
            LogUtils.d(PayManger.TAG, "取消搜索蓝牙");

            LogUtils.write("cancel search blue");

            mBluetoothAdapter.cancelDiscovery();
        }
        return true;
    }

    /**
     * Scanning is stopped before bonding. createBond is called by reflection, and any failure is
     * printed and swallowed, so this method reports no result to the caller.
     */
    public void connect(BluetoothDevice bd){
        mBluetoothAdapter.cancelDiscovery();
        try {
            Method createBondMethod = BluetoothDevice.class.getMethod ("createBond");
            createBondMethod.invoke(bd);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private Context mContext = CustomApplcation.getInstance();

    private  BlueBroadcastReceiver receiver_ = new BlueBroadcastReceiver();
    /**
     * Guards against registering receiver_ twice and against unregistering it when it is not
     * registered, which Context rejects with IllegalArgumentException.
     */
    private  boolean isListening_;

    public synchronized void startListening() {
        if(!isListening_) {//未启动
            final IntentFilter filter = new IntentFilter();
            //蓝牙设备寻找结果
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            //蓝牙状态发生变化
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            //蓝牙搜索结束
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            //蓝牙搜索开始
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            //蓝牙断开
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            //蓝牙连接成功
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

            filter.addAction("android.intent.action.HEADSET_PLUG");

            // Registered on the application context with no Handler, so onReceive runs on the main
            // thread.
            mContext.registerReceiver(receiver_, filter);
            isListening_ = true;
        }
    }
    public synchronized void stopListening() {
        if(isListening_){
            mContext.unregisterReceiver(receiver_);
            isListening_ = false;
        }
    }

    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Each action maps to one SwipeConfig code; only ACTION_FOUND is filtered, by device
            // name, before blue_200 is sent with the BluetoothDevice as the object.
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                LogUtils.d(PayManger.TAG,"搜索到蓝牙  name:" + device.getName() + " adds:" + device.getAddress());

                LogUtils.write("search blue  name:" + device.getName() + " adds:" + device.getAddress());


                String deviceName = "";

                deviceName = device.getName();

                // getName can return null for a device whose name is unknown; isEmpty covers both
                // null and empty, and such devices are ignored.
                if(TextUtils.isEmpty(deviceName)) return;

                            // The first matching branch wins. M188, M198 and TY prefixes use
                            // startsWith; the others use contains anywhere in the name. For M188,
                            // M198 and M368, names containing -LE are skipped: M188-LE01 sends
                            // nothing, while M188 01 sends blue_200.
                            if(deviceName.startsWith(SwipeConfig.Device_M188)){

                                if(!deviceName.contains("-LE"))
                                    NotifyEvent(SwipeConfig.blue_200, device);

                            }else if(deviceName.startsWith(SwipeConfig.Device_M198)){

                                if(!deviceName.contains("-LE"))
                                    NotifyEvent(SwipeConfig.blue_200, device);

                            }else if(deviceName.startsWith(SwipeConfig.Device_TY63250)){//TY
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.startsWith(SwipeConfig.Device_TY633)){//TY
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.contains(SwipeConfig.Device_ME15)){
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.contains(SwipeConfig.Device_SAIFU_P27)){
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.contains(SwipeConfig.Device_ME30_BLUE)||deviceName.contains(SwipeConfig.Device_ME30_MiniPOS_BLUE)){//新大陆蓝牙
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.contains(SwipeConfig.Device_TY_BLUE)){//TY
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.contains(SwipeConfig.Device_M368)){
                                if(!deviceName.contains("-LE"))
                                    NotifyEvent(SwipeConfig.blue_200, device);
                            }else if(deviceName.contains(SwipeConfig.Device_SAIFU_P8_BLUE)) {
                                NotifyEvent(SwipeConfig.blue_200, device);
                            }

            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){

                // Sent for every adapter state transition, without the new state; listeners must
                // read the adapter state themselves.
                NotifyEvent(SwipeConfig.blue_203, null);

            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                LogUtils.write("receiver:over covering blue");


                NotifyEvent(SwipeConfig.blue_204, null);
            }else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                LogUtils.write("receiver:start covering blue");

                NotifyEvent(SwipeConfig.blue_205, null);
            }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                LogUtils.write("receiver:blue disconnect");

                // The ACL intent's device is not checked, so any remote device connecting or
                // disconnecting changes this flag.
                deviceConnected = false;

                // The driver keeps its own connected flag, and this push keeps its
                // isDeviceConnected in step with this one.
                if(payManger!=null)
                    payManger.setDeviceConnected(deviceConnected);

                NotifyEvent(SwipeConfig.blue_206, null);
                // The same state is also broadcast as "com.cn.albeza.device.blue" with a boolean
                // "state" extra, for receivers outside the listener.
                mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state",false));
            }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
                LogUtils.write("receiver:blue connect");

                deviceConnected = true;

                if(payManger!=null)
                    payManger.setDeviceConnected(deviceConnected);

                NotifyEvent(SwipeConfig.blue_207, null);
                mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state",true));
            }
            else if("android.intent.action.HEADSET_PLUG".equals(action)){

                UserData.getInstance().getModel();

                Bundle bundle =  intent.getExtras();
                int microphone = bundle.getInt("microphone");
                // A state of 1 means plugged in. Any other value, including a missing extra
                // (default 0), is treated as unplugged.
                if(intent.getIntExtra("state", 0)==1){

                    // Insertion only records the audio flag; no listener event or broadcast is
                    // sent for it.
                    audioDeviceConnected = true;

                    LogUtils.write("receiver:HEADSET_PLUG 插入");

                }else{

                    audioDeviceConnected = false;

                    LogUtils.write("receiver:HEADSET_PLUG 拔出");

                    // Unplugging also clears the general connected flag and reports audio_208 and
                    // a state=false broadcast, just as a Bluetooth disconnect does.
                    deviceConnected = false;

                    if (payManger != null)
                        payManger.setDeviceConnected(deviceConnected);

                    NotifyEvent(SwipeConfig.audio_208, null);
                    mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));

                }
            }
        }

    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
    }


    public boolean isAudioDeviceConnected() {
        return audioDeviceConnected;
    }

    public void setAudioDeviceConnected(boolean audioDeviceConnected) {
        this.audioDeviceConnected = audioDeviceConnected;
    }

    /**
     * Removing every current entry first leaves exactly one listener, so each new registration
     * replaces the previous one.
     */
    public void registerListener(UINotifyListener listener) {
        listeners.removeAll(listeners);
        listeners.add(listener);
    }

    public void unregisterListener(UINotifyListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }






    //通知
    private List<UINotifyListener> listeners = new ArrayList<>();
    /**
     * Calls run synchronously on the receiver's thread, unlike PayManger.callback. The loop walks
     * the live list, so a listener must not register or unregister from inside onUINotify.
     */
    private void NotifyEvent(int what, Object object) {
        for (UINotifyListener listener : listeners) {
            listener.onUINotify(what, object);
        }
    }

}
