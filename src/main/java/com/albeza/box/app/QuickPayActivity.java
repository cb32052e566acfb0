/*
 * Runs a quick-pay flow in two requests, using the card and amount details held by QuickPayManger.
 * eventOnClick builds the countdown and then clicks btn_time programmatically, which sends request
 * 217; its reply supplies orderId and ksPayOrderId. Once exactly six characters are entered,
 * btn_commit is enabled and sends request 218 with the code and those two ids. Depending on
 * result_code, it then opens QuickPaySuccActivity or QuickPayFailActivity. Both requests carry an
 * MD5 hmac over the same concatenated sequence of fields followed by MAC_KEY.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.QuickPayManger;
import com.albeza.box.util.RandomUtils;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付
 * 
 */
public class QuickPayActivity extends ABBaseActivity implements View.OnClickListener
{
    
    TextView et_phone;
    
    Button btn_time, btn_commit;
    
    ClearEditText et_msg;
    
    CountDownTimer mCountDownTimer;
    
    CustomDialog mCustomDialog;
    
    boolean isMsg = false;
    
    /**
     * msg is the trimmed code captured when commit is pressed. orderId and ksPayOrderId stay null
     * until a successful 217 reply sets them, and request 218 sends whatever they hold at that
     * time.
     */
    String msg, orderId, ksPayOrderId;
    
    String MAC_KEY = "MAC_KEY_PLACEHOLDER";
    
    String orderNo;
    
    UserData userData;
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_quickpay;
    }
    
    @Override
    protected void initWidget()
    {
        userData = UserData.getInstance();
        
        orderNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss")
                + RandomUtils.getRandomNumbers(3);
        
        btn_commit = getViewById(R.id.btn_commit);
        et_msg = getViewById(R.id.et_msg);
        btn_time = getViewById(R.id.btn_time);
        
        et_phone = getViewById(R.id.tv_msg_phone);
        
        // The displayed number is QuickPayManger's mobile number, the same value sent as
        // "mobileNo" in both requests.
        et_phone.setText(QuickPayManger.getInstance().getMobile_no());
        
    }
    
    @Override
    protected void eventOnClick()
    {
        btn_time.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        
        et_msg.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The code must be exactly six characters, e.g. five or seven characters disable
                // commit. Unlike the background colour alone, setEnabled(false) actually blocks
                // the tap.
                if (s != null && s.length() == 6)
                {// 验证码是6位
                    isMsg = true;
                }
                else
                {
                    isMsg = false;
                }
                if (isMsg)
                {// ok
                    btn_commit.setEnabled(true);
                    btn_commit.setBackgroundResource(R.drawable.btn_lvse_select_bg);
                }
                else
                {
                    btn_commit.setEnabled(false);
                    btn_commit.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        // The timer is created here, not in initWidget, and it must exist before the performClick
        // below, because the btn_time handler starts it.
        mCountDownTimer = new CountDownTimer(60000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                btn_time.setText(String.format(getString(R.string.msg_time),
                        millisUntilFinished / 1000));
            }
            
            @Override
            public void onFinish()
            {
                btn_time.setText(getString(R.string.msg_restart));
                // Only the label and the enabled state are restored here; the background is left
                // unchanged.
                btn_time.setEnabled(true);
            }
        };
        
        // Simulates a tap so the order request and code countdown begin as soon as the screen
        // opens, without user input.
        btn_time.performClick();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            case R.id.btn_commit:
            {// 提交
                
                showProgressDialog();
                
                // The code is read into the msg field at click time because sendHttpRequest(218)
                // reads the field, not the view.
                msg = et_msg.getText().toString().trim();
                
                sendHttpRequest(218);
                
                // The countdown is reset right after sending, so btn_time is enabled again while
                // request 218 is still in flight.
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
                break;
            case R.id.btn_time:
            {// 获取验证码
                // Each press restarts the countdown and sends 217 again. A successful reply
                // overwrites orderId and ksPayOrderId. No progress dialog is shown for this
                // request, and its reply does not dismiss one.
                mCountDownTimer.start();
                
                btn_time.setEnabled(false);
                sendHttpRequest(217);
            }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void sendHttpRequest(int taskId)
    {
        Task task = null;
        switch (taskId)
        {
            case 217:// 获取订单号
            {
                task = ApiUtil.getTask(ApiUtil.GET_QUICKPAYORDER_URL, taskId);
                
                task.addParam("merNo", UserData.getInstance().getMerchantNo());
                
                task.addParam("amount",
                        QuickPayManger.getInstance().getAmount());
                
                task.addParam("mobileNo",
                        QuickPayManger.getInstance().getMobile_no());
                
                task.addParam("cvv2", QuickPayManger.getInstance().getCvv2());
                task.addParam("bandId",
                        QuickPayManger.getInstance().getBandId());
                task.addParam("cardType",
                        QuickPayManger.getInstance().getCardType());
                
                String settleId = UserData.getInstance().getBankId();
                // The flag is "1" when a bank id is stored and "0" when it is null or empty, since
                // TextUtils.isEmpty covers both.
                task.addParam("fastGetMoney", TextUtils.isEmpty(settleId) ? "0"
                        : "1");
                
                task.addParam("settleId", settleId);
                
                // The signed text is merNo, amount, mobile number, cvv2, bandId, the 0/1 flag and
                // settleId, concatenated with no separators and followed by MAC_KEY. cardType is
                // not included. If settleId is empty, the flag "0" is directly followed by
                // MAC_KEY.
                String hmac = UserData.getInstance().getMerchantNo()
                        + QuickPayManger.getInstance().getAmount()
                        + QuickPayManger.getInstance().getMobile_no()
                        + QuickPayManger.getInstance().getCvv2()
                        + QuickPayManger.getInstance().getBandId()
                        + (TextUtils.isEmpty(settleId) ? "0" : "1") + settleId + MAC_KEY;
                
                task.addParam("hmac", Md5.encode(hmac));
                
                String md = Md5.encode(hmac);
                
                LogUtils.d("md之后数据：" + md);
                
            }
                break;
            case 218:// 获取支付状态
            {
                // Sends the same fields as 217 plus "yzm", "orderId" and "ksPayOrderId". Its hmac
                // is built from exactly the same string as 217's, so those three added fields are
                // not covered by it.
                task = ApiUtil.getTask(ApiUtil.GET_FASTPAYORDER_URL, taskId);
                
                task.addParam("merNo", UserData.getInstance().getMerchantNo());
                
                task.addParam("amount",
                        QuickPayManger.getInstance().getAmount());
                
                task.addParam("mobileNo",
                        QuickPayManger.getInstance().getMobile_no());
                
                task.addParam("cvv2", QuickPayManger.getInstance().getCvv2());
                task.addParam("bandId",
                        QuickPayManger.getInstance().getBandId());
                task.addParam("cardType",
                        QuickPayManger.getInstance().getCardType());
                
                task.addParam("yzm", msg);
                
                String settleId = UserData.getInstance().getBankId();
                task.addParam("fastGetMoney", TextUtils.isEmpty(settleId) ? "0"
                        : "1");
                
                task.addParam("settleId", settleId);
                
                task.addParam("orderId", orderId);
                
                task.addParam("ksPayOrderId", ksPayOrderId);
                String hmac = UserData.getInstance().getMerchantNo()
                        + QuickPayManger.getInstance().getAmount()
                        + QuickPayManger.getInstance().getMobile_no()
                        + QuickPayManger.getInstance().getCvv2()
                        + QuickPayManger.getInstance().getBandId()
                        + (TextUtils.isEmpty(settleId) ? "0" : "1") + settleId + MAC_KEY;
                task.addParam("hmac", Md5.encode(hmac));
            }
                break;
        }
        
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack()
        {
            @Override
            public void onComplete(String response, int tag)
            {
                switch (tag)
                {
                    // A non-SUCCESS reply shows the server message and keeps any ids from an
                    // earlier successful reply. A parse error is only printed.
                    case 217:
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            
                            String result_msg = jsonObject.getJSONObject("head").getString(
                                    "result_msg");
                            String result_code = jsonObject.getJSONObject("head").getString(
                                    "result_code");
                            if ("SUCCESS".equals(result_code))
                            {
                                JSONObject content = jsonObject.getJSONObject("content");
                                
                                // Each id is replaced only when its key is present in "content"; a
                                // missing key keeps the previous value.
                                if (content.has("orderId"))
                                    orderId = content.getString("orderId");
                                
                                if (content.has("ksPayOrderId"))
                                    ksPayOrderId = content
                                            .getString("ksPayOrderId");
                            }
                            else
                            {
                                showToast(result_msg);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                        break;
                    case 218:
                    {
                        dismissProgressDialog();
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            
                            String result_msg = jsonObject.getJSONObject("head").getString(
                                    "result_msg");
                            String result_code = jsonObject.getJSONObject("head").getString(
                                    "result_code");
                            // On success, the amount goes to the success screen under "money".
                            // Otherwise the server's result_msg goes to the failure screen under
                            // "msg". This activity is not finished in either case.
                            if ("SUCCESS".equals(result_code))
                            {// 成功
                                
                                Bundle bundle = new Bundle();
                                bundle.putString("money", QuickPayManger.getInstance().getAmount());
                                
                                goActivity(QuickPaySuccActivity.class, bundle);
                                
                            }
                            else
                            {// 失败
                                Bundle mBundle = new Bundle();
                                mBundle.putString("msg", result_msg);
                                goActivity(QuickPayFailActivity.class, mBundle);
                                
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                        break;
                    
                    default:
                        break;
                }
            }
            
            @Override
            public void onException(int tag)
            {
                // A network failure in either request shows a toast, closes any dialog and resets
                // the countdown, so the user can request a new code right away.
                showToast(getString(R.string.network_err));
                dismissProgressDialog();
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        });
    }
    
    /**
     * Finishes this activity when it receives the "com.cn.albeza.exit" action; any other action is
     * ignored.
     */
    public class LocalReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.cn.albeza.exit".equals(action))
            {
                QuickPayActivity.this.finish();
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer stops further ticks from updating btn_time after the activity is
        // destroyed.
        mCountDownTimer.cancel();
    }
    
}
