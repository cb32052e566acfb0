/*
 * Collects free-text feedback and posts it to the advice endpoint. The submit button is enabled
 * only while the text box has content. A press sends request 109 with a progress dialog. A
 * successful reply closes the screen, and a thank-you toast is shown after every completed reply.
 */
package com.albeza.box.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends ABBaseActivity implements View.OnClickListener {
    EditText et_feedback;
    Button btn_feedback;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initWidget() {
        et_feedback = getViewById(R.id.et_feedback);
        btn_feedback = getViewById(R.id.btn_feedback);
    }

    @Override
    protected void eventOnClick() {
        btn_feedback.setOnClickListener(this);
        // The enabled state and background follow the text after each change; clearing the field
        // disables the button again.
        et_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)) {
                    btn_feedback.setEnabled(false);
                    btn_feedback.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                } else {
                    btn_feedback.setEnabled(true);
                    btn_feedback.setBackgroundResource(R.drawable.btn_lvse_select_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                sendHttpRequest(109);
                break;
            default:
                break;
        }
    }

    /**
     * The message is URL-encoded as UTF-8. If encoding fails, the dialog is dismissed but the
     * request is still sent without adviceMsg. linkNo is always sent empty.
     */
    @Override
    protected void sendHttpRequest(int taskId) {
        showProgressDialog(getString(R.string.feedback_ing));
        Task task = ApiUtil.getTask(ApiUtil.USER_ADVICE_CODE, taskId);
        task.addParam("tradeId", "merAdvice");
        try {
            task.addParam("adviceMsg", URLEncoder.encode(et_feedback.getText().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
        task.addParam("linkNo", "");
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                dismissProgressDialog();
                ParseResult parseResult = ParseUtil.getDatagramResult(str);
                if(parseResult.isSucceed()) {
                    finish();
                }
                showToast("感谢您的反馈");
            }

            @Override
            public void onException(int tag) {
                dismissProgressDialog();
            }
        });
    }
}
