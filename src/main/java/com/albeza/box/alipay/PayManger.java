/*
 * Provides the shared base for payment device drivers. Subclasses implement the device lifecycle
 * and report results through callback, which queues a Message on a Handler bound to the main
 * looper. That handler passes each event to every registered UINotifyListener, so listeners run on
 * the UI thread whichever thread the driver called from. The handler is created lazily by the
 * first callback or showToast.
 */
package com.albeza.box.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.albeza.box.app.CustomApplcation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class PayManger {

	/**
	 * log标识
	 */
	public static final String TAG = "Pay";

	protected Context mContext;

	protected boolean deviceConnected = false;

	/**
	 * 初始化
	 */
	public abstract void init();

	/**
	 * 获取设备序列号
	 */
	public abstract void getSKN();

	/**
	 *签到
	 */
	public abstract void sign();

	/**
	 * 刷卡
	 *
	 * @param params
	 */
	public abstract void swiperCard(final HashMap<String, String> params);

	/**
	 * 取消刷卡
	 */
	public abstract void cancelswiperCard();

	/**
	 * 连接设备
	 *
	 * @param object
	 */
	public abstract void connectionDevice(Object object);

	/**
	 * 断开蓝牙设备
	 */
	public abstract void stopConnectionDevice();

	/**
	 * 注销
	 */
	public abstract void destroy();

	/**
	 * 根据flags执行任务
	 *
	 * @param flags
	 */
	public abstract void doTask(final int flags);

	/**
	 * 根据key加密mac数据
	 *
	 * @param data
	 */
	public void requestMacDataEnc(HashMap<String, Object> data) {
	}

	/**
	 * 默认空实现
	 *
	 * @param context
	 */
	public void autoConfig(Context context) {
	}

	/**
	 * Duplicates are rejected by equals, so adding the same listener twice still gives one
	 * notification per event.
	 */
	public void addUINotifyListener(UINotifyListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removal compares by identity and walks the whole list, so every entry that is the same
	 * object is dropped; a listener that is not present is ignored.
	 */
	public void removeUINotifyListener(UINotifyListener listener) {
		Iterator<UINotifyListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			UINotifyListener lis = iterator.next();
			if (listener == lis) {
				iterator.remove();
			}
		}
	}

	public boolean isDeviceConnected() {
		return deviceConnected;
	}

	public void setDeviceConnected(boolean deviceConnected) {
		this.deviceConnected = deviceConnected;
	}

	/**
	 * With no listeners the event is dropped, not queued, so a listener added later never sees it.
	 * Otherwise delivery is asynchronous: this returns before any onUINotify runs.
	 */
	protected void callback(int what, Object object) {
		if (!listeners.isEmpty()) {
			initHandle();
			Message msg = new Message();
			msg.what = what;
			msg.obj = object;
			mainHandler.sendMessage(msg);
		}
	}

	private List<UINotifyListener> listeners = new ArrayList<UINotifyListener>();

	private MainHandler mainHandler;

	/**
	 * The first caller creates the handler, and that works from any thread because the handler is
	 * given the main looper explicitly.
	 */
	private void initHandle() {
		if (mainHandler == null)
			mainHandler = new MainHandler();
	}

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {

		public MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Object object = msg.obj;
			int what = msg.what;

			// Iterates a copy: a listener may remove itself inside onUINotify (PaySetp1 does).
			Iterator<UINotifyListener> iterator = new ArrayList<UINotifyListener>(listeners).iterator();
			while (iterator.hasNext()) {
				UINotifyListener listener = iterator.next();
				if (listener != null) {
					listener.onUINotify(what, object);
				}
			}
		}
	}

	/**
	 * Posting through the main handler lets drivers call this from worker threads, and the toast
	 * uses the application context rather than an activity.
	 */
	public void showToast(final String msg) {
		initHandle();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CustomApplcation.getInstance(),msg,Toast.LENGTH_LONG).show();
			}
		});
	}
}
