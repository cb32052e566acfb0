/*
 * Drives a Bluetooth card reader, a P27 or a P84, through CDCSwiperController and turns its
 * asynchronous events into SwipeConfig callback codes for the payment flow. getInstance keeps one
 * instance per device name. connectionDevice, swiperCard, getSKN and getPinBlock send commands to
 * the reader, and the inner CallBackPos listener receives the answers. Card data gathered in
 * onReturnCardInfo goes into the shared cardInfo map: the P27 delivers it at once, while the P84
 * first requests a PIN block that onReturnPinBlock adds. Sign-in (task 100) fetches key content
 * that requestPosSignUp writes into the reader, then either finishes or falls through to device
 * binding (task 7), and both requests send tempKsn, which only onReturnDeviceInfo sets.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.util.ABPreferenceUtils;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.dynamicode.p27.lib.inter.DCSwiperControllerListener;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.R;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.xml.parse.Datagram;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CJS3_SaiFu_PayManger extends PayManger {

	protected static long startTime;
	/**
	 * Single shared instance, rebuilt by getInstance whenever the requested device name changes.
	 */
	private static volatile CJS3_SaiFu_PayManger instance = null;
	private CDCSwiperController cdcSwiperController;// 刷卡控制器对象
	private DCSwiperControllerListener callBackPos;// 刷卡回调
	/**
	 * Filled per card read in onReturnCardInfo and completed in onReturnPinBlock for the P84, so
	 * both listener callbacks rely on the same map.
	 */
	private Map<String, String> cardInfo;//返回卡片信息

	/**
	 * Only "P27" and "P84" select behaviour below; any other name matches neither branch, so a
	 * card read is neither delivered nor followed by a PIN request.
	 */
	private String deviceName;
	boolean isIC = false;
	String strMd5;

	String strMoney = "100";
	String tradeTime;
	/**
	 * Set while a sign-in started by doTask is under way; after a successful bind it decides
	 * whether the reader stays connected.
	 */
	private boolean isSign = false;
	private int intTimeOut = 3000;
	/**
	 * Bluetooth name of the last connected reader, stored with its "-LE" suffix removed after
	 * sign-in or binding succeeds.
	 */
	private String tempBlueName;
	private String tempKsn;
	/**
	 * Uses the application context and creates the reader controller immediately, so an instance
	 * is usable as soon as getInstance returns.
	 */
	private CJS3_SaiFu_PayManger(String deviceName) {
		this.deviceName = deviceName;
		mContext = CustomApplcation.getInstance();
		init();
	}

	public static CJS3_SaiFu_PayManger getInstance(String tempDeviceName) {
		// A new instance, with its own controller, is built whenever the requested device name
		// differs from the last one recorded, so switching between P27 and P84 never reuses a
		// controller. The old instance's reader is disconnected and its controller reset first.
		if (CJS3_SaiFu_PayManger.instance == null
				|| !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (CJS3_Newland_PayManger.class) {
				if (CJS3_SaiFu_PayManger.instance != null) {
					CJS3_SaiFu_PayManger.instance.stopConnectionDevice();
					CJS3_SaiFu_PayManger.instance.destroy();
				}
				tempRecordDeviceName = tempDeviceName;
				CJS3_SaiFu_PayManger.instance = new CJS3_SaiFu_PayManger(
						tempDeviceName);
				LogUtils.d("Pay", "初始化刷卡对象");
			}
		}
		return CJS3_SaiFu_PayManger.instance;
	}

	@Override
	public void init() {
		// The null check keeps an existing controller on repeated calls; destroy clears the field,
		// so only a fresh instance builds a new one.
		if (cdcSwiperController == null) {
			callBackPos = new CallBackPos();
			cdcSwiperController = new CDCSwiperController(mContext,
					callBackPos);
			LogUtils.d("Pay", "初始P27设备对象");
		}
	}


	/**
	 * Static record of the device name the current instance was built for; getInstance compares it
	 * with each request.
	 */
	static String tempRecordDeviceName = "";

	/**
	 * 连接设备
	 *
	 * @param object 蓝牙设备
	 */
	@Override
	public void connectionDevice(Object object) {
		// The argument must be a BluetoothDevice; anything else throws ClassCastException here.
		BluetoothDevice deviceInfo = (BluetoothDevice) object;
		tempBlueName = deviceInfo.getName();
		// A reader with a null or empty name is reported as device_error without any connection
		// attempt.
		if (tempBlueName != null && tempBlueName.length() > 0) {
			LogUtils.d("Pay", "蓝牙设备连接");
			cdcSwiperController.connectDevice(deviceInfo.getAddress(), 20L);
		} else {
			callback(SwipeConfig.device_error,"连接设备异常");
			LogUtils.d("Pay", "没有蓝牙设备，连接失败");
		}
	}

	/**
	 * 断开设备连接
	 */
	@Override
	public void stopConnectionDevice() {
		LogUtils.d("Pay", "断开蓝牙设备连接");
		cdcSwiperController.disconnectDevice();
		LogUtils.d(" requestCloseDevice");
	}

	@Override
	public void swiperCard(HashMap<String, String> maps) {
		strMd5 = maps.get("md5");
		StringChange.randomByte(3);
		// Swiping starts only when the connected flag is set; otherwise no_device is reported and
		// the reader is not touched.
		if (deviceConnected) {
			cdcSwiperController.setSwiperParameters(1, new Integer(2));
			// The amount is passed to the reader as the string found under "money" in the request
			// map.
			cdcSwiperController.startSwiper(maps.get("money"), 30L);
		} else {
			callback(SwipeConfig.no_device ,mContext.getString(R.string.no_device));
		}

	}

	/**
	 * 获取密码键盘输入的密码
	 */
	private void getPinBlock() {
		// The PIN block arrives later through onReturnPinBlock, which attaches it to cardInfo.
		if (cdcSwiperController != null) {
			cdcSwiperController.getPinBlock(30);

		} else {
			LogUtils.d("Pay"," 启动获取密码失败");
			callback(SwipeConfig.device_error,"device_error_p85");
		}
	}

	@Override
	public void cancelswiperCard() {
		LogUtils.d("Pay", "取消刷卡");
		cdcSwiperController.cancleTrans();
		LogUtils.d(" cancelswiperCard");
	}

	@Override
	public void sign() {
	}

	@Override
	public void getSKN() {
		// Runs on a new thread; the answer comes back through onReturnDeviceInfo, which stores
		// tempKsn for the sign-in and bind requests.
		new Thread() {
			@Override
			public void run() {
				LogUtils.d("Pay", "获取SKN");
				cdcSwiperController.getDeviceInfo();
			}
		}.start();
	}


	@Override
	public void doTask(int what) {
		// Sign-in sets isSign and sends task 100; binding clears isSign and sends task 7.
		switch (what) {
			case SwipeConfig.do_task_sign:
				isSign = true;
				LogUtils.d("Pay", "发送签到请求");
				ABPreferenceUtils.getStringParam("is_sign", "0");
				sendHttpRequest(100);
				break;
			case SwipeConfig.do_task_bind_device:
				LogUtils.d("Pay", "发送绑定机具请求");
				isSign = false;
				sendHttpRequest(7);
				break;
			default:
				break;
		}

	}

	@Override
	public void destroy() {
		// After this the instance has no controller and the static reference is cleared, so the
		// next getInstance call builds a new one.
		cdcSwiperController.resetSwiperController();
		cdcSwiperController = null;
		instance = null;
		LogUtils.d("Pay", "销毁刷卡对象");
	}


	/**
	 * Listener the controller calls back on; each event is logged and the meaningful ones are
	 * forwarded through callback.
	 */
	class CallBackPos implements DCSwiperControllerListener {

		@Override
		public void onDetectedCard() {

			LogUtils.d("Pay", " onDetectedCard");
		}

		@Override
		public void onDeviceConnected() {// 打开设备成功
			LogUtils.d("Pay", " 打开设备成功");
			callback(SwipeConfig.open_device_ok, "打开设备成功");
		}

		@Override
		public void onDeviceConnectedFailed() {// 打开设备失败
			LogUtils.d("Pay", " 设备连接失败 ");
			callback(SwipeConfig.device_error,"device_error_p27");
		}

		@Override
		public void onDeviceDisconnected() {// 设备断开连接
			LogUtils.d("Pay", " 设备断开连接 ");
		}

		@Override
		public void onDeviceListRefresh(List<DcBleDevice> deviceInfos) {
			LogUtils.d("Pay", " 扫描到设备返回设备列表  ");

		}

		@Override
		public void onDeviceScanning() {
			LogUtils.d("Pay", " 扫描设备中 ");

		}

		@Override
		public void onDeviceScanStopped() {
			LogUtils.d("Pay", " 扫描结束 ");
		}

		@Override
		public void onError(int errorCode) {
			// Maps reader error codes to messages, for example 1006 gives "请刷IC卡"; codes not
			// listed keep the generic "异常错误", and every error is reported as device_error.
			LogUtils.d("Pay", "出现错误 ---》  " + String.valueOf(errorCode));
			StringBuffer str = new StringBuffer();
			str.append("状态码:" + errorCode + "\n");
			String errMsg= "异常错误";
			if (errorCode == 10001) {
				errMsg = "异常错误";
			} else if (errorCode == 1002) {
				errMsg = "读卡号错误";
			} else if (errorCode == 1003) {
				errMsg = "读卡号错误";
			} else if (errorCode == 1004) {
				errMsg = "读卡号错误";
			} else if (errorCode == 1005) {
				errMsg = "读卡号错误";
			} else if (errorCode == 1006) {
				errMsg = "请刷IC卡";
			} else if (errorCode == 1007) {
				errMsg = "设备正在通信中";
			} else if (errorCode == 1008) {
				errMsg = "卡操作错误";
			} else if (errorCode == 2000) {
				errMsg = "交易拒绝";
			} else if (errorCode == 2001) {
				errMsg = "服务不允许";
			} else if (errorCode == 2002) {
				errMsg = "交易异常";
			}
			else if (errorCode == 2003) {
				errMsg = "蓝牙没有打开";
			}
			callback(SwipeConfig.device_error,errMsg);
		}

		@Override
		public void onNeedInsertICCard() {// 请插入IC卡，刷带磁条的IC卡时得到这个事件通知
			LogUtils.d("Pay", " 请插入IC卡，刷带磁条的IC卡时得到这个事件通知 ");
			// The prompt differs by model: the P27 asks for card insertion only, the P84 for
			// insertion or a contactless tap.
			if ("P27".equals(deviceName)) {
				callback(SwipeConfig.device_error,"请插卡交易");
			}else if("P84".equals(deviceName)){
				callback(SwipeConfig.device_error,"请插卡或拍卡交易");
			}
		}

		@Override
		public void onReturnCardInfo(Map<String, String> cardInfos) {

			LogUtils.d("Pay", " 返回卡片信息 onReturnCardInfo....");
			// A fresh map per read keeps fields from a previous card from carrying over.
			cardInfo = new HashMap<>();
			String IcCard = cardInfos.get("ICCARDFLAG");// 是否是IC卡
			LogUtils.d("Pay", " track2length :" + cardInfos.get("TRACK2LENGTH"));// 2磁道信息长度
			LogUtils.d("Pay", " track3length :" + cardInfos.get("TRACK3LENGTH"));// 3磁道信息长度
			LogUtils.d("Pay", " needpin :" + cardInfos.get("NEEDPIN"));
			String strPAN = cardInfos.get("CARDNUMBER");
			String strChipCode = cardInfos.get("KSN");
			String strEncTracks2 = cardInfos.get("TRACK2");
			String strTrack3 = cardInfos.get("TRACK3");
			String needpin = cardInfos.get("NEEDPIN");
			String strRandomNum = cardInfos.get("RANDOM");

			Calendar tempCal = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");// 获取当前时间,作为回调值
			// Declares a local tradeTime, twelve digits with two each for year through second, so
			// the field of the same name stays unchanged.
			String tradeTime = formatter.format(tempCal.getTime());
			String tempValidDate = cardInfos.get("EXPIRED");
			// Keeps only the first four characters of the expiry value, so a six-character value
			// is cut to four.
			if (tempValidDate.length() > 4)
				tempValidDate = tempValidDate.substring(0, 4);
			String strValidDate = tempValidDate;

			String strCardSequence = cardInfos.get("CRDSQN");
			String resultBytes = cardInfos.get("ICDATA");

			StringBuffer logBuffer = new StringBuffer();
			logBuffer.append("安全芯片号:\n" + strChipCode + "\n");
			logBuffer.append("终端号：\n" + strChipCode + "\n");
			logBuffer.append("等效二磁道加密数据:\n" + strEncTracks2 + "\n");
			logBuffer.append("加密的pin:\n" + needpin + "\n");
			logBuffer.append("生成的随机数:\n" + strRandomNum + "\n");
			logBuffer.append("卡号明文:\n" + strPAN + "\n");
			logBuffer.append("23域卡片序列号:\n" + strCardSequence + "\n");
			logBuffer.append("55域数据:\n" + resultBytes);

			// ICCARDFLAG "02" is treated as a contact chip card and "03" as quickPass; any other
			// value, null included, takes the magnetic stripe branch.
			if (IcCard != null && (IcCard.equals("02") || IcCard.equals("03"))) {
				LogUtils.d("Pay", "前为IC卡");
				cardInfo = new HashMap<String, String>();
				cardInfo.put("cardNo", strPAN);
				cardInfo.put("divNo", strChipCode);
				cardInfo.put("trackMsgTwo", strEncTracks2);
				cardInfo.put("transTime", tradeTime);
				cardInfo.put("expiryDate", strValidDate);
				cardInfo.put("Div_random", strRandomNum);

				// A two-character sequence number is padded to three, so "01" becomes "001"; other
				// lengths pass unchanged.
				if (strCardSequence.length() == 2) {
					strCardSequence = "0" + strCardSequence;
				}
				cardInfo.put("seq", strCardSequence);
				cardInfo.put("icMsg", resultBytes);
				// The P27 delivers swiper_ok straight away, while the P84 waits for the PIN before
				// delivering the same map.
				if ("P27".equals(deviceName)) {
					if (IcCard.equals("02")) {
						cardInfo.put("isICcard", "Yes");
						cardInfo.put("readCardType", "ic");
						cardInfo.put("diviDevice", "P27");
					} else if (IcCard.equals("03")) {
						cardInfo.put("isICcard", "Yes");
						cardInfo.put("readCardType", "quickPass");
						cardInfo.put("diviDevice", "P27");
					}
					callback(SwipeConfig.swiper_ok, cardInfo);
				} else if ("P84".equals(deviceName)) {
					if (IcCard.equals("02")) {
						cardInfo.put("isICcard", "Yes");
						cardInfo.put("readCardType", "ic");
						cardInfo.put("diviDevice", "P84");
					} else if (IcCard.equals("03")) {
						cardInfo.put("isICcard", "Yes");
						cardInfo.put("readCardType", "quickPass");
						cardInfo.put("diviDevice", "P84");
					}
					getPinBlock();
				}
			} else {
				// Stripe reads carry no "seq" or "icMsg" entries, only the track data and card
				// details.
				LogUtils.d("Pay", "当前为磁条卡");
				cardInfo.put("cardNo", strPAN);
				cardInfo.put("divNo", strChipCode);
				cardInfo.put("trackMsgTwo", strEncTracks2);
				cardInfo.put("Div_random", strRandomNum);
				cardInfo.put("transTime", tradeTime);
				cardInfo.put("expiryDate", strValidDate);
				cardInfo.put("isICcard", "No");
				cardInfo.put("readCardType", "track");
				if ("P27".equals(deviceName)) {
					cardInfo.put("diviDevice", "P27");
					callback(SwipeConfig.swiper_ok, cardInfo);
				} else if ("P84".equals(deviceName)) {
					cardInfo.put("diviDevice", "P84");
					getPinBlock();
				}
			}
			LogUtils.d("Pay", "onReturnCardInfo..end.");

		}


		@Override
		public void onReturnDeviceInfo(Map<String, String> deviceInfos) {
			Log.d("Pay", " 返回设备信息 onReturnDeviceInfo....");
			LogUtils.d("Pay", "\tTERMINALSN: " + deviceInfos.get("TERMINALSN"));
			LogUtils.d("Pay", "\tKSN: " + deviceInfos.get("KSN"));
			// This KSN becomes the device serial for sign-in and the psam number for binding.
			tempKsn = deviceInfos.get("KSN");
			callback(SwipeConfig.getksn, tempKsn);
		}


		@Override
		public void onTimeout() {
			LogUtils.d("Pay", " 刷卡超时 ");
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtils.d("Pay", "已经检测到刷卡器，进入等待刷卡或者其他指令状态  onWaitingForCardSwipe()");
			// Tells the UI the reader is waiting for a card.
			callback(SwipeConfig.swiper_ing, "马上就好..");
		}


		@Override
		public void onWaitingForDevice() {
			LogUtils.d("Pay", " 等待插入刷卡器 设备未插入时启动刷卡器会得到这个事件通知  ");

		}

		@Override
		public void onPressCancleKey() {
			callback(SwipeConfig.device_error,"用户取消刷卡");
		}


		@Override
		public void onReturnPinBlock(String pin) {
			// A PIN with no preceding card read is reported as an encryption error instead of
			// being delivered.
			if (cardInfo != null) {
				cardInfo.put("cardPwd", pin);
				callback(SwipeConfig.swiper_ok, cardInfo);
			} else {
				callback(SwipeConfig.device_error,"加密异常");
			}

		}

	}

	// 签到：写入工作密钥
	public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
		// Writes the working keys returned by the sign-in request into the reader, then either
		// completes sign-in or goes on to bind the device.
		LogUtils.d("Pay", "requestPosSignUp 更新工作密钥---进行签到!");
		// Key content must be exactly 120 characters, split into three 40-character parts at
		// offsets 0, 40 and 80.
		if (!TextUtils.isEmpty(strEncData) && strEncData.length() == 120) {
			LogUtils.d("------------------------写入密钥----yes-------" +
					"-------------");
			String strPin = strEncData.substring(0, 40);
			String strMac = strEncData.substring(40, 80);
			String strDes = strEncData.substring(80);
			boolean bret = false;
			// The P27 imports only the third part; the P84 imports the first and third parts.
			if("P27".equals(deviceName)){
				bret = 	cdcSwiperController.importWorkingKey("",
						"", strDes);
			}else if("P84".equals(deviceName)){
				bret = 	cdcSwiperController.importWorkingKey(strPin, "", strDes);
			}
			if (bret) {
				LogUtils.d("Pay", "签到成功");
				// If the terminal is already bound, "is_sign" is saved as the current "yyyy-MM-dd"
				// date followed by the KSN, and the KSN and reader name are saved under the user's
				// phone; otherwise binding is requested.
				if("true".equals(UserData.getInstance().getTerminal_Status())){
					isSign = false;
					ABPreferenceUtils.saveParam("is_sign", TimeUtil
							.getCurrentTime("yyyy-MM-dd")+tempKsn);
					ABPreferenceUtils.saveParam(UserData.getInstance()
							.getPhone()+"_ksn", tempKsn);
					ABPreferenceUtils.saveParam(UserData.getInstance()
							.getPhone()+"_bluename", tempBlueName.replace("-LE", ""));
					callback(SwipeConfig.connect_ok, null);
				}else{
					sendHttpRequest(7);
				}

			} else {
				// A failed key import drops the reader connection before reporting
				// device_sign_fail.
				LogUtils.d("Pay", "签到失败");
				if(isDeviceConnected()){
					stopConnectionDevice();
				}
				callback(SwipeConfig.device_sign_fail, null);
			}
		} else {
			LogUtils.d("------------------------写入密钥----no----" +
					"----------------");
			callback(SwipeConfig.device_sign_fail, "");
		}
	}

	// 打印小票
	public void printXiaoPiao(String[] printer) {
		String[] mreSelect = {
				"21持卡人签名:\n\n\n商户存根\n" +
						"- - - - - 由此线撕开 - - - - - \n",
				"22持卡人存根\n- - - - - 由此线撕开 - - - - - -\n",
				"23商户存根\n- - - - - 由此线撕开 - - - - - -\n",
				"11第一联", "12第二联", "13第三联",
				"00POS签购单",
				"00===============================",
				"00商户名:test",
				"00商户编号:1122334556",
				"00终端编号:8888888",
				"00卡号:622222****3989",
				"00交易类型:消费",
				"00凭证号:0938303",
				"00订单号:88889888",
				"00交易时间:2014-05-05:15:41",
				"00交易金额:99999.89元",
				"00备注:so good"
		};
	}

	// 网络操作
	protected void sendHttpRequest(int mWhat) {
		// Task 100 is sign-in and task 7 is device binding; the task code comes back in both
		// callbacks to route the response.
		Task task = null;
		switch (mWhat) {
			case 100:// 签到
				task = ApiUtil.getTask(ApiUtil.SIGN_UP_CODE,100);
				task.addParam("deviceSn", tempKsn);

				if ("P27".equals(deviceName)) {
					task.addParam("deviceName","P27");
				}else if ("P84".equals(deviceName)) {
					task.addParam("deviceName","P84");
				}

				break;

			case 7:// 绑定机具
				task = ApiUtil.getTask(ApiUtil.bind_device_url, mWhat,true);
				task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
				task.addParam("psam_no", tempKsn);
				// The HMAC is computed over the parameters added so far, so it has to be the last
				// parameter added.
				String hmac =  task.getHMACM("API",ApiUtil.bind_device_suffix,
						task.getParams());
				task.addParam("hmac", hmac);

				break;
			default:
				break;
		}

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack()
		{

			@Override
			public void onException(int taskCode) {
				// Every network failure shows a toast; both known tasks then disconnect the reader
				// and report their own failure code.
				Toast.makeText(mContext, mContext.getString(R.string.network_err),
						Toast.LENGTH_SHORT).show();
				switch (taskCode) {
					case 100:

						if(isDeviceConnected()){
							stopConnectionDevice();
						}
						callback(SwipeConfig.device_sign_fail, "");
						break;
					case 7:
						if(isDeviceConnected()){
							stopConnectionDevice();
						}
						callback(SwipeConfig.bind_device_err,null);
						break;
					default:
						break;
				}

			}

			@Override
			public void onComplete(String result, int taskCode) {
				switch (taskCode) {
					case 100:
						// The "succeed" header decides the path: "true" passes keyContent on to
						// requestPosSignUp, and "false" ends the sign-in with bind_device_err.
						Datagram jo = new Datagram(result);
						String s = jo
								.getHeader("succeed");
						if ("true".equals(s)) {
							String keyContent =  jo
									.get("keyContent");
							LogUtils.d("Pay", "签到网络请求成功返回");
							requestPosSignUp(0, 1, tempKsn, keyContent, 3000);
						}
						if ("false".equals(s)) {
							isSign = false;
							LogUtils.d("Pay", "签到网络请求失败返回");
							callback(SwipeConfig.bind_device_err, null);
							if(isDeviceConnected()){
								stopConnectionDevice();
							}
						}
						break;
					case 7:

						JSONObject object = null;
						try {
							// The bind response is read as JSON whose "header" object holds
							// "succeed" and, on failure, "error".
							object = new JSONObject(result)
									.getJSONObject("header");
							String succeed = object.getString("succeed");
							if ("true".equals(succeed)) {
								ABPreferenceUtils.saveParam(UserData
												.getInstance().getPhone()
												+ "_ksn",
										tempKsn);
								ABPreferenceUtils.saveParam(UserData
												.getInstance().getPhone()
												+ "_bluename",
										tempBlueName.replace("-LE", ""));
								UserData.getInstance().setTerminal_Status("true");
								UserData.getInstance().setTerminal_no(tempKsn);
								// When binding runs as part of sign-in, isSign is still set and
								// the reader stays connected; a standalone bind disconnects.
								if(!isSign){
									if(isDeviceConnected()){
										stopConnectionDevice();
									}
								}
								callback(SwipeConfig.bind_device_succ, tempKsn);
								LogUtils.d("Pay", "绑定机具请求成功  tempKsn:"+tempKsn);
							} else {
								LogUtils.d("Pay", "绑定机具请求失败 tempKsn:"+tempKsn);
								if(isDeviceConnected()){
									stopConnectionDevice();
								}
								callback(SwipeConfig.bind_device_err, null);
								UserData.getInstance()
										.setTerminal_Status("false");
								UserData.getInstance()
										.setTerminal_no("");
								showToast(object.getString("error"));
							}
						} catch (JSONException e) {
							// An unparseable bind response is treated like a rejected bind: the
							// reader is disconnected and bind_device_err is reported.
							e.printStackTrace();
							if(isDeviceConnected()){
								stopConnectionDevice();
							}
							callback(SwipeConfig.bind_device_err, null);
						}

						break;
					default:
						break;
				}
			}
		});

	}

}
