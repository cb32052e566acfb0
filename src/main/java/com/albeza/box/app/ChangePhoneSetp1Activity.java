package com.albeza.box.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.UserData;

/**
 * Describe:修改手机号-1，先用登录密码确认是本人，再进入第2步填新手机号
 */
public class ChangePhoneSetp1Activity extends ABBaseActivity implements View.OnClickListener {

    ClearEditText et_password;
    Button btn_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changerphone_setp1;
    }

    @Override
    protected void initWidget() {
        et_password = getViewById(R.id.et_password);
        btn_next = getViewById(R.id.btn_next);
        setText(R.id.tv_phone, "当前手机号：" + CardTools.hidePhoneNumWithStar(UserData.getInstance().getPhone()));
    }

    @Override
    protected void eventOnClick() {
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isPass = !TextUtils.isEmpty(s);
                btn_next.setEnabled(isPass);
                btn_next.setBackgroundResource(isPass ? R.drawable.btn_lvse_select_bg : R.drawable.btn_enabled_select_bg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // 登录时保存的未加密密码
                String decPassword = UserData.getInstance().getDecPassword();
                if (!TextUtils.isEmpty(decPassword) && decPassword.equals(et_password.getText().toString().trim())) {
                    goActivity(ChangePhoneSetp2Activity.class);
                    finish();
                } else {
                    showToast("登录密码错误");
                }
                break;
        }
    }
}
