package com.albeza.box.alipay;

/**
 * 超级快X 蓝牙刷卡器（新大陆 ME15），经天翼刷卡器 SDK 驱动。
 * 流程与 CJS3_TY_PayManger 相同（连接、取KSN、签到/绑定、刷卡），卡片信息的 diviDevice 为机具型号。
 */
public class CJS3_Newland_PayManger extends CJS3_TY_PayManger {

	private static volatile CJS3_Newland_PayManger instance = null;

	private CJS3_Newland_PayManger(String deviceName) {
		super(deviceName);
	}

	public static CJS3_Newland_PayManger getInstance() {
		if (instance == null) {
			synchronized (CJS3_Newland_PayManger.class) {
				instance = new CJS3_Newland_PayManger(SwipeConfig.Device_ME15);
			}
		}
		return instance;
	}

	@Override
	public void destroy() {
		super.destroy();
		instance = null;
	}
}
