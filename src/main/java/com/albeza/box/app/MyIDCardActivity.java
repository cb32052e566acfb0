/*
 * Runs a two-pass ID card scan on top of the IDCardActivity scanner. createOverlayView draws a
 * translucent prompt box over the guide frame. onCardDetected reads the front side, switches the
 * recognizer to back-side mode and resumes, then on the back side packs the result into an Intent
 * and finishes. Intent extras from the caller set the prompt text and decide whether JPEG bytes of
 * the full and rectified card images are returned along with the IDCard object under the
 * scanResult key.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sensetime.card.Card;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MyIDCardActivity extends IDCardActivity {

    /**
     * Uses the parent class's simple name, so log lines are tagged as IDCardActivity.
     */
    private static final String TAG = IDCardActivity.class.getSimpleName();

    @Override
    protected View createOverlayView(){
        // FrameLayout作为默认层叠绘制界面的根布局
        FrameLayout decorView = new FrameLayout(this);
        decorView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 获取用户指定扫描的区域位置
        Rect guideFrame = getGuideFrame();

        // 创建用于显示引导框及提示文字的视图
        TextView tvPromt = new TextView(this);
        // The prompt view takes the guide frame's width and height and is offset by its left and
        // top edges, so it sits over the scan area.
        FrameLayout.LayoutParams promptParams =
                new FrameLayout.LayoutParams(guideFrame.width(), guideFrame.height());
        promptParams.setMargins(guideFrame.left, guideFrame.top, guideFrame.right, guideFrame.bottom);
        tvPromt.setLayoutParams(promptParams);
        // White-to-black vertical gradient with a 10 px black border; alpha 50 out of 255 makes it
        // about 20 percent opaque, so the camera preview shows through.
        GradientDrawable startDrawable =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xff000000});
        startDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        startDrawable.setStroke(10, 0xff000000);
        startDrawable.setAlpha(50);
        tvPromt.setTextColor(Color.WHITE);
        tvPromt.setTextSize(24);
        tvPromt.setGravity(Gravity.CENTER);
        tvPromt.setBackgroundDrawable(startDrawable);
        decorView.addView(tvPromt);

        // 通过Intent传递的参数，在界面上绘制不同的提示文字
        String scanTips = null;
        if (getIntent() != null) {
            scanTips = getIntent().getStringExtra("com.sensetime.card.scanTips");
        }
        // A missing intent or a missing scanTips extra falls back to the built-in sample text.
        if (scanTips == null) {
            scanTips = "自定义扫描界面示例";
        }
        tvPromt.setText(scanTips);
        // 返回自定义的View
        return decorView;
    }

    @Override
    public void onCardDetected(Card card, Bitmap cardImage, Bitmap rectifiedImage, Bitmap faceImage) {
        // Scanning is paused first so no further detections arrive while this result is handled.
        pauseScanning();

        final IDCard idcard = (IDCard)card;
        IDCard.Side side = idcard.getSide();
        if (side == IDCard.Side.FRONT) {
            Log.i(TAG, idcard.getFrontalInfo());
            String strName = idcard.getStrName();
            String strSex = idcard.getStrSex();
            String strNation = idcard.getStrNation();
            String strYear = idcard.getStrYear();
            String strMonth = idcard.getStrMonth();
            String strDay = idcard.getStrDay();
            String strAddress = idcard.getStrAddress();
            String strID = idcard.getStrID();
            try {
                // The toast is posted through runOnUiThread so it shows whatever thread calls this
                // method; the 2000 ms sleep then gives the user time to turn the card over before
                // back-side recognition resumes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "请继续扫描身份证背面", Toast.LENGTH_SHORT).show();
                    }
                });
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Switching to BACK before resuming makes the next detection a back side, which takes
            // the else-if branch below.
            setRecognizeMode(IDCardRecognizer.Mode.BACK);
            resumeScanning();
        } else if (side == IDCard.Side.BACK) {
            Log.i(TAG, idcard.getBackSideInfo());
            String strAuthority = idcard.getStrAuthority();
            String strValidity = idcard.getStrValidity();

            Intent intent = new Intent();
            // Each image is encoded only when the caller set the matching boolean extra, and the
            // bytes go out under the same key as that flag; JPEG quality is 80 on the 0–100 scale.
            if (getIntent() != null && getIntent().getBooleanExtra("com.sensetime.card.image", false)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cardImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                intent.putExtra("com.sensetime.card.image", baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (getIntent() != null && getIntent().getBooleanExtra("com.sensetime.card.rectifiedImage", false)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                rectifiedImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                intent.putExtra("com.sensetime.card.rectifiedImage", baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The IDCard object itself is returned, and setResult uses result code 1; RESULT_OK is
            // -1, so a caller checking for RESULT_OK would miss this result.
            intent.putExtra("com.sensetime.card.scanResult", idcard);
            setResult(1, intent);
            // 关闭扫描界面
            finish();
        }
    }
}
