/*
 * Shows the referral earnings summary held in the shared TuiSHInfo instance and links to the
 * withdrawal and record screens. initWidget first paints whatever TuiSHInfo already holds.
 * onResume then runs, after it and again on every return to the screen, and requests fresh data. A
 * successful reply is saved into TuiSHInfo and repainted through the same showInfo, so the screen
 * always shows the latest saved values.
 */
package com.albeza.box.app;

import android.os.Bundle;
import android.view.View;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.TuiSHInfo;
import com.albeza.box.util.UserData;
import com.albeza.box.view.ValueView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐收益：每次回到本页都重新取统计数据（202）并存入 TuiSHInfo，
 * 显示可提现金额、累计分润和商户数；入口：提现、收益记录、我的商户
 */
public class TuiShouYiActivity extends ABBaseActivity implements View.OnClickListener {

    ValueView value_record, value_mer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tui_shouyi;
    }

    @Override
    protected void initWidget() {
        value_record = getViewById(R.id.value_record);
        value_mer = getViewById(R.id.value_mer);
        // Fills the screen from cached values right away, before the request started in onResume
        // answers.
        showInfo();
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_tixian).setOnClickListener(this);
        value_record.setOnClickListener(this);
        value_mer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 提现成功后 TuiTiXianActivity 关闭，回到这里时余额要刷新
        sendHttpRequest(202);
    }

    /**
     * Reads only from TuiSHInfo, never from a reply directly, so the reply must be saved there
     * first. value_record gets no value text here.
     */
    private void showInfo() {
        TuiSHInfo info = TuiSHInfo.getInstance();
        setText(R.id.tv_share_balance, info.getShareBalance());
        setText(R.id.tv_share_total, "累计分润：" + info.getShareTotalAmount() + "元");
        value_mer.setTextValue(info.getMerAll() + "个");
    }

    @Override
    public void onClick(View v) {
        // Both record entries open the same activity; the "showWhat" value, "1" or "2", picks
        // which list it shows.
        Bundle mBundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_tixian:
                goActivity(TuiTiXianActivity.class);
                break;
            case R.id.value_record: // 分润、提现记录
                mBundle.putString("showWhat", "1");
                goActivity(TuiRecordActivity.class, mBundle);
                break;
            case R.id.value_mer: // 各级商户
                mBundle.putString("showWhat", "2");
                goActivity(TuiRecordActivity.class, mBundle);
                break;
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        // Every resume opens a progress dialog, and both callbacks close it.
        showProgressDialog();
        Task task = ApiUtil.getTask(ApiUtil.TUI_SH_DATA_URL, taskId);
        task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if ("true".equals("" + jsonObject.get("success"))) {
                        // Saving must come before showInfo, which reads TuiSHInfo rather than this
                        // reply.
                        TuiSHInfo.getInstance().saveInfo(jsonObject);
                        showInfo();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToast("解析异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int tag) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }
}
