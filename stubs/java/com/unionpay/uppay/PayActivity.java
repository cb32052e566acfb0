/* Stand-in for the UnionPay payment plugin's PayActivity. There is no UnionPay service here: whether the payer
   confirms the order comes from the setting (system property) unionpay.result = success | fail | cancel. Without it
   the payer backs out ("cancel"); an order without tn fails. The answer goes back as the extra "pay_result". */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result;
        if (TextUtils.isEmpty(getIntent().getStringExtra("tn"))) {
            result = "fail";
        } else {
            result = System.getProperty("unionpay.result", "cancel").trim().toLowerCase();
            if (!"success".equals(result) && !"fail".equals(result)) {
                result = "cancel";
            }
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult("success".equals(result) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
