/* Stand-in for the QR scanner screen: no camera decoding library is available here; the scanned text comes from the system property capture.text. */
package com.albeza.box.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.div.android.ui.ABBaseActivity;

/**
 * 二维码扫描页。这里没有摄像头解码库，本页是扫描器的替身：
 * 扫到的内容取自系统属性 capture.text（代表摄像头对准的二维码），
 * 有内容时以 RESULT_OK 返回 "codedContent"，没有则以 RESULT_CANCELED 关闭。
 */
public class CaptureActivity extends ABBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initWidget() {
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 预览开始后即“扫描”
        String text = System.getProperty("capture.text");
        if (TextUtils.isEmpty(text)) {
            showToast("未扫描到二维码");
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra("codedContent", text));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }
}
