/*
 * Final registration step: both buttons run the same chain of requests that logs the new merchant
 * in, fills the shared UserData singleton, and then opens MainActivity or NoteSetp1Activity
 * depending on which button started it. sendHttpRequest builds a task for a numeric code, and its
 * callback starts the next code when a response succeeds. Code 0 fetches the public key and update
 * info, 110 fetches app info for SQB app types only, 1 logs in, and 102 loads the wallet. A failed
 * response shows a toast and ends the chain, and the local exit broadcast closes the screen.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.enc.EncRSA;
import com.albeza.box.util.AppUpdateUtil;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.xml.parse.Datagram;

import java.util.List;
import java.util.Map;

public class RegSetp3Activity extends ABBaseActivity implements View.OnClickListener {
	Button btn_message, btn_use;
	/**
	 * Set by the button that started the chain and read only after step 102 succeeds: true opens
	 * MainActivity, false opens NoteSetp1Activity.
	 */
	boolean isTag = false;
	/**
	 * phone and password come from the launching bundle. encPwd holds the RSA-encrypted password
	 * made in step 1, which is then stored as the user's password, so step 102 sends the encrypted
	 * form.
	 */
	String phone, password, encPwd = null;
	
	UserData userData;
	/**
	 * Closes this screen when a local "com.cn.albeza.exit" broadcast arrives.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_registersetp3;
	}

	@Override
	protected void initWidget() {
		IntentFilter filter=new IntentFilter();            
		filter.addAction("com.cn.albeza.exit");
		// Registered here and unregistered in onDestroy, so the receiver only acts while this
		// activity exists.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
		
		phone = bundle.getString("phone");
		password = bundle.getString("password");

		btn_message = getViewById(R.id.btn_message);
		btn_use = getViewById(R.id.btn_use);
		
		userData=UserData.getInstance();
	}

	@Override
	protected void eventOnClick() {
		btn_message.setOnClickListener(this);
		btn_use.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_use:
			isTag = true;
			// The public key is cached app-wide. When it is empty it is fetched first, and that
			// callback continues as below: app info (110) for SQB app types, else login (1).
			if(TextUtils.isEmpty(CustomApplcation.publicKey)){//获取公钥
				showProgressDialog();
				sendHttpRequest(0);
			}else{
				if(Util.isSQB(ConfigPorperties.getInstance().getApptype())){
					sendHttpRequest(110);
				}else{
					sendHttpRequest(1);
				}
				
			}
			break;
		case R.id.btn_message:
			// Runs the same request chain as btn_use; only isTag differs, which changes the screen
			// opened at the end.
			isTag = false;
			if(TextUtils.isEmpty(CustomApplcation.publicKey)){//获取公钥
				showProgressDialog();
				sendHttpRequest(0);
			}else{
				if(Util.isSQB(ConfigPorperties.getInstance().getApptype())){
					sendHttpRequest(110);
				}else{
					sendHttpRequest(1);
				}
			}
			break;
		}
	}

	@Override
	protected void sendHttpRequest(final int TASK_CODE) {
		// Each case sets up the task for one code, and the callback's switch on tag handles the
		// same codes.
		Task task = null;
		switch (TASK_CODE) {
		case 0:
			task = ApiUtil.getTask(ApiUtil.siss_url, TASK_CODE);
			task.addParam("tradeId", "merPubData");
			break;
		case 1:
			// Stored user data and face info are reset before each login attempt, so values from
			// an earlier account are not carried over. SQB app types reset them before app info
			// (110) instead, so the login keeps what 110 saved.
			if (!Util.isSQB(ConfigPorperties.getInstance().getApptype())) {
				userData.clear();
				FaceInfo.getInstance().reSetInfo();
			}
			try {
				this.encPwd = EncRSA.EncPass(password);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Sends the phone and the encrypted password; step 1's success handler stores both in
			// userData for step 102.
			task = ApiUtil.getTask(ApiUtil.login_url, TASK_CODE);
			task.addParam("tradeId", "merLoginMbs");
			task.addParam("loginMobile", phone);
			task.addParam("loginPwd", encPwd);
			break;

		case 110:
			userData.clear();
			FaceInfo.getInstance().reSetInfo();
			task = ApiUtil.getTask(ApiUtil.LOGIN_APPINFO_CODE, TASK_CODE);
			task.addParam("loginMobile", phone);
			task.addParam("appNoNew", String.valueOf(ConfigPorperties.getInstance().getApptype()));
			break;
		
		case 102:
			// Reuses the phone and encrypted password that step 1 saved into userData, so this
			// request must only follow a successful login.
			task = ApiUtil.getTask(ApiUtil.WALLET_LOGIN_CODE, TASK_CODE);
			task.addParam("mobileNo", userData.getPhone());
			task.addParam("loginPwd", userData.getPassword());
			break;
		}
		
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String response, int tag) {
				switch (tag) {
				case 0:
					// Besides the public key, this response carries the update fields that
					// isUpDataApp reads right after.
					ParseResult parseResult = ParseUtil.getDatagramResult(response);
					if (parseResult.isSucceed()) {
						AppUpdateUtil.downFlag = parseResult.getDatagram().get("downFlag");
						AppUpdateUtil.downloadUrl = parseResult.getDatagram().get("downloadUrl");
						AppUpdateUtil.verDesc = parseResult.getDatagram().get("verDesc");
						CustomApplcation.publicKey = parseResult.getDatagram().get("loginPubkey");
						// If isUpDataApp starts an update, the chain stops here and no login is
						// attempted; otherwise it continues with 110 or 1, the same choice onClick
						// makes.
						if(!isUpDataApp()){
							sendHttpRequest(Util.isSQB(ConfigPorperties.getInstance().getApptype()) ? 110 : 1);
						}else{
							dismissProgressDialog();
						}
					} else {
						dismissProgressDialog();
						showToast(parseResult.getErrMsg());
					}
					break;
				case 110:
					ParseResult parseResult1 = ParseUtil.getDatagramResult(response);
					if (parseResult1.isSucceed()) {
						userData.setAppType(parseResult1.getDatagram().getStrFas("appNo"));
						userData.setMerchangName(parseResult1.getDatagram().getStrFas("commpanyName"));
						userData.setMerchangPhoneNo(parseResult1.getDatagram().getStrFas("agentLinkTel"));
						userData.setQrCode(parseResult1.getDatagram().getStrFas("qrcode"));
						// Persisted before login starts; step 1 does not clear userData for SQB
						// app types, so these values stay.
						userData.saveUserInfo();
						sendHttpRequest(1);
					} else {
						dismissProgressDialog();
						showToast(parseResult1.getErrMsg());
					}
					break;
				case 1:
					ParseResult result = ParseUtil.getDatagramResult(response);
					if(result.isSucceed()){
						Datagram dataParm = result.getDatagram();
						userData.setPhone(phone);
						userData.setPassword(encPwd);
						userData.setDecPassword(password);
						
						userData.setMerchantNo(dataParm.get("merchantNo"));
						userData.setUserName(dataParm.get("posName"));
						// Only the exact string "true" gives true; any other value, including a
						// missing one, gives false.
						userData.setImprove("true".equals(dataParm.get("improve")));
						userData.setOpenStatus(dataParm.get("openStatus"));
						userData.setFastOwnLimit(dataParm.get("fastOwnLimit"));
						userData.setFastFeeRate(dataParm.get("fastFeeRate"));
						userData.setFastAmount(dataParm.get("fastAmount"));
						userData.setFastPayStatus(dataParm.get("fastPayStatus"));
						userData.setFastpaySwitch(dataParm.get("fastpaySwitch"));
						userData.setFastTimeStatus(dataParm.get("fastTimeStatus"));
						userData.setFastBankDesc(dataParm.get("fastBankDesc"));
						userData.setTransMode(dataParm.get("transMode"));
						
						// Each entry is a key/value pair. Only three keys are copied and others
						// are ignored; if a key repeats, the last value wins.
						List<Map<String, String>> listMap = dataParm.getBodyItemsItem("terminal/entry");
						int lisSize = listMap.size();
						for (int i = 0; i < lisSize; i++) {
							if(listMap.get(i).get("key").equals("terminal_Status")){
								userData.setTerminal_Status(listMap.get(i).get("value"));
							}else if(listMap.get(i).get("key").equals("terminal_no")){
								userData.setTerminal_no(listMap.get(i).get("value"));
							}else if(listMap.get(i).get("key").equals("model")){
								userData.setModel(listMap.get(i).get("value"));
							}
						}
						
						// 闪银通使用费率
						userData.setFeeType(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeType")) ? "0" : dataParm.get("posMerchantFee/feeType"));
						// Each fee field falls back to "0" when missing or empty; for example, a
						// response without feeRate stores "0".
						userData.setFeeRate(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeRate")) ? "0"  : dataParm.get("posMerchantFee/feeRate"));
						userData.setLadderFee(TextUtils.isEmpty(dataParm.get("posMerchantFee/ladderFee")) ? "0" : dataParm.get("posMerchantFee/ladderFee"));
						userData.setFeeCapAmount(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeCapAmount")) ? "0" : dataParm.get("posMerchantFee/feeCapAmount"));
						userData.setFeeMaxAmount(TextUtils.isEmpty(dataParm.get("posMerchantFee/feeMaxAmount")) ? "0" : dataParm.get("posMerchantFee/feeMaxAmount"));
						
						// 申请升级闪银通时的最小金额
						List<Map<String, String>> listMinAmountMap = dataParm.getBodyItemsItem("superMinAmount/entry");
						// Uses the same key/value entry scheme as the terminal list, copying only
						// tips and superMin.
						int listMinAmountSize = listMinAmountMap.size();
						for (int i = 0; i < listMinAmountSize; i++) {
							if(listMinAmountMap.get(i).get("key").equals("tips")){
								userData.setTips(listMinAmountMap.get(i).get("value"));
							}else if(listMinAmountMap.get(i).get("key").equals("superMin")){
								userData.setSuperMin(listMinAmountMap.get(i).get("value"));
							}
						}
						
						// Saved before the wallet request, so the login data persists even if step
						// 102 fails.
						userData.saveUserInfo();
						
						sendHttpRequest(102);
						
					}else{
						dismissProgressDialog();
						showToast(result.getErrMsg());
					}
					break;
					
					case 102:
						// Ends the progress dialog here, since 102 is the last request in the
						// chain whatever the outcome.
						dismissProgressDialog();
						
						// All spaces are stripped before parsing, so values read from da lose any
						// spaces; the paramsMap parsing below reads the raw response instead.
						Datagram da = new Datagram(response.replace(" ", ""));
						String sfFlag = da.getNOBody("success");
						da.getNOBody("msg");
						if (sfFlag.equals("true")) {
							da.getNOBody("isAuth");
							String balance = da.getNOBody("balance");
							String status = da.getNOBody("status");
							userData.setStatus(status);
							
							String bankId = "";
							
							List<Map<String, String>> listCards = da.getItemsItem("list");
							
							// Picks the card marked isDefault "1" (the last such card if several
							// are marked). With none marked it takes the first card, and with no
							// cards bankId stays "". For example, [A:0, B:1] gives B and [A:0,
							// C:0] gives A.
							if(listCards.size() != 0){
								int tempsize = listCards.size();
								for (int i = 0; i < tempsize; i++) {
									if( listCards.get(i).get("isDefault").equals("1")){
										bankId = listCards.get(i).get("id");
									}
								}
								
								if(TextUtils.isEmpty(bankId)){
									bankId = listCards.get(0).get("id");
								}
								
							}else{
								LogUtils.d("无提现银行卡>>>>>>>>>>>>>>>>>>>>>>>");
							}

							/**
							 * 解析简码准入获得的3个值
							 * extractionRate 运营商提现费率     
                    		 * fixedFee         运营商单笔提现手续费
							 * extractionMinFee         单笔提现最小交易金额
							 */
							String s = Util.getNodeText(response, "paramsMap");
							
							// Takes the text between the cjkCloseSwitchNote and
							// cjkExtractionSwitch markers and then its <value> contents, so the
							// note is found only when that entry comes before cjkExtractionSwitch
							// in the response.
							String s2 = Util.getMiddleText(s, "cjkCloseSwitchNote", "cjkExtractionSwitch");
							
							String s3 = Util.getMiddleText(s2, "<value>", "</value>");
							
							Map<String, String> getAllMap = Util.getAllMap(s, "<entry>(.+?)</entry>");
							// With no entries parsed, every withdrawal field falls back to "0" and
							// the note is set to "err".
							if(getAllMap != null){
								/**
								 * 提现费率
								 */
								userData.setExtractionRate(TextUtils.isEmpty(getAllMap.get("extractionRate")) ? "0" : getAllMap.get("extractionRate"));
								/**
								 * 提现单笔手续费
								 */
								userData.setFixedFee(TextUtils.isEmpty(getAllMap.get("fixedFee")) ? "0" : getAllMap.get("fixedFee"));
								
								/**
								 * 提现单笔最小交易金额
								 */
								userData.setExtractionMinFee(TextUtils.isEmpty(getAllMap.get("extractionMinFee")) ? "0" : getAllMap.get("extractionMinFee"));
								/**
								 * 是否开通提现功能
								 */
								userData.setCjkExtractionSwitch(TextUtils.isEmpty(getAllMap.get("cjkExtractionSwitch")) ? "0" : getAllMap.get("cjkExtractionSwitch"));
								
								/**
								 * 如果没有开通 提示图
								 */
								userData.setCjkCloseSwitchNote(s3);
								
							}else{
								userData.setExtractionRate("0");
								userData.setFixedFee("0");
								userData.setExtractionMinFee("0");
								userData.setCjkExtractionSwitch("0");
								
								userData.setCjkCloseSwitchNote("err");
							}
							
							// An empty or missing balance is stored as "0".
							userData.setWalletBalance( TextUtils.isEmpty(balance) ? "0" : balance);
							userData.setBankId(bankId);
							
							// The login flag is set last, just before the final save and
							// navigation, so it is only true after every step has succeeded.
							userData.setLogin(true);
							
							userData.saveUserInfo();
							
							if (isTag) {
								goActivity(MainActivity.class);
							}else{
								goActivity(NoteSetp1Activity.class);
							}
							
						} else {
							// The progress dialog was already dismissed above, so only the toast
							// is shown and the screen stays open.
							showToast("获取钱包数据异常");
						}
						
						break;
				}
			}

			@Override
			public void onException(int tag) {
				// A network failure at any step ends the chain with a generic message.
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}
		});
	}
	
	private boolean isUpDataApp(){
		boolean isUpApp = false;
		// For example, downFlag "1" starts the update and returns true, while "0" or an empty
		// value returns false and lets login proceed.
		if(!TextUtils.isEmpty(AppUpdateUtil.downFlag) && !"0".equals(AppUpdateUtil.downFlag)){
			AppUpdateUtil.doNewVersionUpdate(mContext);
			isUpApp = true;
		}
		return isUpApp;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}
}
