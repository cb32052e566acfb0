/*
 * Asks for a cardholder mobile number and then runs three requests in a chain: the card payment
 * (106) using the PIN already in the bundle, the mobile number against the returned order (108),
 * then the signature image (107). Each step starts only after the previous reply has a succeed
 * header of "true". A "false" payment reply goes to PaySetp6Activity marked "no". Network errors
 * or "false" replies on 108 and 107 show a retry dialog that resends the same task, and a
 * successful upload also ends at PaySetp6Activity.
 */
package com.albeza.box.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.log.LogUtils;
import com.div.android.util.ABFileUtil;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.enc.EncRSA;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.RandomUtils;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.xml.parse.Datagram;

import java.util.HashMap;
import java.util.Map;

public class PaySetp5Activity extends DeviceActivity implements View.OnClickListener {
	ClearEditText et_phone;
	Button btn_next;
	Map<String, String> cardInfo;
	long orderIdKeyBefore, orderIdKeyAfter;
	CustomDialog mCustomDialog;
	/**
	 * Holds the PIN after encryption in initWidget; it is reused for cardPwd and the transMac
	 * digest.
	 */
	String encPwd;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paysetp5;
	}

	@Override
	protected void initWidget() {
		titleBar = getViewById(R.id.titleBar);
		btn_next = getViewById(R.id.btn_next);

		cardInfo = (Map<String, String>) bundle.getSerializable("cardinfo");

		orderIdKeyBefore = Long.parseLong(bundle.getString("orderIdKeyBefore"));
		// Same fixed offset as the previous step; only the hmac uses the offset value.
		orderIdKeyAfter = orderIdKeyBefore + 20181818;
		LogUtils.d("计算之后的orderIdKey=" + orderIdKeyAfter);
		try {
			// Encrypts the PIN passed in under "pwd" once, before any request is built.
			encPwd = EncRSA.EncPass(bundle.getString("pwd"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_next.setOnClickListener(this);
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		// Looked up here rather than in initWidget; the button state is driven by this field's
		// watcher.
		et_phone = getViewById(R.id.et_phone);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The button is enabled only while CardTools.mobile accepts the current text, and
				// its background changes to match.
				if (s != null && CardTools.mobile(s.toString())) {
					btn_next.setEnabled(true);
					btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);

				} else {

					btn_next.setEnabled(false);
					btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:

			showProgressDialog();
			sendHttpRequest(106);

			break;
		}

	}

	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		switch (taskId) {
		case 106: // 提交支付订单及支付信息
			task = ApiUtil.getTask(ApiUtil.SWIP_CARD_URL, taskId);

			/**
			 * 是否开通秒到 1-是, 0-否
			 */
			task.addParam("fastGetMoney", "1");

			// 银行卡id
			task.addParam("settleId", bundle.getString("bankId"));

			/**
			 * 交易类型 merGather-商家收款
			 */
			task.addParam("tradeId", "merGather");

			task.addParam("amount", bundle.getString("money")); // 交易金额

			task.addParam("cardPwd", encPwd); // 刷卡密码

			task.addParam("billNo", orderIdKeyBefore + "");

			// hmac：md5(登录手机号+交易金额+卡轨道信息+orderIdKey)
			String tempTrackMsg = cardInfo.get("trackMsg");
			// Plain concatenation of phone, amount, track data and offset key with no separators,
			// then MD5.
			String tempHmac = UserData.getInstance().getPhone() + bundle.getString("money") + tempTrackMsg
					+ orderIdKeyAfter;

			String hmac = Md5.encode(tempHmac);
			LogUtils.d("hmac md5后=" + hmac);
			task.addParam("hmac", hmac);

			/**
			 * POS信息摘要 MD5(divNo + trackMsg + cardPwd + amount + transTime)
			 */
			String MD5 = cardInfo.get("divNo") + cardInfo.get("trackMsg") + encPwd + bundle.getString("money")
					+ cardInfo.get("transTime");

			// The digest input uses the encrypted PIN, in the same order as the comment above.
			String md = Md5.encode(MD5);

			LogUtils.d("md之后数据：" + md);
			task.addParam("transMac", md); // 数据摘要(transMac)
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			// Timestamp to the second plus 4 random digits, 18 characters in total.
			task.addParam("mbsSeqNo",
					TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
			task.addParam("transSource", "SUPER_K");
			// Every card map entry is forwarded after the fixed parameters.
			for (Map.Entry<String, String> entry : cardInfo.entrySet()) {
				task.addParam(entry.getKey(), entry.getValue());
			}

			break;
		case 107: // 签名照上传
			task = ApiUtil.getTask(ApiUtil.SIGN_UPLOAD_URL, taskId, true);
			// The image path is built the same way as in step 4 but kept local, and it is not
			// written to the bundle.
			String signPicPath = ABFileUtil.SD_CARD_PATH + PaySetp3Activity.signPic + bundle.getString("tempOrderId")
					+ ".png";
			FileItem fileitem = new FileItem(signPicPath, bundle.getString("orderId") + ".png");
			Map<String, FileItem> fileItems = new HashMap<>();
			fileItems.put("signPic", fileitem);
			task.setAttachments(fileItems);
			break;
		case 108: // 手机号上传
			task = ApiUtil.getTask(ApiUtil.FAVCARDHOLDER_CODE, taskId);
			// Sends the trimmed phone text and the orderId stored from the 106 reply, so this task
			// only makes sense after a successful 106.
			task.addParam("mobile", et_phone.getText().toString().trim());
			task.addParam("id", bundle.getString("orderId"));
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			break;
		}

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onException(int taskid) {
				dismissProgressDialog();
				// The progress dialog is closed first for every task, then the reaction depends on
				// which request failed.
				switch (taskid) {
				case 106:
					showToast(getString(R.string.network_err));
					break;
				case 108:

					mCustomDialog = new CustomDialog(mContext);
					mCustomDialog.setMessage("网络异常01").setPositiveButton("重试", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							sendHttpRequest(108);// 手机号上传
						}
					}).show();
					mCustomDialog.setCancelable(false);

					break;
				case 107:
					mCustomDialog = new CustomDialog(mContext);
					mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							sendHttpRequest(107);// 重新上传签名照
						}
					}).show();
					mCustomDialog.setCancelable(false);

					LogUtils.d("签名照上传回应");
					break;
				}

			}

			@Override
			public void onComplete(String str, int taskid) {
				switch (taskid) {
				case 106:
					Datagram dataParam = new Datagram(str);
					dataParam.getHeader("mbsSeqNo");
					if ("true".equals(dataParam.getHeader("succeed"))) {
						// orderId must be stored here because both the 108 and the 107 requests
						// read it from the bundle.
						bundle.putString("orderId", dataParam.get("orderId"));
						bundle.putString("amount", dataParam.get("amount"));
						// Marked "yes" before the later steps, so the result screen sees success
						// even though 108 and 107 still run.
						bundle.putString("success", "yes");
						sendHttpRequest(108);// 手机号上传

					}
					if ("false".equals(dataParam.getHeader("succeed"))) {
						dismissProgressDialog();
						String errMessage = dataParam.getHeader("errMsg");
						bundle.putString("errMsg", errMessage);
						bundle.putString("success", "no");
						goActivity(PaySetp6Activity.class, bundle);
					}

					break;
				case 108:
					Datagram favDataParam = new Datagram(str);
					if ("true".equals(favDataParam.getHeader("succeed"))) {
						LogUtils.d("手机号上传成功");

						// On success the progress dialog stays open and the chain continues to the
						// signature upload.
						sendHttpRequest(107);// 上传签名照
					}
					if ("false".equals(favDataParam.getHeader("succeed"))) {
						LogUtils.d("手机号上传失败");
						// Closed here because the chain stops until the user taps retry.
						dismissProgressDialog();
						favDataParam.getHeader("errMsg");
						mCustomDialog = new CustomDialog(mContext);
						mCustomDialog.setMessage("网络异常01").setPositiveButton("重试", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								sendHttpRequest(108);// 手机号上传
							}
						}).show();
						mCustomDialog.setCancelable(false);
					}
					break;
				case 107:
					// Dismissed before reading the reply, so it closes whether the upload
					// succeeded or not.
					dismissProgressDialog();
					Datagram signDataParam = new Datagram(str);
					if ("true".equals(signDataParam.getHeader("succeed"))) {
						LogUtils.d("签名照上传成功");
						// Successful upload ends on the result screen with the order id, amount
						// and success flag in the bundle.
						goActivity(PaySetp6Activity.class, bundle);

					}
					if ("false".equals(signDataParam.getHeader("succeed"))) {
						LogUtils.d("签名照上传失败");
						signDataParam.getHeader("errMsg");
						mCustomDialog = new CustomDialog(mContext);
						mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								sendHttpRequest(107);// 重新上传签名照
							}
						}).show();
						mCustomDialog.setCancelable(false);
					}
					break;
				}
			}

		});
	}

}
