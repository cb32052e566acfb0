/*
 * Drives a Bluetooth card reader through the RequestPos library: the public methods start reader
 * actions on new threads, and the inner CallBackPos receives the reader's answers and turns them
 * into callback(...) events with SwipeConfig codes. One instance is kept per device name, and
 * asking for a different name replaces it. A usual order is connectionDevice to open the reader,
 * getSKN to read the chip code into tempKsn, and doTask to send a sign-up or bind HTTP request
 * that carries tempKsn. On a successful sign-up response, the returned key is passed to the
 * reader's sign-up, and onReceiveSignUp finishes the flow. swiperCard starts a card read, and the
 * card callbacks build cardInfo and report it as swiper_ok.
 */
package com.albeza.box.alipay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.widget.Toast;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.R;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.MoneyTools;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.whty.yifubao.api.ICallBackPosInteface;
import com.whty.yifubao.api.IRequestPosInteface;
import com.whty.yifubao.api.impl.RequestPos;
import com.xml.parse.Datagram;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡工具管理类,使用单列设计模式
 * <p/>
 */
public class CJS3_TY_PayManger extends PayManger {

	/**
	 * Set from the "md5" entry passed to swiperCard, and joined into the MAC string built in the
	 * card callbacks.
	 */
	String strMd5;
	String tradeTime;
	/**
	 * Device name the current instance was built for; getInstance compares each request against
	 * it.
	 */
	static String tempRecordDeviceName="";
	/**
	 * Rebuilt on each card callback; onReceiveMacDataEnc adds to whichever map the latest read
	 * produced.
	 */
	Map<String, String> cardInfo;
	private static volatile CJS3_TY_PayManger instance = null;
	protected static long startTime = 0;
	private ICallBackPosInteface callBackPos;
	private IRequestPosInteface posInstance;
	/**
	 * Chip code from onReceiveDeviceInfo, sent as deviceSn or psam_no and saved per phone number,
	 * so getSKN must have answered before doTask.
	 */
	private String tempKsn;
	/**
	 * Bluetooth name taken in connectionDevice; it is saved with any "-LE" removed.
	 */
	private String tempBlueName;
	boolean isIC = false;
	String  strMoney="100";
	/**
	 * True while the sign-up flow runs; a bind that succeeds during sign-up keeps the connection
	 * open.
	 */
	private boolean isSign=false;
	/**
	 * Timeout value passed to every reader request made here.
	 */
	private int intTimeOut=3000;
	private String deviceName;
	/**
	 * 构造函数，构造函数未做同步的处理,因为getInstance()方法已经处理了
	 */
	protected CJS3_TY_PayManger(String deviceName) {
		// init() needs mContext, so the context is set before it.
		this.deviceName = deviceName;
		mContext = CustomApplcation.getInstance();
		init();
		
	}

	/**
	 * 获取刷卡管理对象
	 * 
	 * @param tempDeviceName
	 * @return
	 */
	public static CJS3_TY_PayManger getInstance(String tempDeviceName) {

		// tempDeviceName must not be null, because equals is called on it. Asking for "TY63256"
		// while the instance was built for "TY63250" builds a new instance, while the same name
		// returns the existing one.
		if (instance== null||!tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (CJS3_TY_PayManger.class) {
				// Checked again under the lock, so two racing callers build one instance.
				if (instance== null||!tempDeviceName.equals(tempRecordDeviceName)) {
					// The name is recorded before construction so that later calls with the same
					// name reuse this instance.
					tempRecordDeviceName = tempDeviceName;
					instance = new CJS3_TY_PayManger(tempDeviceName);
					LogUtils.d("Pay", "初始化刷卡对象");
				}
			}
		}
		return instance;
	}

	@Override
	public void init() {
		// The guard keeps a single reader and callback object if init runs again.
		if (posInstance==null) {
			posInstance = new RequestPos(mContext);
			callBackPos = new CallBackPos();
			// Routes every reader result into CallBackPos.
			posInstance.setCallBack(callBackPos);
			LogUtils.d("Pay", "初始天翼设备对象");
		}
		
	}

	@Override
	public void sign() {
	}

	@Override
	public void getSKN() {
		// Runs off the caller's thread; the chip code arrives later in onReceiveDeviceInfo, and a
		// thrown exception becomes a device_error callback.
		Thread thread = new Thread(){
			public void run() {
				LogUtils.d("Pay", "获取SKN");
				try {
					posInstance.requestDeviceInfo(1,intTimeOut);
				} catch (Exception e) {
					callback(SwipeConfig.device_error, "获取设备信息异常");
				}
			};
		};
		thread.start();
	}

	
	@Override
	public void connectionDevice(Object object) {
		// The argument must be a BluetoothDevice, or the cast throws.
		final BluetoothDevice bluetooth=(BluetoothDevice)object;
		tempBlueName =bluetooth.getName();
		// With a null or empty name, no open is attempted and only a log line is written, with no
		// callback.
		if (tempBlueName!=null&&tempBlueName.length()>0) {
			Thread thread = new Thread(){
				public void run() {
					
					LogUtils.d("Pay","蓝牙设备连接");
					try {
						// Opens by MAC address; success or failure comes back through
						// onReceiveOpenDevice.
						posInstance.requestOpenDevice(1,bluetooth.getAddress(), intTimeOut);
					} catch (Exception e) {
						callback(SwipeConfig.device_error, "打开设备异常");
					}
				};
			};
			thread.start();
		}else{
			LogUtils.d("Pay", "没有蓝牙设备，连接失败");
			
		}
	}
	

	
	@Override
	public void stopConnectionDevice() {
		Thread thread = new Thread(){
			public void run() {
				// Checked inside the thread because destroy() can set posInstance to null.
				if (posInstance!=null) {
					LogUtils.d("Pay", "请求断开蓝牙设备连接");
					posInstance.requestCloseDevice();
				}
			};
		};
		thread.start();
	}

	
	@Override
	public void cancelswiperCard() {
		Thread thread = new Thread(){
			public void run() {
				if (posInstance!=null) {
					LogUtils.d("Pay", "取消刷卡");
					posInstance.cancel();
				}
			};
		};
		thread.start();
	}
	
	
	@Override
	public void doTask(int tag) {
		// The sign tag sends request 100 with isSign set, the bind tag sends request 7 with isSign
		// cleared, and any other tag does nothing.
		switch (tag) {
		case SwipeConfig.do_task_sign:
			isSign=true;
			LogUtils.d("Pay", "发送签到请求");
			ABPreferenceUtils.getStringParam("is_sign", "0");
			sendHttpRequest(100);
			break;
		case SwipeConfig.do_task_bind_device:
			LogUtils.d("Pay", "发送绑定机具请求");
			isSign=false;
			sendHttpRequest(7);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void swiperCard(final HashMap<String, String> data) {
		
		// The md5 value is stored even when no device is connected.
		strMd5 = data.get("md5");
		// Uses the connection flag inherited from PayManger; without a connection, no_device is
		// reported and the reader is not asked.
		if (deviceConnected) {
			Thread thread = new Thread(){
				@SuppressLint("SimpleDateFormat")
				public void run() {
					// Terminal time has two digits each for year, month, day, hour, minute and
					// second, twelve characters in all.
					SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
					String terminalTime = formatter.format(new Date());
					LogUtils.d("Pay", "启动刷卡");
					try {
						// The amount is the "money" entry converted by MoneyTools.changeY2F. The
						// read result arrives in onReceiveCardInfo or onReceiveEMVStartResult, and
						// a reader error arrives in onReceiveError.
						posInstance.checkCard(1, new byte[] { 0x01, 0x02, 0x03 },
								MoneyTools.changeY2F(data.get("money")), terminalTime, (byte) 0,
								true);
					} catch (Exception e) {
						callback(SwipeConfig.device_error, "刷卡异常");
					}
				}
			};
			thread.start();
		} else {
			callback(SwipeConfig.no_device,mContext.getString(R.string.no_device));
		}
	}

	/***
	 * 销毁方法
	 */
	@Override
	public void destroy() {
		// Clearing the static instance makes the next getInstance build a fresh object; the device
		// connection itself is not closed here.
		callBackPos = null;
		posInstance = null;
		instance = null;
		LogUtils.d("Pay", "销毁刷卡对象");
	}

	/**
	 * Receives every reader result and maps it to a SwipeConfig code through callback.
	 */
	class CallBackPos implements ICallBackPosInteface {

		@Override
		public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
			if (blnIsOpenSuc) {
				LogUtils.d("Pay", "打开设备成功");
				callback(SwipeConfig.open_device_ok,
						"打开设备成功");
				LogUtils.d("SwipeConfig.open_device_ok, 打开设备成功");
			} else {
				LogUtils.d("Pay", "打开设备失败");
				callback(SwipeConfig.device_error,
						 "打开设备失败");
			}
		}

		@Override
		public void onReceiveSignUp(boolean blnIsSignUpSuc) {
			// After a successful sign-up with terminal status "true", the sign marker, chip code
			// and Bluetooth name are saved and connect_ok is reported. With any other status, bind
			// request 7 is sent instead, and its response branch finishes the flow.
			if (blnIsSignUpSuc) {
				LogUtils.d("Pay", "签到成功");
				if ("true".equals(UserData.getInstance().getTerminal_Status())) {
					isSign=false;
					// The marker is today's date in yyyy-MM-dd form followed directly by the chip
					// code.
					ABPreferenceUtils.saveParam("is_sign",TimeUtil.getCurrentTime("yyyy-MM-dd") + tempKsn);
					ABPreferenceUtils.saveParam(UserData.getInstance().getPhone()+"_ksn", tempKsn);
					ABPreferenceUtils.saveParam(UserData.getInstance().getPhone()+"_bluename", tempBlueName.replace("-LE", ""));
					callback(SwipeConfig.connect_ok, null);
				}else{
					sendHttpRequest(7);
				}
			} else {
					LogUtils.d("Pay", "签到失败");
					// On failure the connection is closed first, then device_sign_fail is
					// reported.
					if (isDeviceConnected()) {
						stopConnectionDevice();
					}
					callback(SwipeConfig.device_sign_fail, null);
			}
		}

		@Override
		public void onReceiveDeviceInfo(String strChipCode,
				String strTerminalNum) {
			LogUtils.d("Pay", "安全芯片卡号:" + strChipCode + " 终端号:" + strTerminalNum);
			tempKsn = strChipCode;
			// An empty chip code is reported as device_error; otherwise getksn carries the code to
			// the listener.
			if (TextUtils.isEmpty(tempKsn)) {
				callback(SwipeConfig.device_error, "返回设备信息错误");
			} else {
				callback(SwipeConfig.getksn, strChipCode);
			}
		}
		
		@Override
		public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {

			// Adds the encrypted MAC to the map from the latest card read, stops the EMV session,
			// and reports the map as swiper_ok.
			cardInfo.put("transMac", strEncMacData);
			cardInfo.put("newTransMacFlag", "yes");
			posInstance.emvStop();
			callback(SwipeConfig.swiper_ok, cardInfo);
			LogUtils.d("Pay", "刷卡成功");
		}

		@Override
		public void onReceiveCardInfo(String strFormatID, String strChipCode,
				String strTerminalNum, String strEncTracks1,
				String strEncTracks2, String strEncTracks3, String strEncPin,
				String strRandomNum, String strPAN, String strValidDate,
				String strCardHolderName, String strCardType) {
			StringBuffer sb = new StringBuffer();
			sb.append("strFormatID:\n" + strFormatID + "\n")
					.append("安全芯片号：\n" + strChipCode + "\n")
					.append("终端号：\n" + strTerminalNum + "\n")
					.append("刷卡类型:\n" + strCardType);
			LogUtils.d("Pay", "onReceiveCardInfo=" + sb.toString());
			// A new map per read keeps fields from an earlier card from carrying over.
			cardInfo = new HashMap<String, String>();
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			tradeTime = format.format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo", strChipCode);
			cardInfo.put("trackMsgOne", strEncTracks1);
			cardInfo.put("trackMsgTwo", strEncTracks2);
			cardInfo.put("trackMsgThree", strEncTracks3);
			cardInfo.put("Div_random", strRandomNum);
			cardInfo.put("transTime", tradeTime);
			cardInfo.put("expiryDate", strValidDate);
			// Always "No" on this track path; the EMV path sets "Yes".
			cardInfo.put("isICcard", "No");
			// A card type other than 01, 02 or 03 leaves readCardType unset.
			if ("01".equals(strCardType)) {
				cardInfo.put("readCardType", "track");// 01 磁条卡
			} else if ("02".equals(strCardType)) {
				cardInfo.put("readCardType", "ic");// 02 IC卡
			} else if ("03".equals(strCardType)) {
				cardInfo.put("readCardType", "quickPass");// 03 快速通道卡
			}
			cardInfo.put("diviDevice", deviceName);
			// The encrypted PIN is added only for devices that Util.isHavePwdKey accepts.
			if (Util.isHavePwdKey(deviceName)) cardInfo.put("cardPwd", strEncPin);// 带密码键盘的机具
			// Sequence number is the fourteen-digit current time followed by the
			// StringChange.get4Random value.
			String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			String MAC = strChipCode + strEncTracks1 + strEncTracks2
					+ strEncTracks3 + strEncPin + strMd5 + tradeTime + mbsSeqNo;
			LogUtils.d("Pay", "DAY_YU 获取磁道信息 onReceiveCardInfo");
			LogUtils.d("Pay", "seimma 设备随机数：" + strRandomNum);
			cardInfo.put("newTransMacFlag", "yes");
			// The EMV session is stopped before swiper_ok is reported.
			posInstance.emvStop();
			callback(SwipeConfig.swiper_ok, cardInfo);
			LogUtils.d("Pay", "刷卡成功");
		}

		@Override
		public void onReceiveEMVStartResult(String strChipCode,
				String strTerminalNum, String strEncTracks2, String strEncPin,
				String strRandomNum, String strPAN, String strCardSequence,
				String resultBytes, String strCardType) {
			StringBuffer sb = new StringBuffer();
			sb.append("安全芯片号:\n" + strChipCode + "\n")
					.append("终端号：\n" + strTerminalNum + "\n")
					.append("刷卡类型:\n" + strCardType);
			LogUtils.d("Pay", "onReceiveEMVStartResult=" + sb.toString());
			// 获取磁道信息成功，进入联机流程
			cardInfo = new HashMap<String, String>();
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			tradeTime = format.format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo", strChipCode);
			cardInfo.put("trackMsgTwo", strEncTracks2);
			cardInfo.put("Div_random", strRandomNum);
			// 两位的卡片序列号前补0
			String sequenceNumber;
			// A two-character sequence such as "01" becomes "001", and any other length is kept as
			// given; a null sequence would throw here.
			if (strCardSequence.length() == 2) {
				sequenceNumber = "0" + strCardSequence;
			} else {
				sequenceNumber = strCardSequence;
			}
			
			cardInfo.put("seq", sequenceNumber);
			cardInfo.put("icMsg", resultBytes);
			cardInfo.put("isICcard", "Yes");
			if ("01".equals(strCardType)) {
				cardInfo.put("readCardType", "track");// 01 磁条卡
			} else if ("02".equals(strCardType)) {
				cardInfo.put("readCardType", "ic");// 02 IC卡
			} else if ("03".equals(strCardType)) {
				cardInfo.put("readCardType", "quickPass");// 03 快速通道卡
			}
			cardInfo.put("diviDevice", deviceName);
			if (Util.isHavePwdKey(deviceName)) cardInfo.put("cardPwd", strEncPin);// 带密码键盘的机具
			String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			String MAC = strChipCode + strEncTracks2 + strEncPin + strMd5 + tradeTime + mbsSeqNo;
			LogUtils.d("Pay", "DAY_YU 获取磁道信息 onReceiveCardInfo");
			LogUtils.d("Pay", "seimma 设备随机数：" + strRandomNum);
			cardInfo.put("newTransMacFlag", "yes");
			posInstance.emvStop();
			callback(SwipeConfig.swiper_ok, cardInfo);
			LogUtils.d("Pay", "刷卡成功");
		}

		@Override
		public void onReceiveCloseDevice(boolean blnIsCloseSuc) {
		}

		@Override
		public void onReceiveError(String strStatusCode, int intTradeType,
				String strMsgInfo) {
			StringBuffer sb = new StringBuffer();
			sb.append("状态码:" + strStatusCode + "\n");
			sb.append("交易类型:" + intTradeType + "\n");
			sb.append("交易信息：" + strMsgInfo);
			// Only the message goes to the listener; status code and trade type appear only in the
			// log.
			callback(SwipeConfig.device_error, strMsgInfo);
				LogUtils.d("Pay", "刷卡错误:" + sb.toString());
			LogUtils.d("Pay", "刷卡错误:" + strMsgInfo);
		}

		@Override
		public void onReceiveEMVOnlineDataProcessResult(String resultBytes,
				String strScriptResult) {
			StringBuffer sb = new StringBuffer();
			sb.append("预留接口，暂未实现");
		}

		@Override
		public void onReceiveUpdateParam(boolean blnIsUpdateSuc) {
			LogUtils.d("Pay", "更新AID/公钥参数");
			StringBuffer sb = new StringBuffer();
			if (blnIsUpdateSuc) {
				sb.append("更新AID/公钥参数成功");
			} else {
				sb.append("更新AID/公钥参数失败");
			}
		}

		@Override
		public void deviceDisconn() {
		}

		@Override
		public void onOpenCard(boolean blnIsOpenCardSuc) {
		}

		@Override
		public void onCloseCard(boolean blnIsUpdateSuc) {
		}

		@Override
		public void onResetCard(boolean blnIsResetSuc, String resetCardInfo) {
		}

		@Override
		public void onSendAPDU(String resultbu) {
		}

		@Override
		public void onReceiveCardCode(String strCardCode) {
			StringBuffer sb = new StringBuffer();
			sb.append("卡号：" + strCardCode);
			LogUtils.d("Pay", "onReceiveCardCode");
		}

		@Override
		public void onReceivePrintOver(boolean flag) {
			LogUtils.d("Pay", "blnIsPrintOk:" + flag);
		}

		@Override
		public void onReceiveEncPin(String encPin) {
			
		}

	}



	/**
	 * Id 100 builds the sign-up task with the chip code and device name. Id 7 builds the bind task
	 * with the merchant number, the chip code and an hmac, and the response is routed by the same
	 * id.
	 */
	protected void sendHttpRequest(final int taskId) {
		Task task = null;
		switch (taskId) {
		case 100:
			task = ApiUtil.getTask(ApiUtil.SIGN_UP_CODE, 100);
			task.addParam("deviceSn",tempKsn);
			task.addParam("deviceName",deviceName);
			break;
		case 7:
			task = ApiUtil.getTask(ApiUtil.bind_device_url, taskId, true);
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			task.addParam("psam_no", tempKsn);
			// The hmac covers only the parameters added before it, so it has to stay the last
			// parameter added.
			String hmac = task.getHMACM("API", ApiUtil.bind_device_suffix,task.getParams());
			task.addParam("hmac", hmac);
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String rspString, int tag) {
				switch (tag) {
				case 7:
					try {
						// The response must be JSON with a header object holding "succeed"; a
						// parse failure closes the connection and reports bind_device_err.
						JSONObject header = new JSONObject(rspString).getJSONObject("header");
						if ("true".equals(header.getString("succeed"))) {
							ABPreferenceUtils.saveParam(UserData.getInstance().getPhone()+"_ksn", tempKsn);
							ABPreferenceUtils.saveParam(UserData.getInstance().getPhone()+"_bluename", tempBlueName.replace("-LE", ""));
							UserData.getInstance().setTerminal_Status("true");
							UserData.getInstance().setTerminal_no(tempKsn);
							// A stand-alone bind closes the connection after success, and a bind
							// inside the sign-up flow leaves it open.
							if (!isSign&&isDeviceConnected()) {
								stopConnectionDevice();
							}
							UserData.getInstance().setTerminal_Status("true");
							UserData.getInstance().setTerminal_no(tempKsn);
							// The model is updated only for these two device names.
							if ("TY63250".equals(deviceName)) {
								UserData.getInstance().setModel("TY63250");
							}else if ("TY63256".equals(deviceName)) {
								UserData.getInstance().setModel("TY63256");
							}
							UserData.getInstance().saveUserInfo();
							callback(SwipeConfig.bind_device_succ, tempKsn);
							LogUtils.d("Pay", "绑定机具请求成功" + "  tempKsn:" + tempKsn);
						}else{
							LogUtils.d("Pay", "绑定机具请求失败" + " tempKsn:" + tempKsn);
							if (isDeviceConnected()) {
								stopConnectionDevice();
							}
							callback(SwipeConfig.bind_device_err, "");
							UserData.getInstance().setTerminal_Status("false");
							UserData.getInstance().setTerminal_no("");
							// The server's error text is shown to the user as a toast.
							showToast(header.getString("error"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (isDeviceConnected()) {
							stopConnectionDevice();
						}
						callback(SwipeConfig.bind_device_err, "");
					}
					break;
			 case 100:
				 // The sign-up response is parsed with Datagram. A succeed value of "true" passes
				 // keyContent to the reader's sign-up with type 0 and key index 1, and "false"
				 // reports failure; any other value triggers neither branch.
				 Datagram dataParam = new Datagram(rspString);
					if("true".equals(dataParam.getHeader("succeed"))){
						String strWorkKey=dataParam.get("keyContent");
						LogUtils.d("Pay", "签到网络请求成功返回");
						requestPosSignUp(0, 1, tempKsn, strWorkKey, intTimeOut);
					}
					
					if("false".equals(dataParam.getHeader("succeed"))){
						isSign=false;
						LogUtils.d("Pay", "签到网络请求失败返回");
						  callback(SwipeConfig.device_sign_fail, null);
						  if (isDeviceConnected()) {
								stopConnectionDevice();
							}
					}
					break;
				}

			}

			@Override
			public void onException(int tag) {
				// Every network exception shows a toast, then closes the connection and reports
				// the failure code for that request.
				Toast.makeText(mContext, mContext.getString(R.string.network_err),Toast.LENGTH_SHORT).show();
				switch (tag) {
				case 100:
					if (isDeviceConnected()) {
						stopConnectionDevice();
					}
					callback(SwipeConfig.device_sign_fail, null);
					break;
				case 7:
					if (isDeviceConnected()) {
						stopConnectionDevice();
					}
					callback(SwipeConfig.bind_device_err, "");
					break;
				}
			}
		});
	}
	/**
	 * The MAC data is hashed with Md5.encode, the random value and the hash string are both read
	 * as hex into bytes, and the reader's answer arrives in onReceiveMacDataEnc.
	 */
	public void requestMacDataEnc(String bytArrRandom, String bytArrMacData,int intTimeOut) { 
		LogUtils.d("Pay", "md之前数据：" + bytArrMacData); 
		String MD5=Md5.encode(bytArrMacData); 
		LogUtils.d("Pay", "md之后数据："+MD5); 
		byte[] bRandom = HexAscByteUtil.hexStr2ByteArr(bytArrRandom); 
		byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5); 
		posInstance.requestMacDataEnc(bRandom, bMacData, intTimeOut); 
		}
	/**
	 * Forwards to the reader; the result comes back through onReceiveSignUp.
	 */
	public void requestPosSignUp(int intPosType, int intKeyIndex,String strChipCode, String strEncData, int intTimeOut) {
		 LogUtils.d("Pay", "请求签到");
		posInstance.requestPosSignUp(intPosType, intKeyIndex, strChipCode, strEncData, intTimeOut); }
 

}
