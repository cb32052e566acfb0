/*
 * Lets the current merchant look up a referred merchant by mobile number. A button tap first
 * checks that the field is not blank, then sends one request with the merchant number, page "1"
 * and the trimmed number. The callback parses the reply and then does one of two things: it
 * returns the matching records to the caller and closes, or it stays open and shows a toast. The
 * progress dialog opened before the request is dismissed in both the reply callback and the
 * network-failure callback.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.IRecord;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按手机号搜索推荐的商户（205），找到后以 RESULT_OK 返回 "resultList"（SHRecord 列表）
 */
public class TuiSearchActivity extends ABBaseActivity implements View.OnClickListener {

    ClearEditText et_search;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tui_search;
    }

    @Override
    protected void initWidget() {
        et_search = getViewById(R.id.et_search);
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Because of the trim, input made only of spaces counts as empty and never reaches
                // the server.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    showToast("请输入商户手机号");
                } else {
                    sendHttpRequest(205);
                }
                break;
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        showProgressDialog();
        Task task = ApiUtil.getTask(ApiUtil.TUI_SH_RECORD_URL, taskId);
        task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
        // Only the first page of results is requested and returned.
        task.addParam("p", "1");
        task.addParam("mobile", et_search.getText().toString().trim());
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Concatenating with "" lets both a JSON boolean true and the string "true"
                    // pass. A missing "success" key makes get throw, which ends in the parse-error
                    // toast.
                    if ("true".equals("" + jsonObject.get("success"))) {
                        List<IRecord> mList = ParseUtil.getSHRecordList(jsonObject.getJSONArray("mers"));
                        if (mList == null || mList.isEmpty()) {
                            showToast("没有找到该商户");
                        } else {
                            Intent intent = new Intent();
                            // Copying into an ArrayList gives the value a Serializable static
                            // type, which the putExtra overload needs; a plain List matches no
                            // overload.
                            intent.putExtra("resultList", new ArrayList<IRecord>(mList));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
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
