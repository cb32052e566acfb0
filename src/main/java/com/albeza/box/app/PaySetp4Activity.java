/*
 * Collects a card PIN of up to six digits on a number pad, encrypts it, and submits a card payment
 * (task 106) built from the card data map and the values in the bundle. On a "true" reply it
 * copies the acquirer's receipt fields into the bundle and uploads the signature image (task 107).
 * On a "false" reply it opens PaySetp6Activity with the error. A successful upload opens
 * PaySetp7Activity, while upload network errors or failure replies show a retry dialog that
 * resends 107.
 */
package com.albeza.box.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.log.LogUtils;
import com.div.android.util.ABFileUtil;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.enc.EncRSA;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.RandomUtils;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.view.NumpadPwd;
import com.xml.parse.Datagram;

import java.util.HashMap;
import java.util.Map;

public class PaySetp4Activity extends DeviceActivity implements View.OnClickListener {
	Button btn_next;
	TextView tv_pwd;
	LinearLayout layout_pwd;
	/**
	 * Sets both the number of digit indicators drawn and the exact PIN length accepted in onClick.
	 */
	int pwdNum = 6;
	NumpadPwd mNumpad;
	Map<String, String> cardInfo;
	/**
	 * orderIdKeyBefore is sent as billNo; orderIdKeyAfter is used only inside the hmac input.
	 */
	long orderIdKeyBefore, orderIdKeyAfter;
	CustomDialog mCustomDialog;
	String encPwd;
	String signPicPath = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paysetp4;
	}

	@Override
	protected void initWidget() {
		titleBar = getViewById(R.id.titleBar);
		tv_pwd = getViewById(R.id.tv_pwd);
		layout_pwd = getViewById(R.id.llayout_pwd);
		mNumpad = getViewById(R.id.numpad);
		btn_next = getViewById(R.id.btn_next);

		// Every entry of this map is later forwarded as a request parameter, and its trackMsg,
		// divNo and transTime values feed the two digests.
		cardInfo = (Map<String, String>) bundle.getSerializable("cardinfo");
		// Long.parseLong throws NumberFormatException if the bundle value is missing or not a
		// whole number, so the previous step must supply it.
		orderIdKeyBefore = Long.parseLong(bundle.getString("orderIdKeyBefore"));
		// Fixed offset, e.g. a key of 1000 gives 20182818.
		orderIdKeyAfter = orderIdKeyBefore + 20181818;
		LogUtils.d("计算之后的orderIdKey=" + orderIdKeyAfter);

		// The number pad writes its digits into tv_pwd, which fires the watcher added in
		// eventOnClick.
		mNumpad.setTextView(tv_pwd);// 关联
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
		// Adds one 100x100 indicator per PIN digit, so child index i matches digit i in
		// afterTextChanged.
		for (int i = 0; i < pwdNum; i++) {
			ImageView ivew = new ImageView(mContext);
			ivew.setLayoutParams(params);
			ivew.setPadding(20, 0, 20, 0);
			ivew.setImageResource(R.drawable.pwd_line);
			layout_pwd.addView(ivew);
		}

		btn_next.setOnClickListener(this);
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		titleBar.setShowRight(View.INVISIBLE); // 不显示右边
		tv_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.d("addTextChangedListener=" + s.length());

				// Fills the first size indicators and blanks the rest, e.g. 3 digits gives
				// children 0 to 2 filled and 3 to 5 blank; the loop stops at pwdNum even if more
				// text is entered.
				int size = s.length();
				for (int i = 0; i < pwdNum; i++) {
					if (i < size)
						((ImageView) layout_pwd.getChildAt(i)).setImageResource(R.drawable.pwd_roll);
					else
						((ImageView) layout_pwd.getChildAt(i)).setImageResource(R.drawable.pwd_line);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String pwd;
		switch (v.getId()) {
		case R.id.btn_next:

			// An empty field is sent as six zeros for a card with no PIN; any other length than
			// six is rejected.
			if (TextUtils.isEmpty(tv_pwd.getText().toString()))
				pwd = "000000";
			else {
				if (tv_pwd.getText().toString().length() != pwdNum) {
					showToast("请输入6位密码或是无密码可以不用输入");
					return;
				} else
					pwd = tv_pwd.getText().toString();
			}
			try {
				// Encrypted once here; the same encPwd goes into both cardPwd and the transMac
				// digest.
				encPwd = EncRSA.EncPass(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Disabled until the 106 callback re-enables it, so the payment cannot be submitted
			// twice while in flight.
			btn_next.setEnabled(false);
			showProgressDialog();
			sendHttpRequest(106);

			break;

		default:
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
			task.addParam("fastGetMoney", "1".equals(UserData.getInstance().getCjkExtractionSwitch()) ? "1" : "0");

			// 银行卡id
			task.addParam("settleId", bundle.getString("bankId"));

			/**
			 * 交易类型 merGather-商家收款
			 */
			task.addParam("tradeId", "merGather");

			task.addParam("amount", bundle.getString("money")); // 交易金额

			task.addParam("cardPwd", encPwd); // 刷卡密码

			// billNo carries the raw key, while the hmac below uses the offset key.
			task.addParam("billNo", orderIdKeyBefore + "");

			// hmac：md5(登录手机号+交易金额+卡轨道信息+orderIdKey)
			String tempTrackMsg = cardInfo.get("trackMsg");
			// Plain concatenation with no separators, e.g. phone + "100.00" + track data +
			// orderIdKeyAfter; a null map value becomes the text "null".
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

			// The digest is built from the encrypted PIN, not the plain digits.
			String md = Md5.encode(MD5);

			LogUtils.d("md之后数据：" + md);
			task.addParam("transMac", md); // 数据摘要(transMac)
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			// A 14-digit timestamp followed by 4 random digits, 18 characters in total.
			task.addParam("mbsSeqNo",
					TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
			task.addParam("loginMobile", UserData.getInstance().getPhone());
			task.addParam("transSource", "SUPER_K");
			for (Map.Entry<String, String> entry : cardInfo.entrySet()) {

				task.addParam(entry.getKey(), entry.getValue());
			}

			break;
		case 107: // 签名照上传
			task = ApiUtil.getTask(ApiUtil.SIGN_UPLOAD_URL, taskId, true);
			// The file name comes from the signPic prefix of PaySetp3Activity plus tempOrderId,
			// but it is uploaded as orderId.png, where orderId was stored from the 106 reply.
			signPicPath = ABFileUtil.SD_CARD_PATH + PaySetp3Activity.signPic + bundle.getString("tempOrderId")
					+ ".png";
			// Stored so the following screens receive the image path in the bundle.
			bundle.putString("signPicPath", signPicPath);
			FileItem fileitem = new FileItem(signPicPath, bundle.getString("orderId") + ".png");
			Map<String, FileItem> fileItems = new HashMap<>();
			fileItems.put("signPic", fileitem);
			task.setAttachments(fileItems);
			break;
		}

		// One callback serves both tasks and branches on the task id it is given.
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onException(int taskid) {
				dismissProgressDialog();
				switch (taskid) {
				case 106:
					btn_next.setEnabled(true);
					showToast(getString(R.string.network_err));
					break;
				case 107:

					mCustomDialog = new CustomDialog(mContext);
					// The dialog cannot be dismissed, so retrying is the only way out of a failed
					// upload.
					mCustomDialog.setCancelable(false);
					mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							sendHttpRequest(107);// 重新上传签名照
						}
					}).show();

					LogUtils.d("签名照上传回应");
					break;
				}

			}

			@Override
			public void onComplete(String str, int taskid) {
				switch (taskid) {
				case 106:
					// Re-enabled on any 106 reply, whatever its outcome.
					btn_next.setEnabled(true);
					Datagram dataParam = new Datagram(str);
					dataParam.getHeader("mbsSeqNo");
					// On success the progress dialog stays open while the 107 upload runs.
					if ("true".equals(dataParam.getHeader("succeed"))) {
						bundle.putString("acqMerchantName", dataParam.get("acqMerchantName"));
						bundle.putString("posMid", dataParam.get("acqMerchantNo"));
						bundle.putString("terminalNo", dataParam.get("acqTerminalNo"));
						bundle.putString("cardNo", dataParam.get("cardNo"));
						bundle.putString("bankName", dataParam.get("bankName"));
						bundle.putString("acquirer", dataParam.get("acqUirer"));
						bundle.putString("transType", dataParam.get("transType")); // 交易类型
						bundle.putString("acqSerialNo", dataParam.get("acqSerialNo")); // 流水号
						bundle.putString("batchno", dataParam.get("acqBatchNo"));
						bundle.putString("referenceno", dataParam.get("acqReferenceNo"));
						bundle.putString("authorizationcode", dataParam.get("acqAuthNo"));
						bundle.putString("transTime", dataParam.get("transTime"));
						bundle.putString("amount", dataParam.get("amount"));
						bundle.putString("orderId", dataParam.get("orderId"));
						bundle.putString("fee", dataParam.get("fee"));
						sendHttpRequest(107);// 上传签名照

					}
					// Two separate checks: a succeed header that is neither "true" nor "false"
					// takes neither branch.
					if ("false".equals(dataParam.getHeader("succeed"))) {
						dismissProgressDialog();
						String errMessage = dataParam.getHeader("errMsg");
						bundle.putString("errMsg", errMessage);
						bundle.putString("success", "no");
						goActivity(PaySetp6Activity.class, bundle);
					}

					break;
				case 107:
					// Dismissed before the result is read, so it closes on both success and
					// failure.
					dismissProgressDialog();
					Datagram signDataParam = new Datagram(str);
					if ("true".equals(signDataParam.getHeader("succeed"))) {
						LogUtils.d("签名照上传成功");
						// The bundle now carries the receipt fields copied from the 106 reply.
						goActivity(PaySetp7Activity.class, bundle);

					}
					if ("false".equals(signDataParam.getHeader("succeed"))) {
						LogUtils.d("签名照上传失败");
						signDataParam.getHeader("errMsg");
						// A failure reply shows the same retry dialog as a network error.
						mCustomDialog = new CustomDialog(mContext);
						mCustomDialog.setCancelable(false);
						mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								sendHttpRequest(107);// 重新上传签名照
							}
						}).show();
					}
					break;
				}
			}

		});
	}

}
