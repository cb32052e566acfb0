package com.albeza.box.alipay;

/**
 * 刷卡器事件回调。what 取 SwipeConfig 中的事件码（0-16、100-104、200-208），obj 随事件而定：
 * 200 为 BluetoothDevice，8 为卡片信息 Map&lt;String,String&gt;，6/102 为 KSN，10/15 为提示文字。
 */
public interface UINotifyListener {
	void onUINotify(int what, Object obj);
}
