package com.albeza.box.alipay;

/**
 * 巅付蓝牙类2（YPOS_10），天翼刷卡器，带密码键盘，密码随卡片信息以 cardPwd 返回。
 * 流程与 CJS3_TY_PayManger 相同（连接、取KSN、签到/绑定、刷卡），卡片信息的 diviDevice 为机具型号。
 */
public class YLST_TY_PayManger extends CJS3_TY_PayManger {

	private static volatile YLST_TY_PayManger instance = null;

	private YLST_TY_PayManger(String deviceName) {
		super(deviceName);
	}

	public static YLST_TY_PayManger getInstance() {
		if (instance == null) {
			synchronized (YLST_TY_PayManger.class) {
				instance = new YLST_TY_PayManger(SwipeConfig.Device_TY);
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
