/*
 * Bridges one dynamically registered broadcast receiver to three lists of in-app listeners.
 * Network changes are turned into a network-type int, while headset plug events and the app's own
 * Bluetooth-state broadcast become booleans. startListening registers the receiver once and
 * remembers the context, and stopListening unregisters from that same context. Broadcasts that
 * arrive while not listening are dropped. Adding and removing listeners works whether or not
 * listening has started.
 */
package com.albeza.box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.div.android.log.LogUtils;
import com.div.android.util.ABAppUtil;
import com.albeza.box.util.BaseCons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReceiverListener {
	/**
	 * Define the interface.
	 */
	public interface NetTypeListener {
		/**
		 * Receives whatever ABAppUtil.getNetWorkStatus returns for the receiving context.
		 */
		void getNetType(int netType);
	}

	public interface DeviceStateListener {
		void getDeviceState(boolean isState);
	}

	public interface DeviceBlueStateListener {
		void getDeviceBlueState(boolean isState);
	}

	/**
	 * Lists keep insertion order and allow duplicates, so a listener added twice is notified twice
	 * per event.
	 */
	private List<NetTypeListener> net_listeners = new ArrayList<NetTypeListener>();
	private List<DeviceStateListener> device_listeners = new ArrayList<DeviceStateListener>();
	private List<DeviceBlueStateListener> deviceblue_listeners = new ArrayList<DeviceBlueStateListener>();
	/**
	 * Kept so stopListening unregisters from the same context that registered; it is null while
	 * not listening.
	 */
	private Context context_;
	private boolean isListening_;

	private void NotifyEvent(int netType) {
		// Callbacks must not add or remove listeners in the list being walked, because the
		// for-each loop would then throw ConcurrentModificationException.
		for (NetTypeListener listener : net_listeners) {
			listener.getNetType(netType);
		}
	}

	/**
	 * Overloaded on argument type: the boolean version serves headset listeners and the int
	 * version serves network listeners.
	 */
	private void NotifyEvent(boolean isState) {
		for (DeviceStateListener listener : device_listeners) {
			listener.getDeviceState(isState);
		}
	}

	private void NotifyBlueEvent(boolean isState) {
		for (DeviceBlueStateListener listener : deviceblue_listeners) {
			listener.getDeviceBlueState(isState);
		}
	}

	/**
	 * 定义ConnectivityBroadcastReceiver接受系统网络变化通知
	 */
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (isListening_) {

				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

					int netType = ABAppUtil.getNetWorkStatus(context);

					// 通知事件监听者
					NotifyEvent(netType);

				} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
					// The headset broadcast's state extra is 1 when plugged in and 0 when
					// unplugged; a missing extra defaults to 0, which gives false.
					boolean sate = intent.getIntExtra("state", 0) == 1;
					NotifyEvent(sate);

				} else if (action.equals(BaseCons.BROADCAST_DEVICE_BLUE)) {
					// Senders of this app-defined action have to put a boolean state extra;
					// without it, listeners receive false.
					boolean sate = intent.getBooleanExtra("state", false);
					NotifyBlueEvent(sate);
					LogUtils.d("收到蓝牙连接状态改变广播=" + intent.getBooleanExtra("state", false));

				}

			}

		}

	}

	private ConnectivityBroadcastReceiver receiver_ = new ConnectivityBroadcastReceiver();

	/**
	 * A second call while already listening is ignored and keeps the first context. The method is
	 * synchronized with stopListening so that the flag and the registration change together.
	 */
	public synchronized void startListening(Context context) {
		if (!isListening_) {
			context_ = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(BaseCons.BROADCAST_DEVICE_BLUE);
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(receiver_, filter);

			isListening_ = true;

		}
	}

	/**
	 * Does nothing unless listening. Calling it twice, or before startListening, therefore never
	 * reaches unregisterReceiver, which throws for a receiver it does not know.
	 */
	public synchronized void stopListening() {
		if (isListening_) {
			context_.unregisterReceiver(receiver_);
			context_ = null;
			isListening_ = false;
		}
	}

	// 注册
	public void registerNetTypeListener(NetTypeListener listener) {
		net_listeners.add(listener);
	}

	// 解除注册
	public void unregisterNetTypeListener(NetTypeListener listener) {
		// Removes every entry identical (==) to the argument, so all duplicates go at once;
		// equals() is not used.
		for (Iterator<NetTypeListener> iterator = net_listeners.iterator(); iterator.hasNext();) {
			NetTypeListener lis = iterator.next();
			if (listener == lis) {
				iterator.remove();
			}
		}
	}

	// 注册
	public void registerDeviceStateListener(DeviceStateListener listener) {
		device_listeners.add(listener);
	}

	// 解除注册
	public void unregisterDeviceStateListener(DeviceStateListener listener) {
		// Uses the same identity-based removal as unregisterNetTypeListener.
		for (Iterator<DeviceStateListener> iterator = device_listeners.iterator(); iterator.hasNext();) {
			DeviceStateListener lis = iterator.next();
			if (listener == lis) {
				iterator.remove();
			}
		}
	}

	// 注册
	public void registerDeviceBlueStateListener(DeviceBlueStateListener listener) {
		deviceblue_listeners.add(listener);
	}

	// 解除注册
	public void unregisterDeviceBlueStateListener(DeviceBlueStateListener listener) {
		// Uses the same identity-based removal as unregisterNetTypeListener.
		for (Iterator<DeviceBlueStateListener> iterator = deviceblue_listeners.iterator(); iterator.hasNext();) {
			DeviceBlueStateListener lis = iterator.next();
			if (listener == lis) {
				iterator.remove();
			}
		}
	}
}
