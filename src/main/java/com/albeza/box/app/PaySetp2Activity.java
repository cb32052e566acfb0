package com.albeza.box.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.div.android.view.ClearEditText;
import com.albeza.box.util.CardTools;

/**
 * 支付第 2 步：卡验证要求核实持卡人时（card/auth 返回 mustValidate），
 * 显示卡号和发卡行，填写持卡人姓名、身份证号、手机号，核对无误后带原 bundle 进入签名（PaySetp3）
 */
public class PaySetp2Activity extends DeviceActivity implements View.OnClickListener {

    ClearEditText et_name, et_id_card, et_phone;
    Button btn_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paysetp2;
    }

    @Override
    protected void initWidget() {
        titleBar = getViewById(R.id.titleBar);
        et_name = getViewById(R.id.et_name);
        et_id_card = getViewById(R.id.et_id_card);
        et_phone = getViewById(R.id.et_phone);
        btn_next = getViewById(R.id.btn_next);
        setText(R.id.tv_card_no, "卡号：" + bundle.getString("cardNo"));
        setText(R.id.tv_bank_name, "发卡行：" + bundle.getString("bankName"));
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setShowRight(View.INVISIBLE);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                String name = et_name.getText().toString().trim();
                String idCard = et_id_card.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入持卡人姓名");
                } else if (CardTools.getInstance().checkCard(idCard)) {
                    // checkCard 对合法身份证号返回 false
                    showToast("请输入正确的身份证号");
                } else if (!CardTools.mobile(phone)) {
                    showToast("请输入正确手机号");
                } else {
                    goActivity(PaySetp3Activity.class, bundle);
                }
                break;
        }
    }
}
