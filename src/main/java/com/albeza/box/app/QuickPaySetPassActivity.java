/*
 * Lets the user type a quick-pay password twice and submit it to the server. Two text watchers
 * record whether each field has text and recolor the next button, and the two eye icons switch
 * their fields between masked and plain text. The next button compares the trimmed fields and, if
 * they match, calls sendHttpRequest. That request sends the merchant number and an MD5 of the
 * password, signed by a MAC over both values. On a SUCCESS result code it marks the password as
 * set and returns to MainActivity.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.enc.Md5;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.util.QuickPayManger;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置快捷支付的密码
 */
public class QuickPaySetPassActivity extends ABBaseActivity implements View.OnClickListener {

    ImageView ivew_newShowpass;//控制密码明暗文显示
    ImageView ivew_reShowpass;//控制密码明暗文显示
    ClearEditText et_newpass;//新密码
    ClearEditText et_repass;//重复输入密码
    Button btn_next;
    /**
     * isNew and isReNew are updated on every text change and read together by setEnabled, so both
     * fields must be non-empty for the active background.
     */
    boolean isNew = false;//是否输入新密码
    boolean isReNew = false;//是否已重复密码
    /**
     * Both flags start false, matching the masked fields; each icon click switches the display and
     * then flips its flag, so the flag always describes the current display.
     */
    boolean isShowPass = false;//新密码是否明文显示
    boolean isShowRePass = false;//重复密码是否明文显示
    @Override
    protected int getLayoutId() {
        return R.layout.activity_quickpaysetpass;
    }

    @Override
    protected void initWidget() {
        ivew_newShowpass = getViewById(R.id.iv_show_pass);
        ivew_reShowpass = getViewById(R.id.iv_show_new_pass);
        et_newpass = getViewById(R.id.et_newpass);
        et_repass = getViewById(R.id.et_repass);
        btn_next = getViewById(R.id.btn_next);
    }

    @Override
    protected void eventOnClick() {

        // Only onTextChanged acts. setEnabled changes just the background, so the checks in
        // onClick still run on every tap of the button.
        et_newpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)){
                    isNew = false;
                }else {
                    isNew = true;
                }
                setEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_repass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)){
                    isReNew = false;
                }else {
                    isReNew = true;
                }
                setEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivew_newShowpass.setOnClickListener(this);
        ivew_reShowpass.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //显示重复密码明文密文
            case R.id.iv_show_new_pass:
                if (isShowRePass) {
                    et_repass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivew_reShowpass.setImageResource(R.drawable.icon_show_pass_normal);
                } else {
                    et_repass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivew_reShowpass.setImageResource(R.drawable.icon_show_pass_hold);
                }
                // Puts the cursor at the end of the text after the display mode changes, e.g.
                // index 3 for "abc" and 0 for an empty field.
                int index1 = TextUtils.isEmpty(et_repass.getText().toString()) ? 0 : et_repass.getText().toString().length();
                et_repass.setSelection(index1);
                isShowRePass = !isShowRePass;
                break;
            case R.id.iv_show_pass:
                if (isShowPass) {
                    et_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivew_newShowpass.setImageResource(R.drawable.icon_show_pass_normal);
                } else {
                    et_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivew_newShowpass.setImageResource(R.drawable.icon_show_pass_hold);
                }
                int index = TextUtils.isEmpty(et_newpass.getText().toString()) ? 0 : et_newpass.getText().toString().length();
                et_newpass.setSelection(index);
                isShowPass = !isShowPass;
                break;
            case R.id.btn_next:
                //跳转下一步，设置快捷支付密码

                String loginPwd = et_newpass.getText().toString().trim();
                String newLoginPwd = et_repass.getText().toString().trim();
                // Both values are trimmed, so " 123 " matches "123". An empty first field is
                // rejected here, and when the first field has text an empty second field fails the
                // equality check.
                if (TextUtils.isEmpty(loginPwd)) {
                    showToast("请输入支付密码");
                } else if (loginPwd.equals(newLoginPwd)){
                    // The id is handed to the task and returned to the callback as taskId.
                    sendHttpRequest(211);
                }else {
                    showToast("密码输入不一致");
                }

                break;
        }
    }

    private void setEnabled() {
        if (isReNew && isNew) {
            btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        } else {
            btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        showProgressDialog();
        Task task = ApiUtil.getTask(ApiUtil.QUICK_SETPASS_URL, taskId);

        // The password is read and trimmed again the same way as in onClick, so the value that is
        // hashed is the one that was compared.
        String loginPwd = et_newpass.getText().toString().trim();
        loginPwd = Md5.encode(loginPwd);
        task.addParam("merchant_no",UserData.getInstance().getMerchantNo());
        task.addParam("pwd",loginPwd);

        // These names, in this order, are the parameters the MAC covers. mac is added afterwards,
        // so it is not part of its own input, and any new signed parameter must be added before
        // getHMACM.
        String[] arrs = new String[] { "merchant_no", "pwd"};
        String mac = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), arrs);
        task.addParam("mac", mac);
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

            @Override
            public void onComplete(String response, int taskId) {
                // The dialog is closed before parsing, so it also closes when the response is not
                // valid JSON.
                dismissProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result_msg = jsonObject.getJSONObject("head").getString("result_msg");
                    String result_code = jsonObject.getJSONObject("head").getString("result_code");
                    // The server's message is shown whatever the result code is.
                    showToast(result_msg);
                    // Only the exact code "SUCCESS" leaves this screen; any other code keeps the
                    // user here to retry.
                    if ("SUCCESS".equals(result_code)) {
                        //更新快捷支付是否已设置密码
                        QuickPayManger.getInstance().setHasSetPass(true);


                        Intent intent = new Intent(mContext, MainActivity.class);
                        // CLEAR_TOP removes activities above an existing MainActivity in the task,
                        // so the back button does not return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the user stays on this screen with
                    // no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int taskId) {
                // On a request failure the dialog is closed and no message is shown.
                dismissProgressDialog();
            }
        });

    }
}
