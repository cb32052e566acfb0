/*
 * Shows a signature pad for a card payment, saves the drawn signature as a PNG and then either
 * moves on to the next payment step or submits the swipe transaction and uploads the signature.
 * initWidget reads the card data, amount and order key from the incoming bundle. The next button
 * checks the signature, and takeScreenShot saves it under a timestamp name. When the card device
 * has a password key, request 106 posts the transaction, and on success it copies the result into
 * the bundle and chains request 107, which uploads the saved image. The bundle and tempOrderId are
 * shared across these steps, so 107 relies on both takeScreenShot and a successful 106 having run
 * first.
 */
package com.albeza.box.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.log.LogUtils;
import com.div.android.util.ABFileUtil;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.enc.Md5;
import com.albeza.box.util.RandomUtils;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.albeza.box.view.ElectronWriteName;
import com.xml.parse.Datagram;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名界面
 *
 */
public class PaySetp3Activity extends DeviceActivity implements View.OnClickListener {
    /**
     * Directory below ABFileUtil.SD_CARD_PATH. takeScreenShot saves into it and request 107
     * rebuilds the upload path from it, so both must use the same value.
     */
    public static String signPic = "/SfastBox/";

    private TextView tv_del;
    private Button btn_next;
    private TextView tv_amount;
    /**
     * The signature pad sits at index 0 of WriteUserName, and invalidateLayoout swaps it for a
     * fresh instance.
     */
    private ElectronWriteName drawname = null;
    private RelativeLayout WriteUserName = null;
    private int screenWidth;
    private int screenHeight;
    /**
     * Card data from the bundle key "cardinfo". Request 106 uses some entries for its MACs and
     * also forwards every entry as a request parameter.
     */
    Map<String,String> cardInfo;
    //计算之前的流水号
    long orderIdKeyBefore;
    //计算之后的流水号
    long orderIdKeyAfter;
    String signPicPath="";

    /**
     * Millisecond timestamp set by takeScreenShot that names the saved PNG. Request 107 reads it
     * to find the file.
     */
    private String tempOrderId ;

    CustomDialog mCustomDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paysetp3;
    }

    @Override
    protected void initWidget() {
        // Full display size is kept so that invalidateLayoout can build a replacement pad with the
        // same dimensions.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        drawname = new ElectronWriteName(mContext, screenWidth, screenHeight);
        titleBar = getViewById(R.id.titleBar);
        tv_del = getViewById(R.id.tv_sign_del);
        tv_amount = getViewById(R.id.tv_amount);
        WriteUserName = getViewById(R.id.write_user_name_space);
        btn_next = getViewById(R.id.btn_next);
        // Inserted at index 0 so invalidateLayoout can remove it by position.
        WriteUserName.addView(drawname, 0);

        cardInfo= (Map<String, String>) bundle.getSerializable("cardinfo");
        // parseLong throws NumberFormatException if "orderIdKeyBefore" is missing or not numeric.
        orderIdKeyBefore = Long.parseLong(bundle.getString("orderIdKeyBefore"));
        // The unshifted key is sent as billNo and the shifted key goes into the hmac; for example,
        // a key of 1000 gives 20182818.
        orderIdKeyAfter = orderIdKeyBefore+20181818;
        LogUtils.d("计算之后的orderIdKey="+orderIdKeyAfter);

        tv_amount.setText("金额：" + bundle.getString("money") + "元");

        goActivity(PaySignWarnActivity.class);
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setShowRight(View.INVISIBLE);
        tv_del.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_sign_del:
                // Replaces the pad with a new instance first, so cleanSignStatus runs on the fresh
                // pad.
                invalidateLayoout();
                drawname.cleanSignStatus();
                break;

            case R.id.btn_next:

                showToast("正在检测签名合法性，请稍候...");

                try {
                    // Both checks run on the pad. Any exception is only printed, so the button
                    // state and the screen stay as they are.
                    if (drawname.isSignature()) {
                        if (drawname.isSignOk()) {
                            // Disabled to block a second submit while the request is running. The
                            // 106 callbacks enable it again.
                            btn_next.setEnabled(false);
                            takeScreenShot(drawname);
                        } else {
                            showToast("签名不合法");
                        }
                    } else {
                        btn_next.setClickable(true);
                        showToast("请签名");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }

    }

    /**
     * 屏幕截图，保存为图片
     *
     * @param view 屏幕截图，其实就是View
     */
    public void takeScreenShot(View view) throws Exception {
        // Drawing cache must be enabled and built so that getDrawingCache returns the pad's
        // current pixels.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bitmap = view.getDrawingCache();


        // A timestamp name gives each capture its own file.
        tempOrderId = ""+System.currentTimeMillis();

        ABFileUtil.saveBitmap2SDWithCapacity(signPic, tempOrderId + ".png", bitmap, 200);

        // The "diviDevice" entry decides between submitting here and handing the bundle to
        // PaySetp4Activity. Both branches pass tempOrderId along.
        if(Util.isHavePwdKey(cardInfo.get("diviDevice"))) {

            bundle.putString("tempOrderId",tempOrderId);
            showProgressDialog();
            sendHttpRequest(106);
        }else{
            bundle.putString("tempOrderId",tempOrderId);
            goActivity(PaySetp4Activity.class,bundle);
        }

    }

    /**
     * 简单检测签名是否合法
     */
    private boolean checkSign(Bitmap bitmap) {
        // Counts pixels whose red, green and blue are all 0 and passes only when that count
        // exceeds twice (width + height); for example, a 300x100 bitmap needs more than 800 black
        // pixels. It also makes the next button clickable again as a side effect.
        boolean bok = false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int black_n = 0;
        int rgb;
        int red;
        int green;
        int blue;
        int while_n = 0;

        HashMap<String,String> map = new HashMap<String, String>();
        for (int x=0;x<width;x++){
            for (int y=0;y<height;y++) {
                rgb = bitmap.getPixel(x, y);
                red = Color.red(rgb);
                blue = Color.blue(rgb);
                green = Color.green(rgb);

                if (red == 0 && blue == 0 && green == 0)
                    black_n++;

                if(red == blue && blue == green) {
                    if (red != 0)
                        while_n++;
                }
            }
        }


        int miniValue = width + height;

        btn_next.setClickable(true);

        if (black_n > miniValue * 2) {
            bok = true;
        }

        return bok;
    }

    /**
     * Discards the current pad and inserts a new, empty one at the same index. Does nothing if
     * drawname is already null.
     */
    private void invalidateLayoout() {
        if (drawname != null) {
            drawname = null;
            WriteUserName.removeViewAt(0);
            drawname = new ElectronWriteName(mContext, screenWidth, screenHeight);
            WriteUserName.addView(drawname, 0);
            WriteUserName.invalidate();
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        Task task = null;

        switch (taskId){
            case 106:

                //刷卡交易
                task = ApiUtil.getTask(ApiUtil.SWIP_CARD_URL, taskId);
                //是否快速提现， 0:不直接提现 1:直接提现
                boolean noBankId = TextUtils.isEmpty(bundle.getString("bankId"));

                task.addParam("fastGetMoney",noBankId?"0":"1");

                task.addParam("settleId",bundle.getString("bankId"));
                task.addParam("tradeId","merGather");
                task.addParam("amount",bundle.getString("money"));
                task.addParam("billNo",orderIdKeyBefore+"");

                String tempTrackMsg = cardInfo.get("trackMsg");

                // Plain concatenation of phone, money, track data and shifted key, in that order,
                // then MD5. Changing the order or the key changes the hmac.
                String tempHmac =UserData.getInstance().getPhone()+bundle.getString("money")+tempTrackMsg+orderIdKeyAfter;
                String hmac = Md5.encode(tempHmac);
                LogUtils.d("hmac md5后="+hmac);
                task.addParam("hmac",hmac);
                //设备磁道和密码做完md5
                String MD5 = cardInfo.get("divNo") + cardInfo.get("trackMsg") + cardInfo.get("cardPwd") +bundle.getString("money") + cardInfo.get("transTime");
                String md = Md5.encode(MD5);
                LogUtils.d("md之后数据："+md);
                task.addParam("transMac",md);
                task.addParam("merchantNo",UserData.getInstance().getMerchantNo());
                // 14-character timestamp followed by RandomUtils.getRandomNumbers(4).
                task.addParam("mbsSeqNo", TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
                task.addParam("loginMobile",UserData.getInstance().getPhone());
                task.addParam("transSource","SUPER_K");

                // Card entries are added after the fixed parameters.
                for (Map.Entry<String, String> entry : cardInfo.entrySet()) {
                    task.addParam(entry.getKey(), entry.getValue());
                }
                break;
            case 107:
                task = ApiUtil.getTask(ApiUtil.SIGN_UPLOAD_URL,taskId,true);

                // Must match the path takeScreenShot saved to, so it is built from signPic and
                // tempOrderId. It is also stored in the bundle for later screens.
                signPicPath = ABFileUtil.SD_CARD_PATH + signPic + tempOrderId + ".png";

                bundle.putString("signPicPath",signPicPath);

                // The local file is named after tempOrderId, but it is uploaded under the orderId
                // that the 106 response returned.
                FileItem fileitem = new FileItem(signPicPath, bundle.getString("orderId")+".png");
                Map<String, FileItem> fileItems = new HashMap<String, FileItem>();
                fileItems.put("signPic", fileitem);
                task.setAttachments(fileItems);

                break;
        }

        // One callback serves both requests and branches on the tag, which carries the task id 106
        // or 107.
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String result, int tag) {
                switch (tag) {
                    case 106:
                        btn_next.setEnabled(true);
                        Datagram dataParam = new Datagram(result);

                        dataParam.getHeader("mbsSeqNo");
                        // On success, response fields are copied into the bundle, some under new
                        // keys (acqMerchantNo becomes posMid, acqBatchNo becomes batchno). The
                        // upload is then chained, and the progress dialog stays open until 107
                        // answers.
                        if ("true".equals(dataParam.getHeader("succeed"))) {
                                    bundle.putString("acqMerchantName", dataParam.get("acqMerchantName"));
                                    bundle.putString("posMid", dataParam.get("acqMerchantNo"));
                                    bundle.putString("terminalNo", dataParam.get("acqTerminalNo"));
                                    bundle.putString("cardNo", dataParam.get("cardNo"));
                                    bundle.putString("bankName", dataParam.get("bankName"));
                                    bundle.putString("acquirer", dataParam.get("acqUirer"));
                                    bundle.putString("transType", dataParam.get("transType"));
                                    bundle.putString("acqSerialNo", dataParam.get("acqSerialNo"));
                                    bundle.putString("batchno", dataParam.get("acqBatchNo"));
                                    bundle.putString("referenceno", dataParam.get("acqReferenceNo"));
                                    bundle.putString("authorizationcode", dataParam.get("acqAuthNo"));
                                    bundle.putString("transTime", dataParam.get("transTime"));
                                    bundle.putString("amount", dataParam.get("amount"));
                                    bundle.putString("orderId", dataParam.get("orderId"));
                                    bundle.putString("fee", dataParam.get("fee"));
                                    sendHttpRequest(107);
                        }
                        // A "false" result closes the dialog and opens PaySetp6Activity with
                        // errMsg and success set to "no".
                        if ("false".equals(dataParam.getHeader("succeed"))) {
                            dismissProgressDialog();
                            String errMessage = dataParam.getHeader("errMsg");
                            bundle.putString("errMsg",errMessage);
                            bundle.putString("success","no");
                            goActivity(PaySetp6Activity.class,bundle);

                        }



                        break;
                    case 107:
                        // Closes the progress dialog opened in takeScreenShot, since 106 leaves it
                        // open on success.
                        dismissProgressDialog();
                        Datagram signDataParam = new Datagram(result);
                        if ("true".equals(signDataParam.getHeader("succeed"))) {

                            LogUtils.d("签名照上传成功");
                            goActivity(PaySetp7Activity.class,bundle);
                        }
                        // Retry resends 107 with the same tempOrderId and bundle, so the same
                        // saved image is uploaded again. The dialog cannot be cancelled, so
                        // retrying is the only way out.
                        if("false".equals(signDataParam.getHeader("succeed"))){
                            LogUtils.d("签名照上传失败");
                            signDataParam.getHeader("errMsg");
                            mCustomDialog = new CustomDialog(mContext);
                            mCustomDialog.setCancelable(false);
                            mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendHttpRequest(107);
                                }
                            }).show();
                        }
                        break;

                }
            }

            @Override
            public void onException(int tag) {
                // The dialog is closed for both tags. 106 enables the button again and shows a
                // toast, and 107 offers the same retry dialog as an upload failure.
                dismissProgressDialog();
                switch (tag) {
                    case 106:
                        btn_next.setEnabled(true);
                        showToast(getString(R.string.network_err));
                        break;
                    case 107:
                        mCustomDialog = new CustomDialog(mContext);
                        mCustomDialog.setCancelable(false);
                        mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendHttpRequest(107);
                            }
                        }).show();
                        LogUtils.d("签名照上传回应");
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the current pad, which is the latest instance after any invalidateLayoout.
        drawname.recyBitp();
    }
}
