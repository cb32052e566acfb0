/* Stand-in for the SenseTime liveness SDK's LivenessActivity (screen built in code). There is no camera here: the
   face that passes the motions (extra com.sensetime.liveness.motionSequence, e.g. "BLINK NOD") is the image file
   named by the setting (system property) sensetime.liveness.image. It is saved into the folder given as
   EXTRA_RESULT_PATH and the screen finishes with RESULT_OK; with no such image the user backs out (RESULT_CANCELED). */
package com.sensetime.stlivenesslibrary.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LivenessActivity extends Activity {
    public static final String OUTPUT_TYPE = "com.sensetime.liveness.outputType";
    public static final String COMPLEXITY = "com.sensetime.liveness.complexity";
    public static final String EXTRA_RESULT_PATH = "com.sensetime.liveness.resultPath";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable detect = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                setResult(saveFace() ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setTextColor(Color.WHITE);
        prompt.setBackgroundColor(Color.BLACK);
        prompt.setTextSize(22);
        StringBuilder text = new StringBuilder("请正对屏幕");
        String sequence = getIntent().getStringExtra("com.sensetime.liveness.motionSequence");
        for (String motion : (sequence == null ? "BLINK" : sequence).trim().split("\\s+")) {
            text.append("\n").append(motionText(motion));
        }
        prompt.setText(text);
        setContentView(prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(detect);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(detect);
        super.onPause();
    }

    private static String motionText(String motion) {
        if ("BLINK".equals(motion)) {
            return "请眨眨眼";
        } else if ("MOUTH".equals(motion)) {
            return "请张张嘴";
        } else if ("NOD".equals(motion)) {
            return "请上下点头";
        } else if ("YAW".equals(motion)) {
            return "请左右摇头";
        }
        return motion;
    }

    /** Saves the face image into the result folder; false when there is no face to save. */
    private boolean saveFace() {
        String source = System.getProperty("sensetime.liveness.image");
        String folder = getIntent().getStringExtra(EXTRA_RESULT_PATH);
        if (source == null || folder == null || !new File(source).isFile()) {
            return false;
        }
        String name = new File(source).getName();
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        try {
            File dir = new File(folder);
            dir.mkdirs();
            Files.copy(new File(source).toPath(), new File(dir, "liveness_0" + ext).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
