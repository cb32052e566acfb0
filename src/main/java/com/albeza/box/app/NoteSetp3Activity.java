/*
 * Collects four or five photos for an application and uploads them together with the data held in
 * the NoteBean singleton. Tapping an image sets index and nowPath. It then launches either a card
 * scanner (request 150 or 160) or the inherited camera flow. Both routes end in
 * selectPhotoPahtResult, which stores the file path in the slot chosen by index and enables
 * btn_next once every required file exists. When FaceInfo's auto-check switch is "1", the gesture
 * photo is hidden and not required, and goNext hands the built Task to FacePhotoActivity instead
 * of uploading here. A successful upload clears NoteBean, sets open status "2" and opens
 * NoteSetp4Activity.
 */
package com.albeza.box.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.view.RoundAngleImageView;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.NoteBean;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class NoteSetp3Activity extends ABPhotoActivity implements View.OnClickListener{

    RoundAngleImageView iv_sfzzm,iv_sfzfm,iv_scffzzp,iv_yhkzm,iv_bryzz;
    Button btn_next;
    /**
     * Saved image paths, one per slot: file1Path from iv_sfzzm, file2Path from iv_sfzfm, file3Path
     * from iv_scffzzp, file4Path from iv_yhkzm and file5Path from iv_bryzz. A null path or a file
     * that no longer exists keeps btn_next disabled.
     */
    String file1Path,file2Path,file3Path,file4Path,file5Path;
    File file1,file2,file3,file4;
    NoteBean noteBean;
    TextView tv_bryzz;
    /**
     * Holds the view id of the last tapped image so that the later photo or scan result lands in
     * the right slot. While it is -1, no case in selectPhotoPahtResult matches and a result is not
     * stored.
     */
    int index = -1;//标识掉哪个添加图片
    /**
     * arrs and ids are parallel, eight entries each, and are indexed by the same random value.
     * arrs gives the saved file and attachment name of the gesture photo, and ids gives the
     * drawable shown in iv_bryzz.
     */
    String arrs[] = {"gesture_0","gesture_1","gesture_2","gesture_3","gesture_4","gesture_5","gesture_6","gesture_8"};
    int ids[] = {R.drawable.icon_auth_shoushi0,R.drawable.icon_auth_shoushi1,R.drawable.icon_auth_shoushi2,R.drawable.icon_auth_shoushi3,R.drawable.icon_auth_shoushi4,R.drawable.icon_auth_shoushi5,R.drawable.icon_auth_shoushi6,R.drawable.icon_auth_shoushi7};
    /**
     * Chosen once per screen in initWidget. For example, 3 shows ids[3] and saves and uploads the
     * photo as gesture_3.jpg.
     */
    int random ; // 随机手势

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notesetp3;
    }

    @Override
    protected void initWidget() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.albeza.exit");
        // Any "com.cn.albeza.exit" broadcast closes this screen. The receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,intentFilter);

        // nextInt(8) yields 0 to 7, exactly the index range of arrs and ids.
        random = new Random().nextInt(8);
        noteBean = NoteBean.getInstance();
        btn_next = getViewById(R.id.btn_next);
        iv_sfzzm = getViewById(R.id.iv_sfzzm);
        iv_sfzfm = getViewById(R.id.iv_sfzfm);
        iv_scffzzp = getViewById(R.id.iv_scffzzp);
        iv_yhkzm = getViewById(R.id.iv_yhkzm);
        iv_bryzz = getViewById(R.id.iv_bryzz);
        tv_bryzz = getViewById(R.id.tv_bryzz);

        //根据控件计算高一样
        iv_sfzzm.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every draw, so the inherited height and width keep tracking the
                // measured size of iv_sfzzm. Returning true lets the draw go ahead.
                height = iv_sfzzm.getMeasuredHeight();
                width = iv_sfzzm.getMeasuredWidth();
                return true;
            }
        });

        //活体检测
        if ( "1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
            // With the auto-check switch at "1" the gesture photo is not collected, so its image
            // and label are removed from the layout.
            iv_bryzz.setVisibility(View.GONE);
            tv_bryzz.setVisibility(View.GONE);
        }
    }

    @Override
    protected void eventOnClick() {
        btn_next.setOnClickListener(this);
        iv_sfzzm.setOnClickListener(this);
        iv_sfzfm.setOnClickListener(this);
        iv_scffzzp.setOnClickListener(this);
        iv_yhkzm.setOnClickListener(this);
        iv_bryzz.setOnClickListener(this);
        getViewById(R.id.tv_rzgf).setOnClickListener(this);

        // Next starts disabled; only selectPhotoPahtResult enables it once the required files
        // exist.
        btn_next.setEnabled(false);
        btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);

        iv_bryzz.setImageResource(ids[random]);

        // Asks for storage and camera access under request code 100. The outcome comes back
        // through onRequestPermissionsResult to doSomething or doFailSomething, both bound to that
        // code.
        PermissionGen.needPermission(mContext, 100,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                });

    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething(){

    }

    /**
     * Called by PermissionGen when request 100 fails. The dialog cannot be cancelled, and both
     * buttons close this screen; the first also opens the system app-details page for package
     * com.albeza.box.app.
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething(){
        final CustomDialog mCustomDialog = new CustomDialog(mContext);
        mCustomDialog.setCancelable(false);
        mCustomDialog.setTitles("温馨提示");
        mCustomDialog.setMessage(getString(R.string.permission_camera_denied));
        mCustomDialog.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", "com.albeza.box.app", null));
                startActivity(intent);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding here is what lets PermissionGen route the result to the @PermissionSuccess or
        // @PermissionFail method with the matching code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
               goNext();
                break;
            case R.id.iv_sfzzm:
                // nowPath names the file the capture is saved to, and index picks the slot its
                // result fills. Both must be set before the capture is launched.
                setNowPath(getString(R.string.select_photo1));
                index = R.id.iv_sfzzm;
                if ( "1".equals(FaceInfo.getInstance().getAutoCheckSwitch()) ){

                    // Request 150 serves both card sides: this slot asks for FRONT mode with the
                    // face crop, and iv_sfzfm asks for BACK. onActivityResult tells the sides
                    // apart only through index.
                    Intent scanIntent = new Intent(this, IDCardActivity.class);
                    scanIntent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    scanIntent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
                    scanIntent.putExtra("com.sensetime.idcard.face", true);
                    scanIntent.putExtra("com.sensetime.card.image", true);
                    scanIntent.putExtra("com.sensetime.card.rectifiedImage", true);
                    scanIntent.putExtra("com.sensetime.card.scanTips", "请将身份证与扫描边缘对齐，并保持设备稳定");
                    scanIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
                    startActivityForResult(scanIntent, 150);

                }else {
                    selectCamera();
                }
                break;
            case R.id.iv_sfzfm:
                setNowPath(getString(R.string.select_photo2));
                index = R.id.iv_sfzfm;
                if ( "1".equals(FaceInfo.getInstance().getAutoCheckSwitch()) ){
                    Intent scanIntent = new Intent(this, IDCardActivity.class);
                    scanIntent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    scanIntent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
                    scanIntent.putExtra("com.sensetime.card.image", true);
                    scanIntent.putExtra("com.sensetime.card.rectifiedImage", true);
                    scanIntent.putExtra("com.sensetime.card.scanTips", "请将身份证与扫描边缘对齐，并保持设备稳定");
                    scanIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
                    startActivityForResult(scanIntent, 150);

                }else {
                    selectCamera();
                }
                break;
            // This slot and the gesture slot always use the inherited camera flow, whatever the
            // switch says.
            case R.id.iv_scffzzp:
                setNowPath(getString(R.string.select_photo3));
                index = R.id.iv_scffzzp;
                selectCamera();
                break;
            case R.id.iv_bryzz:
                // The gesture photo is named after the random gesture, e.g. gesture_3, which is
                // also its upload attachment name.
                setNowPath(arrs[random]);
                index = R.id.iv_bryzz;
                selectCamera();
                break;
            case R.id.tv_rzgf:
                goActivity(AuthExamActivity.class);
                break;
            case R.id.iv_yhkzm:
                setNowPath(getString(R.string.select_photo4));
                index = R.id.iv_yhkzm;
                if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
                    //银行卡
                    Intent scanIntent = new Intent(this, BankCardActivity.class);
                    scanIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
                    scanIntent.putExtra("com.sensetime.card.rectifiedImage", true);
                    scanIntent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    scanIntent.putExtra("com.sensetime.card.scanTips", "请将银行卡与扫描边缘对齐，并保持设备稳定");
                    startActivityForResult(scanIntent, 160);

                }else {
                    selectCamera();
                }
                break;

        }
    }

    // 跳转下一步
    private void goNext() {
        // With the switch at "1", the Task is built now but sent later: it is parked in FaceInfo
        // for FacePhotoActivity. Otherwise it is uploaded here through sendHttpRequest with task
        // id 5.
        if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
            Task task = getTaskParam(5);
            FaceInfo.getInstance().setTask(task);
            goActivity(FacePhotoActivity.class);
        }else {
           sendHttpRequest(5);
        }
    }


    @Override
    protected String getPhotoPath() {
        return "albeza";
    }

    @Override
    protected void setNowPath(String nowPath) {
        this.nowPath = nowPath;
    }


    /**
     * Called both by the inherited photo flow and by onActivityResult after a scan. It stores the
     * path in the slot named by index, shows the bitmap, and re-evaluates btn_next on every call.
     */
    @Override
    protected void selectPhotoPahtResult(Bitmap bitmap, String filepath) {
        switch (index){
            case R.id.iv_sfzzm:
                file1Path = filepath;
                iv_sfzzm.setImageBitmap(bitmap);
                break;
            case R.id.iv_sfzfm:
                file2Path = filepath;
                iv_sfzfm.setImageBitmap(bitmap);
                break;
            case R.id.iv_scffzzp:
                file3Path = filepath;
                iv_scffzzp.setImageBitmap(bitmap);
                break;
            case R.id.iv_bryzz:
                file5Path = filepath;
                iv_bryzz.setImageBitmap(bitmap);
                break;
            case R.id.iv_yhkzm:
                file4Path = filepath;
                iv_yhkzm.setImageBitmap(bitmap);
                break;
        }

        // Each required path is checked for null and for the file still existing. With the switch
        // at "1", files 1 to 4 suffice; otherwise file5Path is needed too. Example: switch "0",
        // four card photos taken and no gesture photo, so next stays disabled.
        if (file1Path != null && new File(file1Path).exists() && file2Path != null && new File(file2Path).exists() &&
                file3Path != null && new File(file3Path).exists() && file4Path != null && new File(file4Path).exists()){
            if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
                btn_next.setEnabled(true);
                btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
            }else {
                if (file5Path != null && new File(file5Path).exists()){
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
                }else {
                    btn_next.setEnabled(false);
                    btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
                }
            }
        }else {
            btn_next.setEnabled(false);
            btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }

    }

    /**
     * Builds the upload Task for id 5 from the NoteBean singleton and the captured files; any
     * other id returns null.
     */
    public Task getTaskParam(int taskId) {
        Task task = null;
        switch (taskId){
            case 5:
                task = ApiUtil.getTask(ApiUtil.note_message_url,taskId,true);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("merchant_name", noteBean.getShmc());
                task.addParam("account_no", noteBean.getKh());
                task.addParam("id_card_no", noteBean.getSfzh().toUpperCase());
                // bank_name joins getKhh and getZh with no separator.
                task.addParam("bank_name", noteBean.getKhh()+noteBean.getZh());
                task.addParam("account_name", noteBean.getKhm());
                task.addParam("cnaps_no", noteBean.getCnaps_no());
                task.addParam("address", noteBean.getAdds());
                task.addParam("province", noteBean.getProvince());
                task.addParam("city", noteBean.getCitys());
                task.addParam("account_province", noteBean.getAccount_province());
                task.addParam("account_city", noteBean.getAccount_city());
                // The identity status comes from the face-check field when the switch is "1" and
                // from the plain field otherwise. auto_check_switch tells the server which one was
                // sent.
                if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
                    task.addParam("check_identity_status",noteBean.getCheck_face_identity_status());
                    task.addParam("auto_check_switch","1");
                }else {
                    task.addParam("check_identity_status",noteBean.getCheck_identity_status());
                    task.addParam("auto_check_switch","0");
                }
                // hmac is computed over the params collected so far and added after them; the file
                // attachments are only added afterwards.
                String hmac = task.getHMACM("API",ApiUtil.note_message_suffix,task.getParams());
                task.addParam("hmac",hmac);

                // Attachment keys and file names reuse the same string resources that onClick sets
                // as nowPath, so each upload is named like its saved file.
                task.addAttachment(getString(R.string.select_photo1),new FileItem(file1Path,getString(R.string.select_photo1)+".jpg"));
                task.addAttachment(getString(R.string.select_photo2),new FileItem(file2Path,getString(R.string.select_photo2)+".jpg"));
                task.addAttachment(getString(R.string.select_photo3),new FileItem(file3Path,getString(R.string.select_photo3)+".jpg"));
                task.addAttachment(getString(R.string.select_photo4),new FileItem(file4Path,getString(R.string.select_photo4)+".jpg"));

                // The gesture photo is attached only when the switch is not "1", matching when it
                // is required for enabling next.
                if (!"1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
                    task.addAttachment(arrs[random],new FileItem(file5Path,arrs[random]+".jpg"));
                }

                break;
        }
        return task;
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        Task task = null;
        switch (taskId){
            case 5:
                // The progress dialog opened here is closed in both callbacks below.
                showProgressDialog("资料上传中...");
                task = getTaskParam(taskId);
                break;
        }

        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String result, int id) {
                dismissProgressDialog();
                ParseResult parseResult = ParseUtil.getParseResult(result);
                if (parseResult.isSucceed()) {
                    // On success the pending application data is cleared and open status set to
                    // "2" before moving on to the last step.
                    noteBean.remove(); // 清空开户信息
                    UserData.getInstance().setOpenStatus("2");
                    goActivity(NoteSetp4Activity.class);
                }else{
                    showToast(parseResult.getError());
                }
            }

            @Override
            public void onException(int id) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only scanner results are handled here: 150 (card sides) and 160 (bank card) come from
        // onClick, and every other code goes to the inherited handler.
        if (requestCode == 150 || requestCode == 160) {
            switch (resultCode) {
                // The toasts give the codes' meaning: 0 cancelled, 1 success, 2 camera unavailable
                // or access refused, 3 recognizer failed to start, anything else unknown.
                case 0:
                    Toast.makeText(getApplicationContext(), "扫描被取消", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (requestCode == 150){
                        IDCard idcard = data.getParcelableExtra("com.sensetime.card.scanResult");

                        // Only the rectified image is saved and used. The parsed IDCard is checked
                        // afterwards only to warn when it is missing or has an unexpected side.
                        byte[] rectifiedImageByteArray = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
                        if(rectifiedImageByteArray != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(rectifiedImageByteArray, 0, rectifiedImageByteArray.length);
                            // The target is fileCamera/nowPath.jpg, so scanning the same slot
                            // again overwrites the earlier image. With no nowPath, the current
                            // time in milliseconds is used as the name.
                            File file;
                            // 图片的保存路径
                            if (TextUtils.isEmpty(nowPath)){
                                file = new File(fileCamera, new Date().getTime()+".jpg");
                            }else {
                                file = new File(fileCamera, nowPath+".jpg");
                            }

                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                // Written as JPEG at quality 100 before selectPhotoPahtResult
                                // runs, so that its existence check finds the file. If writing
                                // throws, the slot is left unchanged.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();

                                selectPhotoPahtResult(bitmap, file.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if(idcard == null) {
                            Toast.makeText(getApplicationContext(), "身份证识别结果出现异常", Toast.LENGTH_SHORT).show();
                        } else if(idcard.getSide() == IDCard.Side.FRONT) {

                        } else if(idcard.getSide() == IDCard.Side.BACK) {

                        } else {
                            Toast.makeText(getApplicationContext(), "身份证识别结果出现异常", Toast.LENGTH_SHORT).show();
                        }
                    }else if (requestCode == 160){
                        BankCard bankCard = data.getParcelableExtra("com.sensetime.card.scanResult");
                        byte[] rectifiedImageByteArray = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
                        if (rectifiedImageByteArray != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(rectifiedImageByteArray, 0, rectifiedImageByteArray.length);

                            // Copies into a mutable bitmap, falling back to ARGB_8888 when the
                            // decoded config is null.
                            bitmap = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), true);

                            File file;
                            // 图片的保存路径
                            if (TextUtils.isEmpty(nowPath)){
                                file = new File(fileCamera, new Date().getTime()+".jpg");
                            }else {
                                file = new File(fileCamera, nowPath+".jpg");
                            }

                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();

                                selectPhotoPahtResult(bitmap, file.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The image has already been saved and shown even when no BankCard was
                        // parsed; this only warns.
                        if ( bankCard == null ){
                            Toast.makeText(this, "银行卡识别结果出现异常", Toast.LENGTH_LONG).show();
                        }
                    }


                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "Recognizer无法初始化", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "未知结果", Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
