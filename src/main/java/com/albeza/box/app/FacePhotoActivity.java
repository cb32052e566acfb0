/*
 * Runs the face-verification step of an account-opening flow: the face image, verify and retake
 * buttons check camera permission, then launch LivenessActivity with a random motion sequence that
 * writes its images to a liveness folder on external storage. On an OK result, the first image in
 * that folder becomes picturePath, is decoded into faceBitmap and shown, and the apply button
 * appears. Apply sends request 201 for the face configuration. If that succeeds and auto checking
 * is allowed, request 5 uploads the picture and the flow moves on to NoteSetp4Activity; otherwise
 * the quick-open button is shown. A local exit broadcast finishes the screen.
 */
package com.albeza.box.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.NoteBean;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.PhotoProcess;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Utils;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FacePhotoActivity extends ABPhotoActivity implements View.OnClickListener {
    private TextView mTvWarm1, mTvWarm2, mTvWarm3; //提示语
    private LinearLayout mLayRestart, mLayApply, mLayYanZheng, mLayQuick; // 重新拍照、申请、验证、开通
    private Button mBtnRestart, mBtnApply, mBtnYanZheng, mBtnQuick; //重新拍照、申请、拍照验证、开通
    private String serverFaceUrl;
    NoteBean noteBean;
    private static final int CAMERA_WITH_DATA = 3023; //相机请求码
    private static final int CAMERA_WITH_LIVE = 3024; //相机请求码活体
    private ImageView mImgFace; // 验证
    private String facePhoto;
    private Bitmap faceBitmap;//上传照片的位图
    private String picturePath; //本地照片 路径
    /**
     * takeLivePhoto picks one of these with nextInt(3), so the bound must match the array length
     * of 3.
     */
    String[] faceActions = {"NOD", "MOUTH", "YAW"};
    /**
     * Result folder handed to the liveness activity. It is emptied before each run, and
     * showLivePhoto reads its first image. It ends with a separator so file names can be appended
     * directly.
     */
    String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "liveness" + File.separator;
    /**
     * showWarm keeps the two previous messages here, so the three text views show the last three
     * messages as a rolling history.
     */
    String warm1, warm2, warm3;
    /**
     * Set by every click that starts a capture; CountThread checks it after each one-second sleep
     * to end its countdown early.
     */
    boolean isStop = false;
    /**
     * CountThread returns this flag to the calling screen in its result intent.
     */
    boolean canGo = false;
    String result;
    /**
     * Built while the activity is constructed on the main thread, so it handles CountThread's
     * messages on the UI thread. Message 0 shows its text through showWarm and makes the retake
     * button visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showWarm((String) msg.obj);
                    mBtnRestart.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The face image, retake and verify buttons all do the same thing: they mark the countdown
        // to stop and start the permission check that leads to liveness capture.
        switch (v.getId()) {
            case R.id.face_view:
                isStop = true;
                checkPerM();
                break;
            case R.id.face_btn_back:
                isStop = true;
                checkPerM();
                break;
            case R.id.face_btn_apply:
                toFaceHttp();
                break;
            case R.id.face_btn_yanzheng:
                isStop = true;
                checkPerM();
                break;
            case R.id.face_btn_quick:// 直接开通
                goActivity(NoteSetp1Activity.class);
                break;
            default:
                break;
        }
    }

    /**
     * faceBitmap is set only after a photo decodes in setTakePhotoPicture, so pressing apply
     * before any capture only shows a toast. The configuration request 201 goes first; the upload
     * (5) is chained from its response.
     */
    private void toFaceHttp() {
        if (faceBitmap == null) {
            showToast("图片数据获取失败，请重新验证");
        } else {
            System.out.println("活体照picturePath=" + picturePath);
            sendHttpRequest(201);
        }
    }

    /**
     * Finishes this screen when the local "com.cn.albeza.exit" broadcast arrives. It is registered
     * in initWidget and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FacePhotoActivity.this.finish();
        }
    };

    @Override
    protected String getPhotoPath() {
        return "albeza";
    }

    @Override
    protected void selectPhotoPahtResult(Bitmap bitmap, String filepath) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notesetp3_2;
    }

    /**
     * Registers the exit receiver that onDestroy unregisters. NoteBean supplies the sn for request
     * 201 and is cleared after a successful upload. showButton(1) leaves only the verify layout
     * visible at start.
     */
    @Override
    protected void initWidget() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.albeza.exit");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        noteBean = NoteBean.getInstance();
        mLayRestart = getViewById(R.id.face_lay_back);
        mLayApply = getViewById(R.id.face_lay_apply);
        mLayYanZheng = getViewById(R.id.face_lay_yanzheng);
        mLayQuick = getViewById(R.id.face_lay_quick);
        mImgFace = getViewById(R.id.face_view);
        mTvWarm1 = getViewById(R.id.face_warm1);
        mTvWarm2 = getViewById(R.id.face_warm2);
        mTvWarm3 = getViewById(R.id.face_warm3);
        mTvWarm1.setHint("点击开始验证");
        mTvWarm2.setText("");
        mTvWarm3.setHint("");
        mTvWarm2 = getViewById(R.id.face_warm2);
        mTvWarm3 = getViewById(R.id.face_warm3);
        mBtnApply = getViewById(R.id.face_btn_apply);
        mBtnRestart = getViewById(R.id.face_btn_back);
        mBtnYanZheng = getViewById(R.id.face_btn_yanzheng);
        mBtnQuick = getViewById(R.id.face_btn_quick);
        showButton(1);
    }

    @Override
    protected void eventOnClick() {
        mBtnApply.setOnClickListener(this);
        mBtnYanZheng.setOnClickListener(this);
        mBtnRestart.setOnClickListener(this);
        mBtnQuick.setOnClickListener(this);
        // A tap on the face image goes through onClick as well, under face_view.
        mImgFace.setOnClickListener(this);
    }

    /**
     * Builds a sequence such as "BLINK MOUTH" when nextInt(3) returns 1. The folder is created if
     * missing and then emptied, so after the run it holds only this run's images, which lets
     * showLivePhoto take index 0.
     */
    private void takeLivePhoto() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // we can not access the SD card.
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
            showToast("未检测到sdcard");
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, LivenessActivity.class);
            Random rd = new Random();
            String rdAction = faceActions[rd.nextInt(3)];
            String sequence = "BLINK " + rdAction;
            intent.putExtra("com.sensetime.liveness.motionSequence", sequence);
            intent.putExtra("soundNotice", true);
            intent.putExtra(LivenessActivity.OUTPUT_TYPE, "singleImg");
            intent.putExtra(LivenessActivity.COMPLEXITY, "normal");

            File livenessFolder = new File(storageFolder);
            if (!livenessFolder.exists()) {
                livenessFolder.mkdirs();
            }
            deleteFiles(storageFolder);//清空文件夹
            intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH, storageFolder);
            startActivityForResult(intent, CAMERA_WITH_LIVE);
        }
    }

    /**
     * 删除文件
     *
     * @param folderPath 删除SD卡图片的文件夹路径
     */
    public static void deleteFiles(String folderPath) {
        File dir = new File(folderPath);
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.listFiles() == null) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            }
        }
    }

    /**
     * Opens the system camera and has it write to a timestamped JPEG in the app's external
     * "userinfos" folder. picturePath is set from the same name before launch, so the
     * CAMERA_WITH_DATA result decodes that exact file.
     */
    private void takePhotoPicture() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // we can not access the SD card.
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
            Toast.makeText(this, "未检测到sdcard", Toast.LENGTH_LONG).show();
        } else {
            String tempImageName = "" + System.currentTimeMillis();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir("userinfos") + "/" + tempImageName + ".jpg")));
            picturePath = getExternalFilesDir("userinfos") + "/" + tempImageName + ".jpg";
            startActivityForResult(intent, CAMERA_WITH_DATA);    //启动照相程序
        }
    }

    /**
     * Task 5 takes the task held by the FaceInfo singleton and attaches picturePath as
     * gesture_10.jpg. Task 201 builds the configuration request with the sn and the merchant
     * number. Any other id returns null.
     */
    private Task getTask(int taskId) { //选择任务的主方法
        Task task = null;
        switch (taskId) { //分布 匹配任务
            case 5:
                task = FaceInfo.getInstance().getTask();
                task.addAttachment("gesture_10", new FileItem(picturePath, "gesture_10.jpg"));
                break;
            case 201:
                task = ApiUtil.getTask(ApiUtil.USER_FACE_CONFIG_URL, taskId);
                task.addParam("sn", noteBean.getJjbh());
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                break;
        }
        return task;
    }

    /**
     * Only task 5 shows a progress dialog; it is dismissed in the case-5 branch of onComplete or
     * in onException.
     */
    @Override
    protected void sendHttpRequest(int taskId) {
        Task task = null;
        switch (taskId) {
            case 5:
                showProgressDialog("资料上传中...");
                task = getTask(taskId);
                break;
            case 201:
                task = getTask(taskId);
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                System.out.println("str=" + str);
                switch (tag) { //解析的主方法
                    // On success the open status is set to "2" and the NoteBean data is cleared
                    // before moving to the next step; on failure the server error is shown.
                    case 5:
                        dismissProgressDialog();
                        ParseResult parseResult = ParseUtil.getParseResult(str);
                        if (parseResult.isSucceed()) {
                            UserData.getInstance().setOpenStatus("2");
                            noteBean.remove();
                            goActivity(NoteSetp4Activity.class);
                        } else {
                            showToast(parseResult.getError());
                        }
                        break;
                    case 201:
                        // The succeed field must be the JSON string "true"; a boolean value would
                        // not equal it and falls through to the error toast.
                        try {
                            JSONObject js = new JSONObject(str);
                            if (js != null) {
                                JSONObject header = js.getJSONObject("header");
                                JSONObject body = js.getJSONObject("body");
                                if ("true".equals(header.get("succeed"))) {
                                    FaceInfo faceInfo = FaceInfo.getInstance();
                                    faceInfo.saveInfo(body);
                                    UserData.getInstance().setOpenStatus(body.getString("open_status"));
                                    // Both counts start at 0. If regCount parses to 3 but the
                                    // limit fails to parse, the check is 3 < 0 and the manual path
                                    // is chosen. If the first parse fails, the check is 0 < 0. Any
                                    // parse failure therefore ends in manual review.
                                    int regCount = 0, singlMerchTimes = 0;
                                    try {
                                        regCount = Integer.parseInt(faceInfo.getRegCountHT());
                                        singlMerchTimes = Integer.parseInt(faceInfo.getSingleMerchTimes());
                                    } catch (Exception e) {

                                    }
                                    // The upload runs only when the switch is "1" and the count is
                                    // under the limit. For example, 2 < 3 uploads; 3 < 3 resets
                                    // the switch in FaceInfo to "0" and shows the quick-open
                                    // button.
                                    if ("1".equals(faceInfo.getAutoCheckSwitch())) {
                                        if (regCount < singlMerchTimes) {
                                            sendHttpRequest(5);//活体照开户
                                        } else {
                                            faceInfo.setAutoCheckSwitch("0");//单商户自动审核次数
                                            mTvWarm1.setText("您已经超过最大自动审核次数，请使用“人工审核”申请方式。");
                                            showButton(4);
                                        }
                                    } else {
                                        mTvWarm1.setText("请使用“人工审核”申请方式。");
                                        showButton(4);
                                    }
                                } else {
                                    showToast(header.getString("error"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onException(int tag) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }

    /**
     * 将bitmap对象转换成请求所需的 inputstream
     *
     * @param bitmap
     * @return
     */
    private ByteArrayInputStream getPicByteInputStream(Bitmap bitmap) {
        byte[] by = getBitmapByte(bitmap);
        if (by == null)
            return null;
        ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(by);
        return mByteArrayInputStream;
    }

    /**
     * 将bitmap 转换成 byte[]
     *
     * @param bitmap
     * @return
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }


    /**
     * 显示提示语义
     */
    protected void showWarm(String warmMsg) {
        if (warm2 != null) {
            mTvWarm2.setText(warm2);
        }
        if (warm1 != null) {
            mTvWarm1.setHint(warm1);
        }
        mTvWarm3.setHint(warmMsg);
        warm1 = warm2;
        warm2 = warmMsg;
    }

    /**
     * 把路径 设置到相机中的照片
     */
    @SuppressLint("NewApi")
    private void setTakePhotoPicture(String picturePath) {
        Bitmap photoBmp = null;
        try {
            photoBmp = PhotoProcess.getPhoto(null, picturePath, 1);
        } catch (Exception e) {
            e.printStackTrace();
            if (photoBmp != null && !photoBmp.isRecycled())
                photoBmp.recycle();
            showToast("获取图片异常，请重新获取图片");
            return;
        }
        faceBitmap = photoBmp;
        mImgFace.setImageBitmap(photoBmp);
    }

    /**
     * 追加写入文件
     *
     * @param fileName
     * @param input
     */
    public static void writeToFile(String fileName, String input) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName), true));
            writer.write(input + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限
     */
    private void checkPerM() {
        if (isMarshmallow()) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                }
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                takeLivePhoto();
            }
        } else {
            takeLivePhoto();
        }
    }

    /**
     * onRequestPermissionsResult matches this request code.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    /**
     * 判断版本是否大于23 , android6.0
     *
     * @return
     */
    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Only the camera permission is requested, so the first entry is its result; an
            // interrupted request has none.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeLivePhoto();
            } else {
                // Permission request was denied.
                Toast.makeText(this, "Camera 权限被拒绝, 不能启动活体检测.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * sdcardPath must end with a separator, because the file name is appended directly. mkdir
     * creates only the last folder level. The image is written as JPEG at quality 90, and IO
     * errors pass to the caller.
     */
    public static void saveImageFile(String sdcardPath, Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(sdcardPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(sdcardPath + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        bos.flush();
        bos.close();
    }

    /**
     * Expects a 640x480 NV21 frame, which is 1.5 bytes per pixel, or 460800 bytes. It encodes the
     * frame to JPEG and decodes it again, then rotates it by -90 degrees, which gives a 480x640
     * bitmap. It returns null if decoding yields no bitmap.
     */
    public static Bitmap convertNv21ToBmp(byte[] data) throws IOException {
        int width = 640;
        int height = 480;

        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
        byte[] rawImage = baos.toByteArray();
        baos.flush();
        baos.close();

        Bitmap photoBmp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);

        Bitmap cropBitmap = null;
        if (photoBmp != null)
            cropBitmap = Bitmap.createBitmap(photoBmp, 0, 0, width, height, matrix, false);

        return cropBitmap;
    }

    /**
     * Any result other than OK, such as cancel or a failed liveness run, shows the failure text
     * and the retake button.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    setTakePhotoPicture(picturePath);
                    break;
                case CAMERA_WITH_LIVE:
                    // Must come first: it points picturePath at the new liveness image that the
                    // next call decodes. If the folder holds no readable image, picturePath keeps
                    // its old value.
                    showLivePhoto();
                    setTakePhotoPicture(picturePath);
                    break;
                default:
                    break;
            }
        } else {
            mTvWarm1.setText("认证失败!");
            showButton(3);
            showToast("认证失败，请重新验证");
        }
    }

    /**
     * 显示相应的button
     *
     * @param btnNum
     */
    private void showButton(int btnNum) {
        if (btnNum == 1) {//验证
            mLayYanZheng.setVisibility(View.VISIBLE);
            mLayApply.setVisibility(View.GONE);
            mLayRestart.setVisibility(View.GONE);
            mLayQuick.setVisibility(View.GONE);
        } else if (btnNum == 2) {//申请
            mLayApply.setVisibility(View.VISIBLE);
            mLayYanZheng.setVisibility(View.GONE);
            mLayRestart.setVisibility(View.GONE);
            mLayQuick.setVisibility(View.GONE);
        } else if (btnNum == 3) {//重新拍照
            mLayRestart.setVisibility(View.VISIBLE);
            mLayApply.setVisibility(View.GONE);
            mLayYanZheng.setVisibility(View.GONE);
            mLayQuick.setVisibility(View.GONE);
        } else if (btnNum == 4) {//申请直接开户
            mLayRestart.setVisibility(View.GONE);
            mLayApply.setVisibility(View.GONE);
            mLayYanZheng.setVisibility(View.GONE);
            mLayQuick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示活体照
     */
    private void showLivePhoto() {
        mTvWarm1.setText("认证通过!");
        showButton(2);
        if (Utils.getImageListName(storageFolder) != null
                && Utils.getImageListName(storageFolder).size() > 0) {
            if (Utils.getLoacalBitmap(storageFolder + Utils.getImageListName(storageFolder).get(0)) != null) {
                picturePath = storageFolder + Utils.getImageListName(storageFolder).get(0);
            }
        }
    }

    /**
     * Posts "验证失败...1s..." and then "...2s...", since i runs from 1 to 2, with a one-second sleep
     * after each. It stops early once isStop is set, then returns canGo with RESULT_OK and
     * finishes. It sends messages through handler because it runs off the main thread.
     */
    class CountThread extends Thread {
        @Override
        public void run() {

            for (int i = 1; i < 3; i++) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = "验证失败..." + i + "s...";
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isStop) {
                    break;
                }
            }
            Intent mIntent = new Intent();
            mIntent.putExtra("canGo", canGo);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
