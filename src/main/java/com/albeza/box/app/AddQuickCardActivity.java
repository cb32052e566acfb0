/*
 * Collects a card number, a four-character validity value and a phone number to add a credit card
 * for the current merchant. Text watchers keep three flags that only recolour the next button.
 * Each valid card number also triggers request 214, whose reply sets card_type and puts the bank
 * name or an error text into tv_card_type. On click, checkWidget re-reads all three fields, and
 * request 208 is sent only when card_type is "credit", with a MAC over six named parameters. A
 * successful add sends a local refresh broadcast and closes the screen.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/** 添加信用卡
 */
public class AddQuickCardActivity extends ABBaseActivity implements View.OnClickListener {

    private ClearEditText et_yxq, tv_order_id, et_phone;
    private Button btn_next;
    private TextView tv_card_type;
    private String mPhone, mCardNo, mValidDate;
    /**
     * These flags follow the latest non-empty text of each field and only drive the button's look.
     * The click path validates again through checkWidget.
     */
    private boolean isYxq = false;
    private boolean yhk = false;
    private boolean isPhone = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addquickcard;
    }

    @Override
    protected void initWidget() {
        et_yxq = getViewById(R.id.et_yxq);
        tv_order_id = getViewById(R.id.tv_order_id);
        et_phone = getViewById(R.id.et_phone);
        btn_next = getViewById(R.id.btn_next);
        tv_card_type = getViewById(R.id.tv_card_type);
    }

    @Override
    protected void eventOnClick() {
        btn_next.setOnClickListener(this);
        et_yxq.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text skips the update, so clearing the field leaves isYxq at its last
                // value; the same holds for the other two watchers.
                if(!TextUtils.isEmpty(s)){
                    if(s.toString().length() == 4){
                        isYxq = true;
                    }else {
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
        tv_order_id.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!TextUtils.isEmpty(s)){
                    // Every edit that leaves a valid card number sends a new request 214, so
                    // card_type follows the latest reply. An invalid number shows the credit-only
                    // note but does not change card_type.
                    if(CardTools.isBankCardNo(s.toString())){
                       yhk = true;
                        sendHttpRequest(214);
                    }else {
                        yhk = false;
                        tv_card_type.setText("暂时只支持信用卡");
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

                if(!TextUtils.isEmpty(s)){
                    if(CardTools.getInstance().mobile(s.toString())){
                        isPhone = true;
                    }else {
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
    }

    /**
     * Only the background changes, so the button stays clickable in either state. The method
     * always returns true.
     */
    private boolean checkBtnNext(){
        if (yhk && isYxq && isPhone) {
            btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        }else {
            btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (checkWidget()) {
                    // card_type comes from the last card-bin reply. "credit" submits and "debit"
                    // is refused. An empty or other value shows whatever tv_card_type holds, such
                    // as the bin lookup's error message.
                    if("credit".equals(card_type)){
                        // The dialog is shown here rather than in sendHttpRequest, so card-bin
                        // lookups triggered by typing run without one.
                        showProgressDialog();
                        sendHttpRequest(208);
                    }else if("debit".equals(card_type)){
                        showToast("暂时只支持信用卡");
                    }else {
                        showToast(tv_card_type.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        Task task = null;
        switch (taskId) {
            case 208:
                //添加信用卡
                task = ApiUtil.getTask(ApiUtil.ADD_CARD_URL, taskId, true);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("mobile_no", mPhone);
                // The bank name is taken from tv_card_type, which the successful card-bin reply
                // filled.
                task.addParam("bank_name", tv_card_type.getText().toString());
                task.addParam("account_no", mCardNo);
                task.addParam("card_type", card_type);
                task.addParam("expDate", mValidDate);
                // Names the parameters the MAC covers, in this order. mac is added only after it
                // is computed, so it is not part of its own input.
                String[] arrs = {"merchant_no","mobile_no","bank_name","account_no","card_type","expDate"};
                String mac = task.getHMACM(ApiUtil.quick_pay_suffix,task.getParams(), arrs);
                task.addParam("mac", mac);
                break;
            case 214:
                //校验卡Bin
                task = ApiUtil.getTask(ApiUtil.CHECK_CARDBIN_URL, taskId);
                task.addParam("account_no", tv_order_id.getText().toString().trim());
            default:
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

            @Override
            public void onException(int tag) {
                dismissProgressDialog();
                // This toast appears when either request fails, including the card-bin lookups
                // that run while the user types.
                showToast(getResources().getString(R.string.toast_acc_error));
            }

            @Override
            public void onComplete(String result, int tag) {
                dismissProgressDialog();
                switch (tag) {
                    case 208:
                        //添加信用卡
                        try {
                            JSONObject jsObj = new JSONObject(result);
                            // Both replies carry a JSON head with result_code and result_msg. A
                            // missing key throws JSONException, which is only printed, so the
                            // screen stays as it is with no message.
                            String result_code = jsObj.getJSONObject("head").getString("result_code");
                            if ("SUCCESS".equals(result_code)) {
                                String result_msg = jsObj.getJSONObject("head").getString("result_msg");
                                showToast(result_msg);
                                // Sent through LocalBroadcastManager, so only receivers inside
                                // this app that are registered for this action get it.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.albeza.bky.app.refresh"));
                                finish();
                            } else {
                                String result_msg = jsObj.getJSONObject("head").getString("result_msg");
                                showToast(result_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 214:
                        //校验卡Bin
                        try {
                            JSONObject jsObj = new JSONObject(result);
                            String result_code = jsObj.getJSONObject("head").getString("result_code");
                            if ("SUCCESS".equals(result_code)) {
                                String bank_name = jsObj.getJSONObject("content").getString("bank_name");
                                card_type = jsObj.getJSONObject("content").getString("card_type");
                                tv_card_type.setText(bank_name);
                            } else {
                                String result_msg = jsObj.getJSONObject("head").getString("result_msg");
                                tv_card_type.setText(result_msg);
                                // Clearing card_type makes the next click show this error text
                                // instead of submitting.
                                card_type = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });

    }

    /**
     * 检查输入框中的卡号、有效期、电话号码是否合法
     */
    private boolean checkWidget() {
        boolean valid = false;
        mValidDate = et_yxq.getText().toString();
        mPhone = et_phone.getText().toString();
        mCardNo = tv_order_id.getText().toString();
            // Checks run in the order card number, validity, phone, and only the first failing one
            // shows its toast. For example, a valid card with a three-character validity reports
            // the validity and never checks the phone.
            if (CardTools.isBankCardNo(mCardNo)) {
                if ((!TextUtils.isEmpty(mValidDate) && mValidDate.length() == 4)) {
                    if (CardTools.getInstance().mobile(mPhone)) {
                        valid = true;
                    } else {
                        showToast("请输入正确的电话号码");
                    }
                } else {
                    showToast("请输入卡4位有效期");
                }
            } else {
            showToast("请输入正确的银行卡");
        }

        return valid;
    }

    /**
     * Empty until a card-bin reply succeeds. It then holds the server's card_type value, which the
     * click handler compares with "credit" and "debit".
     */
    String card_type="";

}
