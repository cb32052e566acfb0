/* Stand-in for the SenseTime card SDK's scanner screen (base of IDCardActivity and BankCardActivity), built in code.
   There is no camera here: the card held in front of it is the image file named by a setting (system property, see
   the subclass). Scanning then reads the card and calls onCardDetected, which by default finishes with result code 1
   and the extras com.sensetime.card.scanResult (the Card), com.sensetime.card.image and
   com.sensetime.card.rectifiedImage (JPEG bytes, when asked for). With no card image the user backs out: result 0.
   Result 2: camera permission missing; 3: the recognizer cannot start because STService was not activated. */
package com.sensetime.card;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensetime.service.STService;

import java.io.ByteArrayOutputStream;
import java.io.File;

public abstract class CardActivity extends Activity {
    private static final int RESULT_SCAN_OK = 1;
    private static final int RESULT_CAMERA_NOT_AVAILABLE = 2;
    private static final int RESULT_RECOGNIZER_INIT_FAILED = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (scanning && !isFinishing()) {
                scanFrame();
            }
        }
    };

    /** The system property naming the image file of the card now in front of the camera. */
    protected abstract String cardImageSetting();

    /** Recognises the card now in front of the camera. */
    protected abstract Card readCard();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("com.sensetime.card.orientation",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(createOverlayView());
        int backDrawable = getIntent().getIntExtra("com.sensetime.card.backDrawable", 0);
        if (backDrawable != 0) {
            ImageView back = new ImageView(this);
            back.setImageResource(backDrawable);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(RESULT_CANCELED, null);
                }
            });
            root.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }
        setContentView(root);
        if (!STService.getInstance(this).isActivated()) {
            finishWith(RESULT_RECOGNIZER_INIT_FAILED, null);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            finishWith(RESULT_CAMERA_NOT_AVAILABLE, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeScanning();
    }

    @Override
    protected void onPause() {
        pauseScanning();
        super.onPause();
    }

    /** The default overlay: the scan tips over the guide frame. */
    protected View createOverlayView() {
        FrameLayout overlay = new FrameLayout(this);
        Rect guideFrame = getGuideFrame();
        TextView tips = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(guideFrame.width(), guideFrame.height());
        params.setMargins(guideFrame.left, guideFrame.top, 0, 0);
        tips.setLayoutParams(params);
        tips.setGravity(Gravity.CENTER);
        tips.setTextColor(Color.WHITE);
        String scanTips = getIntent().getStringExtra("com.sensetime.card.scanTips");
        tips.setText(scanTips != null ? scanTips : "请将卡片与扫描边缘对齐");
        overlay.addView(tips);
        return overlay;
    }

    /** The frame the card has to fill: 90% of the screen width, in the card's 85.6 x 54 proportion, centred. */
    protected Rect getGuideFrame() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels * 9 / 10;
        int height = width * 540 / 856;
        int left = (dm.widthPixels - width) / 2;
        int top = (dm.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    protected void pauseScanning() {
        scanning = false;
        handler.removeCallbacks(frame);
    }

    protected void resumeScanning() {
        if (!scanning) {
            scanning = true;
            handler.post(frame);
        }
    }

    public void onCardDetected(Card card, Bitmap cardImage, Bitmap rectifiedImage, Bitmap faceImage) {
        pauseScanning();
        Intent data = new Intent();
        if (getIntent().getBooleanExtra("com.sensetime.card.image", false)) {
            data.putExtra("com.sensetime.card.image", jpeg(cardImage));
        }
        if (getIntent().getBooleanExtra("com.sensetime.card.rectifiedImage", false)) {
            data.putExtra("com.sensetime.card.rectifiedImage", jpeg(rectifiedImage));
        }
        data.putExtra("com.sensetime.card.scanResult", card);
        finishWith(RESULT_SCAN_OK, data);
    }

    private void scanFrame() {
        String path = System.getProperty(cardImageSetting());
        Bitmap image = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (image == null) {
            // 取景框中没有卡片: 用户按返回键退出
            finishWith(RESULT_CANCELED, null);
            return;
        }
        // 图片即卡面, 矫正图与原图相同; 不输出人像
        onCardDetected(readCard(), image, image, null);
    }

    private void finishWith(int resultCode, Intent data) {
        pauseScanning();
        setResult(resultCode, data);
        finish();
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
