/*
 * Collects the card details for a quick card payment and submits it. On start it sends three
 * requests behind one progress dialog: bank name for the card (9), a new order number (22) and the
 * account holder's name and ID (12). Text watchers keep per-field validity flags and enable the
 * next button only when all of them are set. The code button sends an SMS code request (23) and
 * starts a 60-second countdown. The next button re-reads the fields, builds a signed and
 * RSA-encrypted payload, sends request 24, and opens one of two result screens. The request code
 * links each case in sendHttpRequest to its case in the response callback.
 */
package com.albeza.box.app;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.enc.Base64;
import com.div.android.enc.EncRSA;
import com.div.android.enc.Md5;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.MoneyTools;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.xml.parse.Datagram;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickPaySetpActivity extends ABBaseActivity implements View.OnClickListener{
	
	private Context mContext;
	private Datagram datagram;
	private TextView tv_pay;
	private TextView tv_order_id;
	private TextView tv_card_no;
	private TextView tv_bank_name;
	private ClearEditText tv_card_name;
	private ClearEditText tv_card_id;
	private ClearEditText et_cvv2;
	private ClearEditText et_yxq;
	private ClearEditText et_phone;
	private ClearEditText et_msg;
	
	private Button btn_time;
	private Button btn_next;
	
	/**
	 * Set only in the responses to requests 9, 12 and 22. Those responses do not call
	 * checkBtnNext, so the button state is refreshed only on the next edit to a watched field.
	 */
	private boolean isBankNameOk = false;
	private boolean isAccountOk = false;
	private boolean isOrderId = false;
	
	/**
	 * Set by the text watchers from the current field contents and read together in checkBtnNext.
	 */
	private boolean isCvv2 = false;
	private boolean isYxq = false;
	private boolean isPhone = false;
	private boolean isMsg = false;
	
	private CountDownTimer mCountDownTimer;
	private String txnAmt;
	private String mOrderId;
	private String ocrFileNames;
	private String productName;
	//让接口同时回来才给用户提请，否则给与等待效果
	int setp = 0;
	private String mCardNo;
	/**
	 * Filled by checkWidget at the moment the next button is clicked, so request 24 sends the
	 * values from that click rather than from live fields.
	 */
	private String mCvv2;
	private String mValidDate;
	private String mPhone;
	private String msgCode;
	private String mBankName;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_quick_pay;
	}

	@Override
	protected void initWidget() {
		mContext = this;
		
		tv_pay = getViewById(R.id.tv_pay);
		tv_order_id = getViewById(R.id.tv_order_id);
		tv_card_no = getViewById(R.id.tv_card_no);		
		tv_bank_name = getViewById(R.id.tv_bank_name);
		tv_card_name = getViewById(R.id.tv_card_name);
		tv_card_id = getViewById(R.id.tv_card_id);
		et_cvv2 = getViewById(R.id.et_cvv2);
		et_yxq = getViewById(R.id.et_yxq);
		et_phone = getViewById(R.id.et_phone);
		et_msg = getViewById(R.id.et_msg);
		
		btn_time = getViewById(R.id.btn_time);
		btn_next = getViewById(R.id.btn_next);
	}

	@Override
	protected void eventOnClick() {
		// Amount, OCR file names and product name arrive in the launch bundle and are passed on
		// unchanged to requests 22 and 24.
		txnAmt = bundle.getString("text");
		ocrFileNames = bundle.getString("ocrFileNames");
		productName = bundle.getString("productName");
		
		// The card number comes under the "tag" key. It is shown on screen and sent with requests
		// 9, 22 and 24.
		mCardNo = bundle.getString("tag");
		LogUtils.d("ocrFileNames-------> ：" + ocrFileNames);
		tv_pay.setText(String.format(getString(R.string.pay_price), txnAmt));
		tv_card_no.setText(mCardNo);
		
		btn_time.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		// A valid CVV2 is exactly 3 characters. When the field becomes empty the update is
		// skipped, so the flag keeps its last value.
		et_cvv2.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {						
					if (s.toString().length() == 3) {
						isCvv2 = true;
					} else {
						isCvv2 = false;
					}
					checkBtnNext();
				}				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// A valid expiry is exactly 4 characters, which request 24 later reads as MMYY.
		et_yxq.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {						
					if (s.toString().length() == 4) {
						isYxq = true;
					} else {
						isYxq = false;
					}
					checkBtnNext();
				}					
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_phone.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Validity of the phone number is decided by CardTools.mobile on the full text.
				if (!TextUtils.isEmpty(s)) {			
					if (CardTools.getInstance().mobile(s.toString())) {
						isPhone = true;
					} else {
						isPhone = false;
					}
					checkBtnNext();
				}				
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_msg.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the other watchers, this one also runs on empty text; any code of 4 or
				// more characters counts as valid.
				if (s!=null && s.length() >= 4) {
					isMsg = true;
				} else {
					isMsg = false;
				}
				checkBtnNext();				
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// All three requests share one dialog, which stays up until setp reaches 3 or a request
		// fails.
		showProgressDialog();
		sendHttpRequest(9);//获取银行卡
		sendHttpRequest(22);//获取订单
		sendHttpRequest(12);//获取账户信息
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// The click re-validates the fields, because the button can stay enabled after fields
			// change.
			if (checkWidget()) {
				showProgressDialog();
				sendHttpRequest(24);
			}
			break;
		case R.id.btn_time://验证码
			// The number is captured here so that request 24 can reuse it. Request 23 itself reads
			// the field again and trims it.
			mPhone = et_phone.getText().toString();
			if (!CardTools.mobile(mPhone)) {
				showToast("请输入正确手机号");
				return;
			}
			sendHttpRequest(23);
			btn_time.setEnabled(false);
			// Disables the button for 60 seconds, updating the label once per second; onDestroy
			// cancels the timer.
			mCountDownTimer = new CountDownTimer( 60000L, 1000L ) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division gives whole seconds, e.g. 59400 ms shows 59.
					btn_time.setText(String.format(getString(R.string.msg_time), millisUntilFinished / 1000));
				}
				@Override
				public void onFinish() {
					btn_time.setText(getString(R.string.msg_restart));
					btn_time.setEnabled(true);
				}
			};
			mCountDownTimer.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void sendHttpRequest(int rqcode) {
		Task task = null;
		switch (rqcode) {
		case 23:// 验证码			
			task = ApiUtil.getTask(ApiUtil.quick_message_url, rqcode);
			task.addParam("order_id", mOrderId);
			task.addParam("mobile", et_phone.getText().toString().trim() );
			task.addParam("amount", txnAmt);
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			break;		
		case 9:
			task = ApiUtil.getTask(ApiUtil.get_bankcardInfo_url, rqcode);
			task.addParam("cardNo", mCardNo);
			break;
		case 22:
			task = ApiUtil.getTask(ApiUtil.quick_quick_order_url, rqcode, true);			
			task.addParam("curr_card_no", mCardNo );
			task.addParam("ocrFileNames",  ocrFileNames);
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			break;
		case 12:
			task = ApiUtil.getTask(ApiUtil.get_accinfo_url, rqcode);			
			task.addParam("mobile",UserData.getInstance().getPhone());
			task.addParam("merchant_no",UserData.getInstance().getMerchantNo());		
			// The HMAC is computed over the parameters already added, so it must come after mobile
			// and merchant_no and is not part of its own input.
			String macaddress = task.getHMACM("API", "ACCOUNTCLIENT", task.getParams());
			task.addParam("hmac", macaddress);
			break;
		case 24:
			task = ApiUtil.getTask(ApiUtil.quick_yeepay_url, rqcode);
			// A HashMap's iteration order is unsorted, so the field order in the signed string
			// follows the map. Signing and encryption both use that same string, so the order
			// stays consistent.
			HashMap<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("fastGetMoney","");
			paramMap.put("settleId"	, "");
			paramMap.put("merchantNo"	, UserData.getInstance().getMerchantNo() );
			paramMap.put("mobileNo", mPhone );
			paramMap.put("amount", txnAmt );
			paramMap.put("cardNo",mCardNo);
			paramMap.put("cvv2",mCvv2);
			//转换4位月年为年月
			String mMonth = mValidDate.substring( 0, 2);
			String mYear = mValidDate.substring( 2);
			String tempValidDate = mYear + mMonth;			
			paramMap.put("validDate", tempValidDate );
			paramMap.put("idCred",tv_card_id.getText().toString().trim());
			paramMap.put("name",tv_card_name.getText().toString().trim());
			paramMap.put("isNewCredit", "Yes" );//是否绑定银行卡
			paramMap.put("orderNo",mOrderId);
			paramMap.put("verifyCode", msgCode);
			paramMap.put("bizName", "PURCHASE");
			paramMap.put("picName", "手持身份手持银行卡相片名");
			paramMap.put("productName",productName);
			paramMap.put("productMark", "我是商户备注信息");
			paramMap.put("airId", "我是机票信息");
			
			// Builds "k1=v1&k2=v2&", with a trailing '&' that setReqParam relies on.
			String temp = "";
			for ( Map.Entry<String, String> entry : paramMap.entrySet()) {
				temp = temp +entry.getKey() + "=" + entry.getValue() + "&";
			}
			
			LogUtils.d(ApiUtil.quick_yeepay_url);
			//请求数据加密
			task = setReqParam(task, temp, paramMap );
			if (task == null) {
				dismissProgressDialog();
				showToast(getResources().getString(R.string.toast_acc_error));
				return;
			}
			break;
		default:
			break;
		}
		// Each response is routed by the same code that built its request.
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String json, int rqCode) {
				switch (rqCode) {
				case 9://获取银行
					setp++;
					datagram = new Datagram(json);
					String successBank = datagram.getStrFas("success");
					String  messageBank = datagram.getStrFas("msg");					
					// On success, the "msg" field carries the bank name rather than an error text.
					if( "true".equals( successBank ) ){
						isBankNameOk = true;
						mBankName = messageBank;
						tv_bank_name.setText(mBankName);						
					}else{
						isBankNameOk = false;
						showToast("银行卡号有误，请重新拍照或手动输入.");	
					}
					if (setp == 3) {
						dismissProgressDialog();
					}
					break;
				case 12://获取账户信息
					ParseResult parseResult = ParseUtil.getParseResult(json);
					setp++;
					if (parseResult.isSucceed()) {
						isAccountOk = true;
						Account mAccount = ParseUtil.getAccount(parseResult.getBody());
						tv_card_name.setText( mAccount.getAccount_name());
						tv_card_id.setText( mAccount.getId_card_no());
					}else{
						isAccountOk = false;
						showToast(parseResult.getError());					
					}
					if (setp == 3) {
						dismissProgressDialog();
					}
					break;
				//获取订单号
				case 22:
					// On success, "msg" holds the order number. It is stored for requests 23 and
					// 24 and for both result screens.
					datagram = new Datagram(json);					
					String successOrd = datagram.getStrFas("success");
					String tempOrder = datagram.getStrFas("msg");
					if( "true".equals( successOrd ) ){
						isOrderId = true;
						tv_order_id.setText(tempOrder);
						mOrderId = tempOrder;
					}else{
						isOrderId = false;
						showToast("订单号获取失败，请重新获取!");					
					}
					setp++;
					if (setp == 3) {
						dismissProgressDialog();
					}
					break;
				//发送短信验证码
				case 23://接收结果 
					   Datagram out = new Datagram(json);
					   String success = out.getNOBody("success");
					   if("true".equals(success)){
						  showToast("验证码已发送请注意查收");
					   }else{
						  showToast("请重新发送");
					   }
				    break;
				//快速支付结果
				case 24:
					LogUtils.d("支付结果str-------> ："+json);
					datagram = new Datagram(json);
					String successYee = datagram.getStrFas("success");
					String messageYee = datagram.getStrFas("msg");
					// Success opens QuickPayResultActivity with the amount and order. Failure
					// opens QuickPayResultActivity1, which also receives the server message.
					if ( "true".equals(successYee) ) {
						String amount = datagram.getStrFas("amount");
						String fee = datagram.getStrFas("fee");
						double dbamount = MoneyTools.string2Double(amount);
						double dbFee = MoneyTools.string2Double(fee);
						MoneyTools.sub(dbamount, dbFee);
						Bundle mBundle = new Bundle();
						mBundle.putString("money", String.format(getString(R.string.pay_price), txnAmt));
						mBundle.putString("mOrderId",mOrderId);
						goActivity(QuickPayResultActivity.class,mBundle);
					} else {
						Bundle mBundle = new Bundle();
						mBundle.putString("msg", messageYee);
						mBundle.putString("money", String.format(getString(R.string.pay_price), txnAmt));
						mBundle.putString("mOrderId",mOrderId);
						goActivity(QuickPayResultActivity1.class,mBundle);
					}
					dismissProgressDialog();
					break;	
				default:
					break;
				}
			}
			@Override
			public void onException(int rqCode) {
				// Any failed request closes the shared dialog, even if other startup requests are
				// still pending.
				dismissProgressDialog();
				showToast(getResources().getString(R.string.toast_acc_error));
			}
		});
	}
	
	
	// 判断按钮是否可以点击
	private boolean checkBtnNext() {
		// Requires all seven flags, covering three server results and four input fields. The
		// button's background is switched along with its enabled state.
		if ( isBankNameOk && isAccountOk && isOrderId && isCvv2 && isYxq && isPhone && isMsg) {
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_next.setEnabled(true);
		} else {
			btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
			btn_next.setEnabled(false);
		}
		return true;
	}
	
	/**
	 * Copies the field texts into the snapshot fields, then checks them. Only the first failing
	 * check shows a toast.
	 */
	private boolean checkWidget() {
		boolean isValid = false;
		mCvv2 = et_cvv2.getText().toString();
		mValidDate = et_yxq.getText().toString();
		mPhone =  et_phone.getText().toString();
		msgCode =  et_msg.getText().toString();
		if (TextUtils.isEmpty(mCvv2) || mCvv2.length() != 3) {
			showToast("请输入卡背面3位cvv2数字");
		} else if (TextUtils.isEmpty(mValidDate) || mValidDate.length() != 4) {
			showToast("请输入有4位有效期");
		} else if (TextUtils.isEmpty(msgCode) && msgCode.length() > 5) {
			showToast("请输入验证码");
		} else {
			isValid = true;
		}
		return isValid;
	}
	//加密数据
	private static Task setReqParam(Task task,String temp, Map<String, String> reqaram) {
		// Signs the string without its trailing '&', then appends the signature after that '&'.
		// For example, "a=1&b=2&" is signed as "a=1&b=2" and becomes "a=1&b=2&sign=<md5>".
		String temps = temp.substring(0, temp.length()-1);
		String md5 = Md5.encode( temps );
		String allData = temp + "sign=" +md5;
		//分段：1024位RSA公钥(PKCS#1)每段最多加密117字节，服务端逐段按UTF-8还原文字，
		//所以按整字符分段，每段的UTF-8字节数不超过117
		List<String> pieces = new ArrayList<String>();
		// Walks the string by code point, so a surrogate pair is never split across pieces.
		int from = 0, bytes = 0;
		for (int i = 0; i < allData.length(); ) {
			int len = Character.charCount(allData.codePointAt(i));
			int size = allData.substring(i, i + len).getBytes(Charset.forName("UTF-8")).length;
			// Closes the current piece before the character that would overflow it. With 116 bytes
			// used, a 3-byte Chinese character starts a new piece; 250 ASCII bytes split into 117,
			// 117 and 16.
			if (bytes + size > 117) {
				pieces.add(allData.substring(from, i));
				from = i;
				bytes = 0;
			}
			bytes += size;
			i += len;
		}
		// Always adds the final piece, so an input shorter than 117 bytes produces a single piece.
		pieces.add(allData.substring(from));
		int forSize = pieces.size();
		LogUtils.d("forSize=" + forSize );
		String[] allDatas = pieces.toArray(new String[forSize]);
		String[] md5base64Datas = new String[forSize];
		String md5base64Data = null;
		String pubKey = CustomApplcation.publicKey;
		String encResult = "";
		for (int i = 0; i < allDatas.length; i++) {
			//加密
			try {
				// Each piece is encrypted with the application's public key and Base64-encoded.
				// One failure discards the whole payload.
				md5base64Data = Base64.encode(EncRSA.EncPass(allDatas[i], pubKey));
				md5base64Datas[i] = md5base64Data;
			} catch (Exception e) {
				e.printStackTrace();
				// 加密失败不发送
				return null;
			}
			
			//拼接
			if (i == 0) {
				// Pieces are joined in order with "&data=" between them, so the server receives
				// them as a sequence of data values.
				encResult = md5base64Datas[0];
			} else {
				encResult = encResult + "&data=" + md5base64Datas[i];				
			}			
		}	
		task.addParam("data", encResult);
		LogUtils.d("encResult   =   " + encResult);
		LogUtils.d("task   =   " + task);
		return task;
	}
	
	/**
	 * Created lazily and reused, so repeated show calls display the same dialog.
	 */
	protected CustomDialog progressDialog;
	@Override
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogUtil.getHorizontalProgressDialog(mContext);
		}
		progressDialog.show();
	}

	@Override
	public void showProgressDialog(String message) {
		// The message takes effect only when the dialog is first created; later calls reuse the
		// existing dialog and its text.
		if (progressDialog == null) {
			progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, message);
		}
		progressDialog.show();
	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that it no longer touches the button after the screen is
		// destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}
}
