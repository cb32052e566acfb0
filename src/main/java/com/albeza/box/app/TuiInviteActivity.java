/*
 * Settings screen built on activity_setting; it registers three views with one click handler,
 * which opens the password or phone-change flows.
 */
package com.albeza.box.app;

import android.view.View;

import com.div.android.ui.ABBaseActivity;

public class TuiInviteActivity extends ABBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void eventOnClick() {

        // 1.修改密码
        getViewById(R.id.value_xgmm).setOnClickListener(this);

        // 2.修改手机
        getViewById(R.id.value_xgsjhm).setOnClickListener(this);

        // 3.退出登录
        getViewById(R.id.btn_exit).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case opens its screen without passing any bundle.
        switch (v.getId()) {
            case R.id.value_xgmm: // 修改密码

                goActivity(ChangePassActivity.class);

                break;
            case R.id.value_xgsjhm:

                goActivity(ChangePhoneSetp1Activity.class);

                break;

        }

    }
}
