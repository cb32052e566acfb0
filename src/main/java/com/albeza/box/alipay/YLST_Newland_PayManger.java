package com.albeza.box.alipay;

/**
 * 巅付蓝牙类1（YPOS_8 / MiniPOS，新大陆 ME30），经天翼刷卡器 SDK 驱动；带密码键盘，密码随卡片信息以 cardPwd 返回。
 * 流程与 CJS3_TY_PayManger 相同（连接、取KSN、签到/绑定、刷卡），卡片信息的 diviDevice 为机具型号。
 */
public class YLST_Newland_PayManger extends CJS3_TY_PayManger {

	private static volatile YLST_Newland_PayManger instance = null;

	private YLST_Newland_PayManger(String deviceName) {
		super(deviceName);
	}

	public static YLST_Newland_PayManger getInstance() {
		if (instance == null) {
			synchronized (YLST_Newland_PayManger.class) {
				instance = new YLST_Newland_PayManger(SwipeConfig.Device_ME30);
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
