package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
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
import com.albeza.box.bean.ParseResult;
import com.albeza.box.enc.EncRSA;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.RandomUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 注册第二步：给RegSetp1填的手机号发短信验证码（验证码在本机生成、本机校验），
 * 校验通过后提交注册（tag 3），成功后带着手机号和密码进入RegSetp3登录
 */
public class RegSetp2Activity extends ABBaseActivity implements View.OnClickListener {

    ClearEditText et_msg;
    Button btn_time, btn_next;
    CountDownTimer mCountDownTimer;

    String phone, password;
    String randomMsg = "";

    /**
     * MainActivity发出"com.cn.albeza.exit"时关闭本页
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registersetp2;
    }

    @Override
    protected void initWidget() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cn.albeza.exit");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

        phone = bundle.getString("phone");
        password = bundle.getString("password");

        et_msg = getViewById(R.id.et_msg);
        btn_time = getViewById(R.id.btn_time);
        btn_next = getViewById(R.id.btn_next);
        setText(R.id.tv_phone, CardTools.hidePhoneNumWithStar(phone));
        // 验证码倒计时
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_time.setText(String.format(getString(R.string.msg_time), millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                btn_time.setText(getString(R.string.msg_restart));
                btn_time.setEnabled(true);
            }
        };
    }

    @Override
    protected void eventOnClick() {
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isMsg = !TextUtils.isEmpty(s);
                btn_next.setEnabled(isMsg);
                btn_next.setBackgroundResource(isMsg ? R.drawable.btn_lvse_select_bg : R.drawable.btn_enabled_select_bg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_time.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_time: // 获取验证码
                randomMsg = RandomUtils.getRandomNumbers(4);
                mCountDownTimer.start();
                btn_time.setEnabled(false);
                sendHttpRequest(4);
                break;
            case R.id.btn_next: // 下一步：校验验证码后提交注册
                if (!TextUtils.isEmpty(randomMsg) && randomMsg.equals(et_msg.getText().toString().trim())) {
                    showProgressDialog();
                    // 密码要用登录公钥加密，没有公钥时先取公钥
                    sendHttpRequest(TextUtils.isEmpty(CustomApplcation.publicKey) ? 0 : 3);
                } else {
                    showToast("验证码错误");
                }
                break;
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        Task task = null;
        switch (taskId) {
            case 0: // 获取公钥
                task = ApiUtil.getTask(ApiUtil.siss_url, taskId);
                task.addParam("tradeId", "merPubData");
                break;
            case 3: // 提交注册
                String encPwd;
                try {
                    encPwd = EncRSA.EncPass(password);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast("数据异常");
                    return;
                }
                task = ApiUtil.getTask(ApiUtil.register_setp2_url, taskId);
                task.addParam("mobile", phone);
                task.addParam("password", encPwd);
                String hmac = task.getHMACM("API", ApiUtil.register_setp2_suffix, task.getParams());
                task.addParam("hmac", hmac);
                break;
            case 4: // 发送验证码短信
                task = ApiUtil.getTask(ApiUtil.register_setp3_url, taskId);
                task.addParam("mobile", phone);
                try {
                    task.addParam("context", URLEncoder.encode(String.format("您正在注册账号，验证码：%s", randomMsg), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                switch (tag) {
                    case 0:
                        ParseResult keyResult = ParseUtil.getDatagramResult(str);
                        if (keyResult.isSucceed()) {
                            CustomApplcation.publicKey = keyResult.getDatagram().get("loginPubkey");
                            sendHttpRequest(3);
                        } else {
                            dismissProgressDialog();
                            showToast(keyResult.getErrMsg());
                        }
                        break;
                    case 3:
                        dismissProgressDialog();
                        ParseResult result = ParseUtil.getParseResult(str);
                        if (result.isSucceed()) {
                            // 同一个bundle（phone、password）交给RegSetp3去登录
                            goActivity(RegSetp3Activity.class, bundle);
                        } else {
                            showToast(result.getError());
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
        mCountDownTimer.cancel();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
