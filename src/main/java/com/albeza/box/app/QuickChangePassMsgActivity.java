/*
 * Verifies an SMS code before opening QuickPayChangePassActivity to reset the payment password.
 * Pressing btn_time starts a 60-second countdown and sends request 209, asking the server to send
 * a "setpwd" code to the user's phone. A text watcher marks the entry usable once it has at least
 * four characters, and btn_next then sends request 210 with the typed code. Both requests carry a
 * mac computed by getHMACM over a fixed list of parameter names, and one callback handles both
 * replies by their tag.
 */
package com.albeza.box.app;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置设置密码
 */

public class QuickChangePassMsgActivity extends ABBaseActivity implements View.OnClickListener
{
    
    ClearEditText et_msg;
    
    Button btn_time, btn_next;
    
    CountDownTimer mCountDownTimer;
    
    /**
     * True only while the entry has four or more characters. It gates request 210 and picks
     * btn_next's background, but btn_next itself is never disabled, so a short code gets the
     * "验证码错误" toast instead.
     */
    boolean isMsg = false;
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_quickchangepassmsg;
    }
    
    @Override
    protected void initWidget()
    {
        et_msg = getViewById(R.id.et_msg);
        btn_time = getViewById(R.id.btn_time);
        
        btn_next = getViewById(R.id.btn_next);
        
        // Runs for 60000 ms and ticks every 1000 ms. Each tick shows the remaining whole seconds
        // through integer division, e.g. 4500 ms left shows 4.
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
                // Restores the label, re-enables the button and sets the green background. onClick
                // also calls this directly to reset the button early.
                btn_time.setText(getString(R.string.msg_restart));
                btn_time.setEnabled(true);
                btn_time.setBackgroundResource(R.drawable.btn_lvse_select_bg);
            }
        };
    }
    
    @Override
    protected void eventOnClick()
    {
        et_msg.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (TextUtils.isEmpty(s))
                {
                    isMsg = false;
                }
                else
                {
                    // For example, "12" sets false and "1234" sets true. There is no upper limit,
                    // so longer codes also pass.
                    if (s.toString().length() >= 4)
                    {
                        isMsg = true;
                    }
                    else
                    {
                        isMsg = false;
                    }
                }
                setEnabled();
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
        
        btn_next.setOnClickListener(this);
        btn_time.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            case R.id.btn_next:
            {// 下一步
                if (isMsg)
                {
                    // cancel stops further ticks, and the manual onFinish call immediately
                    // re-enables btn_time, so the user can ask for a new code if verification
                    // fails.
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                    
                    showProgressDialog();
                    sendHttpRequest(210);
                }
                else
                {
                    showToast("验证码错误");
                }
            }
                break;
            case R.id.btn_time:
            {// 获取验证码
                // The countdown starts before the request is sent, and onException does not stop
                // it, so btn_time stays disabled for the full minute even when request 209 fails.
                mCountDownTimer.start();
                
                showProgressDialog();
                
                sendHttpRequest(209);
                
                btn_time.setEnabled(false);
                btn_time.setBackgroundResource(R.drawable.btn_enabled_select_bg);
            }
                break;
            
            default:
                break;
        }
    }
    
    private void setEnabled()
    {
        if (isMsg)
        {// ok
            btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        }
        else
        {
            btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
    }
    
    @Override
    protected void sendHttpRequest(int taskId)
    {
        // Stays null for any id other than 209 or 210; this class passes only those two.
        Task task = null;
        switch (taskId)
        {
            case 209:
            {
                task = ApiUtil.getTask(ApiUtil.GET_MSG_URL, taskId);
                
                // 手机号
                task.addParam("mobile_no", UserData.getInstance().getPhone());
                // 消息类型
                task.addParam("msg_type", "setpwd");
                
                // Names, in order, the parameters getHMACM reads from task.getParams(). Note that
                // "app_no" and "pos_type" are not added in this method.
                String[] arrs = {
                        "mobile_no", "msg_type", "app_no", "pos_type"
                };
                // hmac
                String mac = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs);
                
                // The mac is added only after it is computed, so it is not part of its own input.
                task.addParam("mac", mac);
            }
                break;
            
            case 210:
            {
                task = ApiUtil.getTask(ApiUtil.CHECK_MSG_URL, taskId);
                
                // mobile_no
                task.addParam("mobile_no", UserData.getInstance().getPhone());
                // code
                task.addParam("code", et_msg.getText().toString().trim());
                
                // The mac covers only the phone number and the trimmed code, and the same trimmed
                // text is what gets sent.
                String[] arrs = {
                        "mobile_no", "code"
                        
                };
                // hmac
                String mac = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs);
                
                task.addParam("mac", mac);
            }
                break;
        }
        
        // One callback serves both requests and matches its tag against the same ids, 209 and 210,
        // that were given to getTask.
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack()
        {
            @Override
            public void onComplete(String response, int tag)
            {
                switch (tag)
                {
                    case 209:
                    { // 获取验证码
                        dismissProgressDialog();
                        
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            
                            // The server's result_msg is shown whatever its result_code. A
                            // response that fails to parse is only printed, and the dialog has
                            // already been dismissed.
                            String result_msg = jsonObject.getJSONObject("head").getString(
                                    "result_msg");
                            
                            showToast(result_msg);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        
                    }
                        break;
                    case 210:
                    {// 下一步
                        dismissProgressDialog();
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            String result_msg = jsonObject.getJSONObject("head").getString(
                                    "result_msg");
                            String result_code = jsonObject.getJSONObject("head").getString(
                                    "result_code");
                            
                            // Only the exact result_code "SUCCESS" moves on to the password change
                            // screen. Any other code shows the server message and leaves the user
                            // here to retry.
                            if ("SUCCESS".equals(result_code))
                            { // 下一步
                                goActivity(QuickPayChangePassActivity.class);
                                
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
                    default:
                        break;
                }
            }
            
            @Override
            public void onException(int tag)
            {
                // On a network failure the dialog closes, but the countdown keeps running.
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops further ticks from updating btn_time after the activity is
        // destroyed.
        mCountDownTimer.cancel();
    }
}
