/*
 * Collects the second registration step: ID number, account holder name, bank card number, card
 * province and city, and settlement branch, all kept in the shared NoteBean singleton. initWidget
 * refills the fields from NoteBean and re-runs the lookups that typing would trigger: the age
 * check (task 40), the card's bank (task 9) and the branch list (task 6). Picker screens report
 * back through onActivityResult by result code, and that sets the flags the next button checks.
 * The next button sends either a real-name check (10) or, when the FaceInfo switch is "1", a face
 * check (20); either one opens NoteSetp3Activity on success. onStop writes the field texts back
 * into NoteBean and saves it.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.adapter.BankAdapter;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.BankInfo;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.NoteBean;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.bean.ProvinceModel;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.xml.parse.Datagram;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSetp2Activity extends ABBaseActivity implements View.OnClickListener {
	Button btn_next;
	ClearEditText et_sfzh,et_khm,et_kh;
	TextView tv_ProvinceModel,tv_Citys,tv_zh,tv_khh;
	ImageView iv_zh;
	BankAdapter listAdapter;
	PopupWindow allfx;
	
	List<ProvinceModel> lists;
	List<BankInfo> mList;
	NoteBean noteBean;
	int province_id=-1,width;
	/**
	 * Validity flags: checkWidget reads all six in a fixed order, and checkBtnNext reads all of
	 * them except isChoiceProvince.
	 */
	boolean isCardNO = false,isPersonNo=false,isPersonNameNo=false,isChoiceProvince=false,isChoiceCity=false,isZHinfo=false;
	
    String regResult=null;
    /**
     * Null or empty when the last task 9 answer raised no objection to the card; otherwise it
     * holds the message shown instead of starting the face check.
     */
    String bankResult=null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_notesetp2;
	}

	@Override
	protected void initWidget() {
		IntentFilter payfilter = new IntentFilter();  
		payfilter.addAction("com.cn.albeza.exit");
		// Paired with the unregister in onDestroy. The "com.cn.albeza.exit" broadcast closes this
		// step.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, payfilter);
		noteBean = NoteBean.getInstance();
		btn_next = getViewById(R.id.btn_next);
		et_sfzh = getViewById(R.id.et_sfzh);
		et_khm = getViewById(R.id.et_khm);
		et_kh = getViewById(R.id.et_kh);
		tv_zh = getViewById(R.id.tv_zh);
		iv_zh = getViewById(R.id.iv_zh);
		tv_khh = getViewById(R.id.tv_khh);
		tv_ProvinceModel = getViewById(R.id.tv_ProvinceModel);
		tv_Citys = getViewById(R.id.tv_Citys);
		
		// Province list with nested city lists; the pickers receive it and return an index into
		// it.
		lists = ParseUtil.getProvinceModel(mContext);
		mList = new ArrayList<>();
		// Each restored value sets its flag as if it had been typed in. The ID and card number
		// also re-send their lookups, so regResult and bankResult describe the restored values.
		if (!TextUtils.isEmpty(noteBean.getSfzh())) {
			et_sfzh.setText(noteBean.getSfzh());
			isPersonNo = true;
			
			sendHttpRequest(40);
		}
		if (!TextUtils.isEmpty(noteBean.getKhm()) ) {
			et_khm.setText(noteBean.getKhm());
			isPersonNameNo =true;
		}
		if (!TextUtils.isEmpty(noteBean.getKh()) ) {
			et_kh.setText(noteBean.getKh());
			isCardNO =true;
			bankResult=null;
			sendHttpRequest(9);
		}
		if (!TextUtils.isEmpty(noteBean.getAccount_province()) ) {
			tv_ProvinceModel.setText(noteBean.getAccount_province());
			isChoiceProvince = true;
		}
		// province_id indexes lists when the city picker opens. -1 keeps the picker closed until a
		// province is chosen.
		province_id = noteBean.getAccount_province_id()==0?-1:noteBean.getAccount_province_id();//若保存的省份ID为0，则值为-1
		if (!TextUtils.isEmpty(noteBean.getAccount_city()) ) {
			tv_Citys.setText(noteBean.getAccount_city());
			isChoiceCity=true;
			// Fetches branches for the restored city, using the current card number and NoteBean's
			// city name.
			sendHttpRequest(6);
		}
		if (!TextUtils.isEmpty(noteBean.getKhh())) {
			tv_khh.setText(noteBean.getKhh());
		}
		checkBtnNext();
	}

	@Override
	protected void eventOnClick() {
		btn_next.setOnClickListener(this);
		tv_ProvinceModel.setOnClickListener(this);
		tv_Citys.setOnClickListener(this);
		tv_zh.setOnClickListener(this);
		iv_zh.setOnClickListener(this);
		et_sfzh.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					// isPersonNo is set when checkCard returns false. Clearing the field leaves
					// isPersonNo at its last value. A new valid number drops the age verdict of the
					// last one and asks for its own.
					if (!CardTools.getInstance().checkCard(s.toString())) {
						isPersonNo = true;
						regResult = null;
						sendHttpRequest(40);
					}else {
						isPersonNo = false;
					}
					checkBtnNext();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// On focus loss the age check is sent again without clearing regResult, so the earlier
		// answer stays in place until the new one arrives.
		et_sfzh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点时校验身份证号
				if (!hasFocus) {
					String s = et_sfzh.getText().toString();
					if (!TextUtils.isEmpty(s)){
						sendHttpRequest(40);
					}
				}
			}

		});
		et_khm.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					isPersonNameNo = true;
				}else {
					isPersonNameNo = false;
				}
				checkBtnNext();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Any edit to the card number clears the province, city, branch list and their flags,
		// because branches depend on the card. The bank lookup is not sent here; it runs when the
		// province picker is opened.
		et_kh.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_ProvinceModel.setText("");
				tv_Citys.setText("");
				mList.clear();
				isChoiceProvince= false;
				isChoiceCity=false;
				if (!TextUtils.isEmpty(s)) {
					boolean Luhn_checkNum = CardTools.isBankCardNo(s.toString());
					if ( Luhn_checkNum) {
						 isCardNO = true;
					}else {
						isCardNO = false;
					}
					checkBtnNext();
				}else {
					tv_khh.setText("");
					noteBean.setKhh("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (checkWidget()) {
				// With the switch off, the real-name check (10) goes out directly and no age or
				// card verdict is needed.
				if("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){//是否认证开关，1：是，0：否
					// When the auth switch is on, both checks must already have answered.
					// regResult must be "true" and bankResult empty before the face request (20)
					// is sent. A null regResult means task 40 has not answered for this number, so a
					// network error is shown instead.
					if("true".equals(regResult)){
						if(TextUtils.isEmpty(bankResult)){
							showProgressDialog();		             
			                sendHttpRequest(20);	
						}else{
							CustomDialog dialog = DialogUtil.getSingleCustomDialog(mContext, "提示", bankResult, "确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
							dialog.show();	
						}
					}else{
						if(TextUtils.isEmpty(regResult)){
							showToast(getString(R.string.network_err));
		            	} else {
		            		CustomDialog dialog = DialogUtil.getSingleCustomDialog(mContext, "提示", regResult, "确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
							dialog.show();	
		            	}
					}
				}else{					
	                showProgressDialog();		             
	                sendHttpRequest(10);	
				}
                
		    }
			break;
		case R.id.tv_ProvinceModel:
			// Opening the province picker also refreshes the bank lookup (9) for the current card,
			// so bankResult matches the card that will be submitted. The picker gets tag 0 and the
			// full province list and answers with RESULTCODE_100.
			if(isCardNO==true){
				bankResult=null;
				sendHttpRequest(9);
				Bundle mBundle = new Bundle();
				mBundle.putInt("tag", 0);
				mBundle.putString("title", getString(R.string.text_select_p));
				mBundle.putSerializable("list", (Serializable) lists);
				goActivity(SelectAddActivity.class, mBundle);
			}else{
				showToast("请输入正确银行卡号");
			}
			
			break;
		case R.id.tv_Citys:
			// The city picker uses tag 1 and answers with RESULTCODE_101.
			if (province_id != -1) {
				Bundle mBundle = new Bundle();
				mBundle.putInt("tag", 1);
				mBundle.putString("title", getString(R.string.text_select_c));
				// province_id is the index returned by the province picker in the "tag" extra.
				mBundle.putSerializable("list", (Serializable) lists.get(province_id).getCitys());
				goActivity(SelectAddActivity.class, mBundle);
			}else {
				showToast(getString(R.string.select_pro));
			}
			break;
		case R.id.tv_zh:
			// With the switch on, an empty branch list blocks the branch details screen. With it
			// off, the screen opens even when the list is empty.
			if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())) {
				//是否认证开关，1：是，0：否
				if (mList.size()>0) {
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "完善账户资料");
					mBundle.putSerializable("list", (Serializable)mList);
					goActivity(NoteSetp5Activity.class,mBundle);
				}else {
					showToast("您输入的银行卡无法进行结算，请修改!");
				}
				
			}else {
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "完善账户资料");
				mBundle.putSerializable("list", (Serializable)mList);
				goActivity(NoteSetp5Activity.class,mBundle);
			}
			break;
		case R.id.iv_zh:
			// The branch picker uses tag 3 and answers with RESULTCODE_103, which carries the
			// cnaps number and the bank name.
			if (mList.size()>0) {
				Bundle mBundle = new Bundle();
				mBundle.putInt("tag", 3);
				mBundle.putString("title", getString(R.string.text_select_zh));
				mBundle.putSerializable("list", (Serializable)mList);
				goActivity(SelectAddActivity.class, mBundle);
			}else {
				if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())) {
					//是否认证开关，1：是，0：否
					showToast("您输入的银行卡无法进行结算，请修改!");
				}else {
					showToast("暂无支行信息,请手动输入!");
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 校验控件信息
	 */
	private boolean checkWidget(){
		boolean canNext = false;
		if (!isPersonNo) {
			showToast("请输入正确的身份证号");
		}else if (!isPersonNameNo) {
			showToast("请输入开户名");
		}else if (!isCardNO) {
			showToast("请输入正确银行卡号");
		}else if (!isChoiceProvince) {
			showToast("请选择省份");
		}else if (!isChoiceCity) {
			showToast("请选择城市");
		}else if (!isZHinfo) {
			showToast("请输入开户支行");
		}else {
			canNext = true;
		}
		return canNext;
	}

	/**
	 * When the five flags are set, the button turns green and is enabled; otherwise only its
	 * background changes. It always returns true, and callers ignore the result.
	 */
	private boolean checkBtnNext() {
		if (isPersonNo&&isPersonNameNo&&isCardNO&&
				isChoiceCity&&isZHinfo) {
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_next.setEnabled(true);
		}else {
			btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
		}
		return true;
	}
	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		switch (taskId) {
		case 6://获取支行信息
			task = ApiUtil.getTask(ApiUtil.get_bankcard_url, taskId);
			task.addParam("account_no", et_kh.getText().toString().trim());
			try {
				// "市" is stripped from the city name before UTF-8 URL encoding; for example "X市"
				// is sent as the encoding of "X". If encoding throws, cityName is left out.
				task.addParam("cityName", URLEncoder.encode(noteBean.getAccount_city().replace("市", ""),"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			break;
		case 9://获取银行卡开户行
			task = ApiUtil.getTask(ApiUtil.get_bankcardInfo_url, taskId);
			task.addParam("cardNo", et_kh.getText().toString().trim());
			task.addParam("way", "zdsj");
			break;
		case 40:
        	task = ApiUtil.getTask(ApiUtil.get_regAgeScope_url, taskId);
        	task.addParam("id_card_no", et_sfzh.getText().toString().trim());
        	break;
		case 10://认证接口
			task = ApiUtil.getTask(ApiUtil.auto_state_url, taskId);
			task.addParam("mobile", UserData.getInstance().getPhone());
			LogUtils.d("UserData.getInstance().getPhone()="+UserData.getInstance().getPhone());
			task.addParam("account_name", et_khm.getText().toString().trim());
			task.addParam("account_no", et_kh.getText().toString().trim());
			// Upper-casing turns a trailing lowercase x check character into X before the value is
			// signed.
			task.addParam("id_card_no", et_sfzh.getText().toString().trim().toUpperCase());
			// The HMAC is taken from the params while account_name is still plain text. The
			// URL-encoded name is added only afterwards, so the signature covers the unencoded
			// value.
			String hmac = task.getHMACM("API",
					"REALNAMEAUTH", task.getParams());
			try {
				task.addParam("account_name", URLEncoder.encode(et_khm.getText().toString().trim(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			task.addParam("hmac", hmac);
		break;
		case 20://人脸识别
			task = ApiUtil.getTask(ApiUtil.auto_face_url, taskId);
			task.addParam("mobile", UserData.getInstance().getPhone());
			task.addParam("account_name", et_khm.getText().toString().trim());
			task.addParam("account_no", et_kh.getText().toString().trim());
			task.addParam("id_card_no", et_sfzh.getText().toString().trim().toUpperCase());
			// Same order as task 10: sign with the plain name under "CHECKNAMEIDCARD", then add
			// the encoded name and the hmac.
			String facehmac = task.getHMACM("API",
					"CHECKNAMEIDCARD", task.getParams());
			try {
				task.addParam("account_name", URLEncoder.encode(et_khm.getText().toString().trim(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			task.addParam("hmac", facehmac);
		break;
		default:
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tag) {
				// The progress dialog is dismissed for every tag, including lookups that never
				// showed it.
				dismissProgressDialog();
				switch (tag) {
				case 6:
					// The answer replaces the branches of an earlier city.
					mList.clear();
					// Each array element becomes a BankInfo. A missing key throws JSONException,
					// which ends the loop and leaves the list partly filled.
					ParseResult parseResult = ParseUtil.getParseResult(str);
					if (parseResult.isSucceed()) {
						try {
							JSONArray jsonArray = new JSONArray(parseResult.getBody());
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject mJSONObject = jsonArray.getJSONObject(i);
								String bank_name = mJSONObject.getString("bank_name");
								String cnaps_no = mJSONObject.getString("cnaps_no");
								mList.add(new BankInfo(bank_name, cnaps_no));
							}
							//显示小窗口
							View allview = getLayoutInflater().inflate(R.layout.item_main_select_bank, null);
							ListView listview = allview.findViewById(R.id.listview);
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									BankInfo info = (BankInfo) parent.getItemAtPosition(position);
									String bank_name = info.getBank_name();
									String cnaps_no = info.getCnaps_no();
									if (!TextUtils.isEmpty(cnaps_no)) {
										noteBean.setCnaps_no(cnaps_no);
									}
									if (!TextUtils.isEmpty(bank_name)) {
										noteBean.setZh(bank_name);
										tv_zh.setText(bank_name);
									}
									allfx.dismiss();
								}
							});
							listAdapter = new BankAdapter(mContext);
							listAdapter.setAllList(mList);
							listAdapter.addAll(mList);
							listview.setAdapter(listAdapter);
							// A background drawable is set so that touches outside the focusable
							// popup dismiss it.
							allfx = new PopupWindow(allview, width, LayoutParams.WRAP_CONTENT, true);
							allfx.setFocusable(true);// 获得焦点
							allfx.setOutsideTouchable(true);
							allfx.setBackgroundDrawable(new BitmapDrawable());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showToast(parseResult.getErrMsg());
					}
					break;
				case 10://认证结果
					dismissProgressDialog();
					// On success the returned check_identity_status is stored and step 3 opens. A
					// malformed body shows a parse-error toast.
					ParseResult presult = ParseUtil.getParseResult(str);
					if (presult.isSucceed()) {
						try {
							JSONObject jsonobj = new JSONObject(presult.getBody());
							String check_identity_status = 
									jsonobj.getString("check_identity_status");
							noteBean.setCheck_identity_status(check_identity_status);
			                goActivity(NoteSetp3Activity.class);
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("解析异常");
						}
					} else {
						showToast(presult.getError());
					}
					break;
				case 20://认证结果
					dismissProgressDialog();
					ParseResult parseResult2 = ParseUtil.getParseResult(str);
					if (parseResult2.isSucceed()) {
						try {
							JSONObject jsonobj = new JSONObject(parseResult2.getBody());
							String check_face_identity_status = 
									jsonobj.getString("check_identity_status");
							noteBean.setCheck_face_identity_status(check_face_identity_status);
			                goActivity(NoteSetp3Activity.class);
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("解析异常");
						}
					} else {
						// A failed face check carries check_count. At 3 or more, showCountDialog
						// closes this screen when its button is pressed; for example a count of 2
						// only shows a toast. If the body can't be parsed, no message is shown.
						try {
							JSONObject jsonObj = new JSONObject(parseResult2.getBody());
							int check_count = jsonObj.getInt("check_count");
							if (check_count>=3) {//认证次数达到3次时弹窗提示并关闭页面
								showCountDialog(parseResult2.getError());
							} else {
								showToast(parseResult2.getError());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		
					}
					break;
				case 9:
					bankResult=null;
					// Task 9 answers in the Datagram format. When success is "true", the paramsMap
					// entries are scanned for card_type, and a credit or quasi-credit card sets
					// the rejection message and stops the scan.
					Datagram datagram = new Datagram(str);
					String bank_result = datagram.getStrFas("success");
					if ("true".equals(bank_result)) {
						List<Map<String, String>> listMap=datagram.getItemsItem("paramsMap/entry");
						for(int i=0,lisSize=listMap.size();i<lisSize;i++){
							if(listMap.get(i).get("key").equals("card_type")){
								String cardType=listMap.get(i).get("value");
								if("准贷记卡".equals(cardType)||"贷记卡".equals(cardType)){
									bankResult="银行卡不支持结算,请修改";
									break;
								}
							}
						}
						String kh_name = datagram.getStrFas("msg");
						// With the switch on, a missing bank name also rejects the card. The name
						// from "msg" is still shown and stored either way.
						if("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
							if(TextUtils.isEmpty(bankResult)){
								if(TextUtils.isEmpty(kh_name)){
									bankResult="银行卡不支持结算,请修改";
									showToast(bankResult);
								}
							}else{
								showToast(bankResult);
							}
						}
						tv_khh.setText(kh_name);
						noteBean.setKhh(kh_name);
					}
					break;
				case 40://注册人年龄范围校验结果
					// This stores the raw response text of the age check. The next button proceeds
					// only when it is exactly "true"; any other text is shown as the dialog
					// message. It stays null until the response for the current number arrives.
					regResult = str;
					break;
				default:
					break;
				}
			}
			@Override
			public void onException(int tag) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by resultCode alone; requestCode is not checked.
		if (resultCode == BaseCons.RESULTCODE_100) {//省份选择
			// A missing "tag" extra gives -1, which keeps the city picker closed.
			province_id = data.getIntExtra("tag",-1);
			String account_province = data.getStringExtra("text");
			noteBean.setAccount_province(account_province);
			noteBean.setAccount_province_id(province_id);
			tv_ProvinceModel.setText(account_province);
			// Choosing a province resets the city text to its prompt and drops the city and the
			// branches of the last province.
			tv_Citys.setText(getString(R.string.text_select_c));
			noteBean.setAccount_city("");
			mList.clear();
			isChoiceCity = false;
			isChoiceProvince = true;
			checkBtnNext();
		}else if (resultCode == BaseCons.RESULTCODE_101) {//城市
			String account_city = data.getStringExtra("text");
			noteBean.setAccount_city(account_city);
			tv_Citys.setText(account_city);
			isChoiceCity = true;
			checkBtnNext();
			// Choosing a city starts the branch lookup for that city and the current card.
			sendHttpRequest(6);//获取支行信息
		}else if (resultCode == BaseCons.RESULTCODE_103) {//支行信息
			// Only this result sets isZHinfo. The picker returns the cnaps number in "tag" and the
			// bank name in "text".
			String cnapsNo = data.getStringExtra("tag");
			String bankName = data.getStringExtra("text");
			noteBean.setCnaps_no(cnapsNo);
			tv_zh.setText(bankName);
			isZHinfo = true;
			checkBtnNext();
		}
	};
	@Override
	protected void onStop() {
		super.onStop();
		noteBean.setSfzh(et_sfzh.getText().toString().trim());
		noteBean.setKhm(et_khm.getText().toString().trim());
		noteBean.setKh(et_kh.getText().toString().trim());
		noteBean.setKhh(tv_khh.getText().toString().trim());
		noteBean.setZh(tv_zh.getText().toString().trim());
		noteBean.save();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}
	
	/**
	 * Finishes this step when the exit broadcast arrives, so the whole registration flow can be
	 * closed at once.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NoteSetp2Activity.this.finish();
			
		}
	};
	/**
	 * 显示尝试次数三次提醒对话框
	 */
	private void showCountDialog(String msg) {
		CustomDialog mDialog = DialogUtil.getSingleCustomDialog(mContext,
				getString(R.string.login_dialog_title), msg, getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NoteSetp2Activity.this.finish();
					}

				});
		mDialog.show();
	}
}
