/*
 * Second step of changing the account's mobile number: the user enters a new number, asks for an
 * SMS code, and submits both to the backend. Tapping the timer button validates the number and
 * runs request 2. On success it stores the number in tempPhoneNo, starts a 60-second countdown and
 * fires request 4 to send the code. Tapping next proceeds only if the field still equals
 * tempPhoneNo, and then runs request 13. A content observer on the SMS provider, registered in
 * getLayoutId and removed in onDestroy, asks for SMS permissions and, once they are granted, fills
 * the code field from the newest unread inbox message.
 */
package com.albeza.box.app;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import com.div.android.util.ABRegUtil;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Describe:修改手机号-2
 */
public class ChangePhoneSetp2Activity extends ABBaseActivity implements View.OnClickListener {

    ClearEditText et_phone, et_msg;
    Button btn_next;
    Button btn_time;

    CountDownTimer mCountDownTimer;

    /**
     * Both flags are written only by the text watchers in eventOnClick and are read together by
     * setEnabled.
     */
    boolean isPhone = false; // 是否输入手机号
    boolean isMsg = false; // 是否输入验证码

    /**
     * Number that last passed request 2. It stays empty until then, and next reports a code error
     * while it is empty. On submit it is compared with the field to catch a number edited after
     * the code was sent.
     */
    String tempPhoneNo = "";
    SmsContent smsContent;

    @Override
    protected int getLayoutId() {
        smsContent = new SmsContent(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
        return R.layout.activity_changerphone_setp2;
    }

    @Override
    protected void initWidget() {
        et_phone = getViewById(R.id.et_phone);
        et_msg = getViewById(R.id.et_msg);
        btn_time = getViewById(R.id.btn_time);
        btn_next = getViewById(R.id.btn_next);
        // 验证码倒计时
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left using integer division, so 59400 ms gives 59. The timer
                // runs for 60 s with 1 s ticks and is started from the reply to request 2.
                btn_time.setText(String.format(getString(R.string.msg_time), millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                // When the 60 s are up, the button is re-enabled so a new code can be requested.
                // It was disabled when the countdown started.
                btn_time.setText(getString(R.string.msg_restart));
                btn_time.setEnabled(true);
            }
        };
    }

    @Override
    protected void eventOnClick() {
        // 是否输入手机号
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pattern needs a leading 1, then one or more digits from 3 to 8, then nine
                // digits, so 13812345678 qualifies. The result is combined with isMsg in
                // setEnabled.
                isPhone = ABRegUtil.isRegiest(s, "^[1][3-8]+\\d{9}");
                setEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 是否输入了验证码
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code counts here, because its correctness is checked by the
                // backend in request 13. Clearing the field, as onClick does when the number has
                // changed, sets isMsg to false and so disables next.
                if (TextUtils.isEmpty(s)) {
                    isMsg = false;
                } else {
                    isMsg = true;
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
            case R.id.btn_next: //  下一步（验证码由后台校验）
                // An empty tempPhoneNo means request 2 never succeeded, so no code has been sent
                // to any number.
                if (!TextUtils.isEmpty(tempPhoneNo)) {
                    // If the number was edited after the code was sent, the code is discarded.
                    // Clearing et_msg fires its watcher, and next is also disabled explicitly, so
                    // the user must tap the timer button again.
                    if (tempPhoneNo.equals(et_phone.getText().toString().trim())) {
                        showProgressDialog();
                        sendHttpRequest(13);
                    } else {
                        et_msg.setText("");
                        btn_next.setEnabled(false);
                        btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                        showToast("请重新获取验证码");
                    }
                } else {
                    showToast("验证码错误");
                }
                break;
            case R.id.btn_time: //  时间验证码
                // 判断电话号码是否正确
                if (CardTools.mobile(et_phone.getText().toString().trim())) {
                    sendHttpRequest(2);
                } else {
                    showToast("请输入正确手机号");
                }
                break;
        }
    }

    /**
     * 是否是可以提交查询的
     */
    private void setEnabled() {
        // Next is enabled and given its active background only when both flags hold; any other
        // combination greys it out.
        if (isPhone && isMsg) {
            btn_next.setEnabled(true);
            btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        } else {
            btn_next.setEnabled(false);
            btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
    }

    @Override
    protected void sendHttpRequest(int msgId) {
        // Each msgId selects a URL and a parameter set. The same id comes back in onComplete to
        // choose how the reply is handled.
        Task task = null;
        switch (msgId) {
            case 2: //    电话验证是否存在
                task = ApiUtil.getTask(ApiUtil.register_setp1_url, msgId);
                task.addParam("mobile", et_phone.getText().toString().trim());
                // The HMAC is computed over the parameters added so far and appended afterwards,
                // so it never covers itself. A parameter added after this call would not be part
                // of the signature.
                String hmac = task.getHMACM("API", ApiUtil.register_setp1_suffix, task.getParams());
                task.addParam("hmac", hmac);
                break;
            case 4: //    获取手机验证码（%s处由后台生成验证码）
                task = ApiUtil.getTask(ApiUtil.register_setp3_url, msgId);
                task.addParam("mobile", et_phone.getText().toString().trim());
                try {
                    // The message text from resources is URL-encoded as UTF-8 before sending. The
                    // Java platform always supports UTF-8, so the catch branch does not run in
                    // practice.
                    task.addParam("context", URLEncoder.encode(getString(R.string.change_msg), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 13: // 修改手机号
                // Request 13 sends the new number, the stored old number, the merchant number and
                // the typed code. It then signs them with the UPDATEMOB suffix, in the same
                // sign-then-append order as request 2.
                task = ApiUtil.getTask(ApiUtil.change_phone_url, msgId, true);
                task.addParam("mobile", et_phone.getText().toString().trim());
                task.addParam("old_mobile", UserData.getInstance().getPhone());
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("verifyCode", et_msg.getText().toString().trim());
                String mobHmac = task.getHMACM("API", "UPDATEMOB", task.getParams());
                task.addParam("hmac", mobHmac);
                break;
        }
        // The callback handles replies only for requests 2 and 13; the reply to request 4 matches
        // no case and changes nothing. A network failure for any request dismisses the dialog and
        // shows the network error.
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int msgId) {
                switch (msgId) {
                    case 2: // 电话验证是否存在
                        ParseResult result = ParseUtil.getParseResult(str);
                        if (result.isSucceed()) {
                            // The number is captured at the moment the check succeeds. A later
                            // edit makes the field differ from it and forces a new code request in
                            // onClick.
                            tempPhoneNo = et_phone.getText().toString().trim();
                            // The countdown starts and the button is disabled before the SMS
                            // request goes out, so further taps cannot ask for another code until
                            // onFinish runs.
                            mCountDownTimer.start();
                            btn_time.setEnabled(false);
                            sendHttpRequest(4);
                        } else {
                            dismissProgressDialog();
                            showToast(result.getError());
                        }
                        break;
                    case 13: // 提交修改手机号
                        dismissProgressDialog();
                        ParseResult parseResult = ParseUtil.getParseResult(str);
                        if (parseResult.isSucceed()) {
                            // On success the new number is saved locally, and a local broadcast
                            // with this action is sent. MainActivity is then started with
                            // CLEAR_TOP, which finishes the activities above it if it is already
                            // in the task.
                            UserData.getInstance().setPhone(et_phone.getText().toString().trim());
                            UserData.getInstance().saveUserInfo();
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.albeza.box.fragment.UserFragmnet"));
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            showToast("修改手机号成功");
                        } else {
                            showToast(parseResult.getError());
                        }
                        break;
                }
            }

            @Override
            public void onException(int msgId) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }

    /**
     * Content observer that reacts to each SMS provider change by requesting RECEIVE_SMS and
     * READ_SMS under request code 100. The outcome arrives at doSomething or doFailSomething
     * through PermissionGen.
     */
    class SmsContent extends ContentObserver {

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            PermissionGen.with(mContext)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS
                    )
                    .request();
        }
    }

    /**
     * Holds the cursor from the latest inbox query in doSomething.
     */
    private Cursor cursor = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销监听短信内容
        getContentResolver().unregisterContentObserver(smsContent);
    }

    /**
     * Runs after the permission grant. It queries unread inbox messages ordered by _id descending,
     * so the newest comes first, and fills et_msg from the first row.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        // 读取收件箱中的未读短信
        cursor = managedQuery(
                Uri.parse("content://sms/inbox"),
                new String[]{"_id", "address", "read", "body"},
                "read=?", new String[]{"0"}, "_id desc");

        if (cursor != null && cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("read", "1");

            // Moving from the initial position lands on the first row, the one with the highest
            // _id. The body is passed to getDynamicPassword with 4 as its second argument, and
            // setting et_msg fires its watcher, which may enable next.
            cursor.moveToNext();
            int smsbodyColumn = cursor.getColumnIndex("body");
            String smsBody = cursor.getString(smsbodyColumn);
            et_msg.setText(Util.getDynamicPassword(smsBody, 4));
        }

        // 仅在 API 14 以下手动关闭
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The cursor came from managedQuery, which ties it to this activity's lifecycle on the
            // versions this branch skips.
            cursor.close();
        }
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        // On denial the code field is left as it is and only a message is shown.
        showToast(getString(R.string.permission_denied));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the result to PermissionGen is what makes it call doSomething or
        // doFailSomething; without this call neither method would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
