/*
 * Collects a bank card number for a quick payment, typed by hand or read from a camera photo, and
 * checks it with the server before the next step. initWidget reads the amount and product name
 * from the incoming bundle and prepares the photo folder. Tapping the image opens the camera;
 * onActivityResult downscales the shot, and selectPhotoPahtResult uploads it as task 21 so the
 * recognized number fills the card field. The pay button sends a card lookup (task 9), and only
 * credit card types continue to QuickPaySetpActivity. Any other activity result is read as a
 * payment control reply and shown through QuickPayResultActivity.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.bitmap.Bimp;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.div.android.util.ABAppUtil;
import com.div.android.util.ABFileUtil;
import com.div.android.util.ABPixelUtil;
import com.div.android.view.ClearEditText;
import com.div.android.view.TitleBar;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.xml.parse.Datagram;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPaySDKActivity extends ABBaseActivity implements View.OnClickListener {
    ClearEditText et_card_no;
    ImageView iv_photo;
    TitleBar titleBar;
    Button btn_pay;
    /**
     * Amount received under "text"; it is passed on unchanged to the next screen and to task 20.
     */
    String txnAmt;
    String productName;
    /**
     * Folder "albeza" under the SD card path, which holds both the raw camera captures and any
     * rescaled copies.
     */
    File fileCamera ;
    /**
     * Path of the image last sent for recognition; task 21 reads it, so it must be set before that
     * request is built.
     */
    String filepath;
    /**
     * Set only by a successful recognition reply, so it stays null when the number was typed, and
     * is forwarded to the next screen as is.
     */
    String ocrFileNames;
    //图片
    public final int PHOTO_PZ=10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paysdk;
    }

    @Override
    protected void initWidget() {
        txnAmt = bundle.getString("text");
        productName = bundle.getString("productName");
        // The folder is created up front because selectCamera and the rescale step write files
        // into it.
        fileCamera = new File(ABFileUtil.SD_CARD_PATH,"albeza");
        if (!fileCamera.exists()) {
            fileCamera.mkdirs();
        }
        titleBar = getViewById(R.id.titleBar);
        et_card_no = getViewById(R.id.et_card_no);
        iv_photo = getViewById(R.id.iv_photo);
        btn_pay = getViewById(R.id.btn_pay);
        int w = ABAppUtil.getDeviceWidth(mContext);
        int h = ABAppUtil.getDeviceHeight(mContext);
        int padding = ABPixelUtil.dp2px(32);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        lp.width = w - padding;
        // Height follows the screen's width-to-height ratio, e.g. w=1080, h=1920, padding=96 gives
        // width 984 and height 984*1080/1920 = 553 after integer division.
        lp.height = (w - padding) * w / h;
        lp.leftMargin = ABPixelUtil.dp2px(16);
        lp.topMargin = ABPixelUtil.dp2px(30);
        lp.rightMargin = ABPixelUtil.dp2px(16);
        iv_photo.setLayoutParams(lp);
        iv_photo.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void eventOnClick() {
        iv_photo.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        // Re-evaluated on every edit; an empty field disables the button without running the card
        // check, and any text failing CardTools.isBankCardNo disables it too.
        et_card_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (CardTools.isBankCardNo(s.toString())) {
                        btn_pay.setBackgroundResource(R.drawable.btn_lvse_select_bg);
                        btn_pay.setEnabled(true);
                    } else {
                        btn_pay.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                        btn_pay.setEnabled(false);
                    }
                } else {
                    btn_pay.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                    btn_pay.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The right title button only shows an info dialog whose body comes from UserData.
        titleBar.setRightOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onRightClick(View view) {
                CustomDialog dialog = DialogUtil.getSingleCustomDialog(mContext,
                        "温馨提示",
                        UserData.getInstance().getFastBankDesc(),
                        "确定", null);
                dialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                selectCamera();
                break;
            case R.id.btn_pay:
                String cardNo = et_card_no.getText().toString().trim();
                // The watcher checked the raw text while this checks the trimmed text, so a number
                // with surrounding spaces is validated here as well.
                if (CardTools.isBankCardNo(cardNo)) {
                    showProgressDialog();
                    sendHttpRequest(9);
                } else {
                    showToast("请输入正确银行卡号");
                }
                break;
        }
    }

    @Override
    protected void sendHttpRequest(final int taskId) {
        Task task = null;
        switch (taskId) {
            case 9:
                task = ApiUtil.getTask(ApiUtil.get_bankcardInfo_url, taskId);
                task.addParam("cardNo", et_card_no.getText().toString().trim());
                task.addParam("way", "zdsj");
                break;
            case 20:
                task = ApiUtil.getTask(ApiUtil.quick_pay_url, taskId);
                task.addParam("merId", UserData.getInstance().getMerchantNo());
                task.addParam("txnAmt", txnAmt);
                // The yyyyMMddHHmmss pattern yields a 14-digit string that serves as both the
                // order id and the transaction time.
                String time = TimeUtil.dateToString(new Date(), "yyyyMMddHHmmss");
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("orderId", time);
                task.addParam("txnTime", time);
                break;
            case 21:
                // Sends the stored image as a "file" attachment named file.jpg, using filepath set
                // by selectPhotoPahtResult.
                task = ApiUtil.getTask(ApiUtil.quick_pic_url, taskId, true);
                task.addAttachment("file", new FileItem(filepath, "file.jpg"));
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String str, int tag) {
                dismissProgressDialog();
                switch (tag) {
                    case 9:
                        Datagram datagram = new Datagram(str);
                        // When success is not "true" nothing is shown; the progress dialog has
                        // already been dismissed above.
                        if ("true".equals(datagram.getStrFas("success"))) {
                            List<Map<String, String>> listMap = datagram.getItemsItem("paramsMap/entry");
                            int lisSize = listMap.size();
                            boolean isCheckCard = false;
                            // Scans the key/value entries for card_type and stops at the first
                            // credit card type; a missing card_type leaves isCheckCard false.
                            for (int i = 0; i < lisSize; i++) {
                                if (listMap.get(i).get("key").equals("card_type")) {
                                    String value = listMap.get(i).get("value");
                                    if ("准贷记卡".equals(value) || "贷记卡".equals(value)) {
                                        isCheckCard = true;
                                        break;
                                    }
                                }
                            }
                            // The card number travels under "tag" and the amount under "text",
                            // alongside the product name and OCR file names.
                            if (isCheckCard) {
                                Bundle bundle = new Bundle();
                                bundle.putString("text", txnAmt);
                                bundle.putString("tag", et_card_no.getText().toString().trim());
                                bundle.putString("productName", productName);
                                bundle.putString("ocrFileNames", ocrFileNames);
                                goActivity(QuickPaySetpActivity.class, bundle);
                            } else {
                                showToast("请使用信用卡交易");
                            }

                        }
                        break;
                    case 20:
                        // The payment serial is the text between "tn=" and "</br>"; if none is
                        // found, the payment control is not launched.
                        String tn = Util.getMiddleText(str, "tn=", "</br>");
                        LogUtils.d("快捷支付tn："+tn);
                        if (!TextUtils.isEmpty(tn)) {
                            UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, tn.trim(), "01");
                        }
                        break;
                    case 21:
                        dismissProgressDialog();
                        JSONObject jsonObject;
                        try {
                            // A successful reply has header.succeed "true"; the number is read
                            // from the header's "error" value and the file names from
                            // body.ocrFileNames.
                            jsonObject = new JSONObject(str);
                            JSONObject jsonObject2 = jsonObject.getJSONObject("header");
                            String succ = jsonObject2.getString("succeed");
                            if ("true".equals(succ)) {
                                JSONObject jsonObject3 = jsonObject.getJSONObject("body");
                                String card_number = jsonObject2.getString("error");
                                ocrFileNames=jsonObject3.getString("ocrFileNames");
                                // Setting the text fires the watcher, so a valid recognized number
                                // enables the pay button.
                                et_card_no.setText(card_number);
                            }else {
                                showToast("卡号识别不成功请重新拍照或手动输入");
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

    protected void selectPhotoPahtResult(Bitmap bitmap, String filepath) {
        this.filepath = filepath;
      // The preview is cut to 40% of the bitmap's size, e.g. 3000x2250 becomes 1200x900, and the
      // upload then starts.
      Bitmap  bitmap1 = Bimp.compressBitmap(filepath, (int) (bitmap.getWidth() * 0.4), (int) (bitmap.getHeight() * 0.4));
        iv_photo.setBackgroundDrawable(new BitmapDrawable(bitmap1));
        showProgressDialog();
        sendHttpRequest(21);
    }

    public File file;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Capture branch: the camera wrote to the file chosen in selectCamera.
        if (PHOTO_PZ==requestCode) {
            if (file != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the dimensions, so no pixels are loaded yet.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int width = options.outWidth;
                    int height = options.outHeight;

                    float sc = Math.max(width, height);
                    // Example: a 4000x3000 photo gives sc=4000 and scale 0.75, so the target is
                    // 3000x2250; the decoded bitmap is then scaled by the same factor.
                    if (sc > 3000) {
                        float scale = 3000 / sc;
                        options.inSampleSize = Bimp.caculateInSampleSize(options, (int) (width * scale), (int) (height * scale));
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // The rescaled copy goes to a new timestamped file, leaving the original
                        // capture untouched.
                        File imageFile = new File(fileCamera, new Date().getTime() + ".jpg");

                            FileOutputStream fos = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        selectPhotoPahtResult(bitmap, imageFile.getPath());
                    } else {
                        // Photos with no side over 3000 are decoded at full size and uploaded from
                        // the original path.
                        options.inSampleSize = 1;
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        selectPhotoPahtResult(bitmap, file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            } else if (bundle.containsKey("pay_result")) {
                // A pay_result value other than the three known ones leaves the message empty but
                // still opens the result screen.
                String msg = "";
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    msg = "支付成功！";
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }
                Bundle _b = new Bundle();
                _b.putString("text", msg);
                goActivity(QuickPayResultActivity.class, _b);
            }
        }
    }

    protected void selectCamera() {
        // The file name comes from the current milliseconds, and the field keeps it until
        // onActivityResult reads it back.
        file = new File(fileCamera, new Date().getTime() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, PHOTO_PZ);
    }

}
