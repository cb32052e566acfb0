/*
 * Read-only transaction-limit screen. It fills the swipe-card limit and fee rate from an Account
 * passed in the launch bundle, and the direct-deduction limit and rate from UserData. Two hint
 * icons open single-button dialogs whose text is formatted from fee values held in UserData. The
 * quick-fee section is shown only when Util.isCJK_SQB() returns true.
 */
package com.albeza.box.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.bean.Account;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

/**
 * Describe: 交易限额
 */
public class EdActivity extends ABBaseActivity {

    EditText tv_sk_ed;
    EditText tv_sk_kl;
    EditText et_ddkf_ed;
    EditText tv_ddkf_kl;
    ImageView ivew_fee_hint;
    ImageView ivew_quick_fee_hint;
    LinearLayout layout_quick_fee;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ed;
    }

    @Override
    protected void initWidget() {
        tv_sk_ed = getViewById(R.id.tv_sk_ed);
        tv_sk_kl = getViewById(R.id.tv_sk_kl);
        et_ddkf_ed = getViewById(R.id.et_ddkf_ed);
        tv_ddkf_kl = getViewById(R.id.tv_ddkf_kl);
        ivew_fee_hint = getViewById(R.id.account_ivew_fee_hint);
        ivew_quick_fee_hint = getViewById(R.id.account_ivew_quick_fee_hint);
        layout_quick_fee = getViewById(R.id.layout_quick_fee);
        // 超级收钱吧产品的显示
        if (Util.isCJK_SQB()) {
            layout_quick_fee.setVisibility(View.VISIBLE);
        } else {
            layout_quick_fee.setVisibility(View.GONE);
        }
        // The caller must put a Serializable Account under the key "list". If it is absent, the
        // cast yields null and the next line throws a NullPointerException.
        Account mAccount = (Account) bundle.getSerializable("list");
        // 刷卡
        tv_sk_ed.setText(mAccount.getEd_max_amount());
        tv_sk_kl.setText(mAccount.getFee_rate());

        //  直接扣费
        et_ddkf_ed.setText(UserData.getInstance().getFastOwnLimit());
        tv_ddkf_kl.setText(UserData.getInstance().getFastFeeRate());
    }

    @Override
    protected void eventOnClick() {
        // 设置提现手续费的详细提示
        ivew_fee_hint.setOnClickListener(new View.OnClickListener() {
            // 弹出对话框
            @Override
            public void onClick(View v) {
                // The message resource takes the extraction minimum fee and the fixed fee as its
                // two format arguments. The button's listener has an empty body.
                CustomDialog mCustomDialog = DialogUtil.getSingleCustomDialog(mContext, getResources().getString(R.string.dialog_fee_title), getResources()
                        .getString(R.string.dialog_fee_msg,
                                UserData.getInstance().getExtractionMinFee(),
                                UserData.getInstance().getFixedFee())
                        , getResources().getString(R.string.dialog_btn5), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                mCustomDialog.show();
            }
        });
        // 快捷收款费率说明
        ivew_quick_fee_hint.setOnClickListener(new View.OnClickListener() {
            // 弹出对话框
            @Override
            public void onClick(View v) {
                // Same dialog pattern, with only the quick fixed fee as the format argument.
                CustomDialog mCustomDialog = DialogUtil.getSingleCustomDialog(mContext, getResources().getString(R.string.dialog_fee_title), getResources()
                        .getString(R.string.dialog_quick_fee_msg,
                                UserData.getInstance().getKjFixedFee())
                        , getResources().getString(R.string.dialog_btn5), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                mCustomDialog.show();
            }
        });
    }
}
