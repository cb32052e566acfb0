/*
 * Shows the splash screen, asks the server for shared startup data and then moves on after a fixed
 * delay. initWidget sends the merPubData request. Its callback copies the download flag, download
 * URL, version text and login public key into static fields on AppUpdateUtil and CustomApplcation,
 * where later screens can read them. eventOnClick schedules navigation 1.5 seconds later on its
 * own, so the next screen does not wait for that reply. reqReadPhonePermission sets a
 * CheckPermissionUtil listener that sends the same request again when access is granted, and
 * onRequestPermissionsResult passes grant results back to that utility.
 */
package com.albeza.box.app;

import android.Manifest;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseActivity;
import com.div.android.util.ABAppUtil;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.AppUpdateUtil;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.CheckPermissionUtil;
import com.albeza.box.util.ParseUtil;

/**
 * 启动页Activity
 */
public class SplashActivity extends ABBaseActivity {

    /**
     * Requested under request code 100 by reqReadPhonePermission.
     */
    private static final String[] PERMISSION = new String[]{ // 动态获取权限
            Manifest.permission.READ_PHONE_STATE
    };

    // 存储、相机、定位权限
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    LinearLayout main_layout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initWidget() {
        // eventOnClick posts its delayed task through this view, so it must be assigned before
        // that method runs.
        main_layout = getViewById(R.id.main_layout);

        // APP启动时先获取更新信息和登录公钥
        sendHttpRequest(0);
    }

    @Override
    protected void eventOnClick() {
        // 1.5秒钟后跳转到下一个画面
        main_layout.postDelayed(new Runnable() {
            public void run() {
                // Without this check, a splash screen that has already closed would still open the
                // next screen.
                if (isFinishing()) { // 用户已按返回键离开
                    return;
                }
                // Example: with app version 2.1 and a stored KEY_IS_USE of 2.1 the user goes to
                // login; with nothing stored, the default 1.0 matches only a 1.0 build, so other
                // builds show the guide.
                if (ABAppUtil.getAppVersion().equals(ABPreferenceUtils.getStringParam(BaseCons.KEY_IS_USE, "1.0"))) {
                    goActivity(LoginActivity.class);
                } else {
                    goActivity(GuideActivity.class);
                }
                // Closing the splash screen keeps back navigation from returning to it.
                finish();

            }
        }, 1500);
    }

    // 请求公共数据
    @Override
    protected void sendHttpRequest(int taskId) {

        String tradeId = "merPubData"; // 接口编号

        Task task = ApiUtil.getTask(ApiUtil.siss_url, taskId);
        task.addParam("tradeId", tradeId);
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

            @Override
            public void onComplete(String result, int taskId) {

                ParseResult parseResult = ParseUtil.getDatagramResult(result);
                if (parseResult.isSucceed()) { // 请求报文成功

                    // These fields are still written if the reply arrives after navigation; on a
                    // failed reply or a network error they keep whatever value they already held.
                    AppUpdateUtil.downFlag = parseResult.getDatagram().get("downFlag");
                    AppUpdateUtil.downloadUrl = parseResult.getDatagram().get("downloadUrl");
                    AppUpdateUtil.verDesc = parseResult.getDatagram().get("verDesc");
                    CustomApplcation.publicKey = parseResult.getDatagram().get("loginPubkey");

                } else { // 请求报文失败
                    showToast("数据异常");
                }
            }

            @Override
            public void onException(int taskId) {
                showToast("网络异常");
            }
        });
    }


    /**
     * 申请读取设备唯一标识的权限
     */
    private void reqReadPhonePermission() {


        try {

            // 主动读取设备唯一标识
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {

                @Override
                public void onSuccess() {
                    // Sends the startup request again once the permission is granted.
                    sendHttpRequest(0);
                }

                @Override
                public void onFailure() {
                    finish();
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };
            CheckPermissionUtil.checkPermission(SplashActivity.this, PERMISSION, null, 100);

        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.permission_exception));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 100 and 101 are handled the same way; any other code goes only to super.
        if (requestCode == 100) { // 查询设备唯一标识授权
            CheckPermissionUtil.verifyPermissions(grantResults);
        } else if (requestCode == 101) { // 查询读写权限授权
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }
}
