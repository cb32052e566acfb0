package com.albeza.box.alipay;

/**
 * 超级快 / 超级快B / M368 蓝牙刷卡器（M188、M198、M368），经天翼刷卡器 SDK 驱动；M368 带密码键盘，密码随卡片信息以 cardPwd 返回。
 * 流程与 CJS3_TY_PayManger 相同（连接、取KSN、签到/绑定、刷卡），卡片信息的 diviDevice 为机具型号。
 */
public class CJS3_PayManger extends CJS3_TY_PayManger {

	private static volatile CJS3_PayManger instance = null;

	private static String recordDevice = "";

	private CJS3_PayManger(String deviceName) {
		super(deviceName);
	}

	public static CJS3_PayManger getInstance(String device) {
		if (instance == null || !device.equals(recordDevice)) {
			synchronized (CJS3_PayManger.class) {
				recordDevice = device;
				instance = new CJS3_PayManger(device);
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
