/*
 * Verifies the user by SMS code before opening QuickPaySetPassActivity. The send button starts a
 * 60 second countdown and requests a code for the stored phone number (task 209). The next button,
 * gated by isMsg, stops the countdown and submits the typed code (task 210). Both requests carry a
 * mac computed from named parameters, and one callback dispatches replies by task id.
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

public class QuickPaySetMsgActivity extends ABBaseActivity implements View.OnClickListener {
    ClearEditText et_msg;
    Button btn_time;
    Button btn_next;
    CountDownTimer mCountDownTimer;
    /**
     * True once the code field holds at least four characters; it decides whether the next button
     * submits and how it looks.
     */
    boolean isMsg = false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_quickpaysetmsg;
    }

    @Override
    protected void initWidget() {
        et_msg = getViewById(R.id.et_msg);
        btn_time = getViewById(R.id.btn_time);
        btn_next = getViewById(R.id.btn_next);
        // Runs 60000 ms in 1000 ms steps; each tick shows whole seconds left, e.g. 59999 ms shows
        // 59.
        mCountDownTimer= new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btn_time.setText(String.format(getString(R.string.msg_time), millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                btn_time.setText(getString(R.string.msg_restart));
                btn_time.setEnabled(true);
                btn_time.setBackgroundResource(R.drawable.btn_lvse_select_bg);
            }
        };
    }

    @Override
    protected void eventOnClick() {
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    isMsg = false;
                } else if (s.toString().length() >= 4) {
                    isMsg = true;
                } else {
                    isMsg = false;
                }
                setEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_next.setOnClickListener(this);
        btn_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The next button is never disabled, only restyled, so this flag is what stops a
                // short code from being submitted.
                if (isMsg) {
                    showProgressDialog();
                    mCountDownTimer.cancel();
                    // cancel does not call onFinish, so it is called directly to re-enable the
                    // send button at once.
                    mCountDownTimer.onFinish();
                    sendHttpRequest(210);
                } else {
                    showToast("验证码错误");
                }
                break;
            case R.id.btn_time:
                showProgressDialog();
                // The countdown starts before the request is sent, and the button stays disabled
                // until onFinish runs.
                mCountDownTimer.start();
                sendHttpRequest(209);
                btn_time.setEnabled(false);
                btn_time.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                break;
        }

    }

    private void setEnabled() {
        if (isMsg) {
            btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);

        } else {
            btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);

        }
    }

    @Override
    protected void sendHttpRequest(final int taskId) {
        Task task = null;
        switch (taskId) {
            case 209:
                task = ApiUtil.getTask(ApiUtil.GET_MSG_URL, taskId);
                task.addParam("mobile_no", UserData.getInstance().getPhone());
                task.addParam("msg_type", "setpwd");
                String[] arrs = {"mobile_no", "msg_type", "app_no", "pos_type"};
                // The mac is built from the suffix and the named parameters, then added last, so
                // it is not part of its own input.
                String mac = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs);
                task.addParam("mac", mac);
                break;
            case 210:
                task = ApiUtil.getTask(ApiUtil.CHECK_MSG_URL, taskId);
                task.addParam("mobile_no", UserData.getInstance().getPhone());
                task.addParam("code", et_msg.getText().toString().trim());
                String[] arrs1 = {"mobile_no", "code"};
                String mac1 = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs1);
                task.addParam("mac", mac1);
                break;

        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                JSONObject jsonObject;
                String result_msg;
                switch (tag) {
                    case 209:
                        dismissProgressDialog();
                        try {
                            jsonObject = new JSONObject(str);
                            // The server's result_msg is shown whether or not the code was sent.
                            result_msg = jsonObject.getJSONObject("head").getString("result_msg");
                            showToast(result_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        break;
                    case 210:
                        dismissProgressDialog();
                        try {
                            jsonObject = new JSONObject(str);
                            result_msg = jsonObject.getJSONObject("head").getString("result_msg");
                            String result_code = jsonObject.getJSONObject("head").getString("result_code");
                            // Only result_code "SUCCESS" moves on; any other code shows the
                            // server's message and stays here.
                            if ("SUCCESS".equals(result_code)) {
                                goActivity(QuickPaySetPassActivity.class);
                            } else {
                                showToast(result_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the screen is destroyed.
        mCountDownTimer.cancel();
    }
}
