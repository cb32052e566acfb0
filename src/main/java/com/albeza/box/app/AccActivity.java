/*
 * Merchant review screen that fetches the merchant's account record and marks which of three
 * sections the review failed: basic info, settlement or photos. It then hands the record to the
 * matching edit screen. eventOnClick starts the fetch as task 12 and wires the taps, and the reply
 * fills mAccount, sets face-check fields in FaceInfo and may update the stored open status.
 * setViewBackGroud turns the failed-item text into the item1 to item3 flags, which onClick
 * forwards to the error screen. Both the title-bar back button and the hardware back key ask for
 * confirmation when the open status is "3", and otherwise just close.
 */
package com.albeza.box.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.TitleBar;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击进入商户审核界面，如需修改商户信息，请点击红色条目 Acc 帐户
 * 
 *
 */
public class AccActivity extends ABBaseActivity implements View.OnClickListener {

	LinearLayout layout_item1;
	LinearLayout layout_item2;
	LinearLayout layout_item3;
	TitleBar titleBar;
	TextView tv_err;
	/**
	 * Account record from the last successful task-12 reply; it is null until then, and taps on
	 * the items do nothing while it is null.
	 */
	Account mAccount;
	CustomDialog mCustomDialog;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_acc;
	}

	@Override
	protected void initWidget() {
		titleBar=getViewById(R.id.titleBar);
		tv_err=getViewById(R.id.tv_err);
		
		layout_item1=getViewById(R.id.layout_item1);
		layout_item2=getViewById(R.id.layout_item2);
		layout_item3=getViewById(R.id.layout_item3);
	}

	@Override
	protected void eventOnClick() {
		showProgressDialog();
		sendHttpRequest(12);
		
		layout_item1.setOnClickListener(this);
		layout_item2.setOnClickListener(this);
		layout_item3.setOnClickListener(this);
		tv_err.setOnClickListener(this);
		
		titleBar.setLeftOnClickListener(new TitleBar.LeftBtnOnClickListener() {
           @Override
           public void onLeftClick(View view) {
               if("3".equals(UserData.getInstance().getOpenStatus())){
               	createMerchantStatusDialog();
               }else{
               	 finish();
               }
           }
        });
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flags are cleared before refetching because setViewBackGroud only ever sets them to
		// true; without this, a section fixed on an edit screen would stay red.
		item1=false;
		item2=false;
		item3=false;
		showProgressDialog();
		sendHttpRequest(12);
	}
     
	/**
	 * Each flag is true when the review failed an item of its section: 1 is basic info, 2 is
	 * settlement, 3 is photos.
	 */
	boolean item1=false;
	boolean item2=false;
	boolean item3=false;
	

	@Override
	public void onClick(View v) {
		if (mAccount!=null) {
			Bundle mBundle=new Bundle();
			// AccBasicActivity reads the account back from the "list" key; the error screen also
			// gets the three flags and forwards this same bundle.
			mBundle.putSerializable("list", mAccount);
			switch (v.getId()) {
			case R.id.tv_err:
				mBundle.putBoolean("item1", item1);
				mBundle.putBoolean("item2", item2);
				mBundle.putBoolean("item3", item3);
				mBundle.putString("examination_opinions", mAccount.getExamination_opinions());
				goActivity(AccErrActivity.class,mBundle);
				break;
			case R.id.layout_item1:
				goActivity(AccBasicActivity.class,mBundle);
				break;
			case R.id.layout_item2:
				goActivity(AccSettleActivity.class,mBundle);
				break;
			case R.id.layout_item3:
				goActivity(AccPhotoActivity.class,mBundle);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the default close does not run alongside
			// the dialog.
			if("3".equals(UserData.getInstance().getOpenStatus())){
	           	createMerchantStatusDialog();
	        }else{
	        	 finish();
	        }
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		switch (taskId) {
		case 12:
			task = ApiUtil.getTask(ApiUtil.get_accinfo_url, taskId);
			task.addParam("mobile", UserData.getInstance().getPhone());
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			// The hmac is computed over the params added before this line, so params added after
			// it are not covered.
			String hmac=task.getHMACM("API", "ACCOUNTCLIENT", task.getParams());
			task.addParam("hmac", hmac);
			break;
		case 201://获取人脸配置
		{
			task = ApiUtil.getTask(ApiUtil.USER_FACE_CONFIG_URL, taskId);
			task.addParam("sn", UserData.getInstance().getTerminal_no());
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
		}
		break;
		default:
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onException(int taskId) {
				dismissProgressDialog();
				showToast(getResources().getString(R.string.toast_acc_error));
			}

			@Override
			public void onComplete(String data, int taskId) {
				switch (taskId) {
				case 12:
					dismissProgressDialog();
					ParseResult mParseResult = ParseUtil.getParseResult(data);
					if (mParseResult.isSucceed()) {
						mAccount = ParseUtil.getAccount(mParseResult.getBody());
						// A check type of "2" turns the face auto-check switch on ("1"); any other
						// value stores switch "0" and check type "1".
						if ("2".equals(mAccount.getCheck_type())) {
							FaceInfo.getInstance().setAutoCheckSwitch("1");
							FaceInfo.getInstance().setCheckType("2");
						} else {
							FaceInfo.getInstance().setAutoCheckSwitch("0");
							FaceInfo.getInstance().setCheckType("1");

						}
						// No failed items, given either as empty text or as the text "null", hides
						// the error banner and marks the open status "2" unless it is already "1".
						if (TextUtils.isEmpty(mAccount.getFailed_item())|| "null".equals(mAccount.getFailed_item())) {
							tv_err.setVisibility(View.GONE);
							if(!"1".equals(UserData.getInstance().getOpenStatus())){
								UserData.getInstance().setOpenStatus("2");
								UserData.getInstance().saveUserInfo();
							}
						} else {
							tv_err.setVisibility(View.VISIBLE);
						}
						setViewBackGroud();
					} else {
						showToast(mParseResult.getError());
					}
					break;
				case 201:
					// Task 201 reads the raw JSON itself: only when header.succeed is the string
					// "true" does it store the body in FaceInfo and copy its open_status, and a
					// parse error is only printed.
					try {
						JSONObject js = new JSONObject(data);
						if (js != null) {
							JSONObject header = js.getJSONObject("header");
							JSONObject body = js.getJSONObject("body");
							if ("true".equals(header.get("succeed"))) {
								FaceInfo faceInfo = FaceInfo.getInstance();
								faceInfo.saveInfo(body);
								try {
									Integer.parseInt(faceInfo.getRegCountHT());
									Integer.parseInt(faceInfo.getSingleMerchTimes());
								} catch (Exception e) {
								}
								UserData.getInstance().setOpenStatus(body.getString("open_status"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Matches are plain substring tests on the failed-item text, so any listed name inside it
	 * counts; for example "province" is found within "account_province", which marks the basic
	 * section as well as settlement.
	 */
	private void setViewBackGroud() {
		if (mAccount.getFailed_item().contains("merchant_name")) {
			item1=true;
		}else if(mAccount.getFailed_item().contains("merchant_no")){
			item1=true;
		}else if(mAccount.getFailed_item().contains("province")){
			item1=true;
		}else if(mAccount.getFailed_item().contains("address")){
			item1=true;
		}else if(mAccount.getFailed_item().contains("terminal_no")){
			item1=true;
		}else if(mAccount.getFailed_item().contains("mobile_username")){
			item1=true;
		}
		if (item1) {
			layout_item1.setBackgroundResource(R.drawable.err_red_corner_normal);
		}else{
			layout_item1.setBackgroundResource(R.drawable.item_list_select_bg);
		}
		
		
		if (mAccount.getFailed_item().contains("account_name")) {
			item2=true;
		}else if(mAccount.getFailed_item().contains("id_card_no")){
			item2=true;
		}else if(mAccount.getFailed_item().contains("account_no")){
			item2=true;
		}else if(mAccount.getFailed_item().contains("account_province")){
			item2=true;
		}else if(mAccount.getFailed_item().contains("bank_name")){
			item2=true;
		}else if(mAccount.getFailed_item().contains("ed_max_amount")){
			item2=true;
		}else if(mAccount.getFailed_item().contains("fee_rate")){
			item2=true;
		}
		if (item2) {
			layout_item2.setBackgroundResource(R.drawable.err_red_corner_normal);
		}else{
			layout_item2.setBackgroundResource(R.drawable.item_list_select_bg);
		}
		
		
		 // For photos, each attachment's file name is looked up in the failed-item text: the part
		 // from "Expires" on is cut, then the last four characters are dropped, so "dir/shop.jpg"
		 // yields "shop". The first match sets item3 and ends the loop.
		 List<String> list = mAccount.getAttas();
		 for(int i=0;i<list.size();i++){
		     String str = list.get(i);
		     if (!TextUtils.isEmpty(str)) {
		    	 String s = str.split("Expires")[0];
		    	 String fileName = s.substring(s.lastIndexOf("/")+1, s.length()-4);
		    	 if(mAccount.getFailed_item().contains(fileName)){
		    		 item3=true;
		    		 break;
		    	 }
		      }
		}
		if (item3) {
			layout_item3.setBackgroundResource(R.drawable.err_red_corner_normal);
		}else{
			layout_item3.setBackgroundResource(R.drawable.item_list_select_bg);
		}
	}
	
	/**
	 * The confirm button closes this screen; the cancel handler does nothing of its own.
	 */
	private void createMerchantStatusDialog(){
		mCustomDialog = new CustomDialog(mContext);
        mCustomDialog.setTitles("温馨提示");
        mCustomDialog.setMessage("您确认放弃修改？").setPositiveButton("确认", new View.OnClickListener() {
       	 @Override
            public void onClick(View v) {
		           finish();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
             }
        }).show();
        mCustomDialog.setCancelable(true);
	}
}
