/* Stand-in for the div base framework: base screen (layout, context, extras, initWidget, eventOnClick, helpers). */
package com.div.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.util.ScreenSwitch;

public abstract class ABBaseActivity extends FragmentActivity {

    protected Activity mContext;
    /** 启动参数, 没有时为空 Bundle */
    protected Bundle bundle;
    protected CustomDialog progressDialog;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        mContext = this;
        bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        initWidget();
        eventOnClick();
    }

    protected abstract int getLayoutId();

    protected abstract void initWidget();

    protected abstract void eventOnClick();

    /** 子类按 taskId 发请求 */
    protected void sendHttpRequest(int taskId) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) findViewById(id);
    }

    public void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /** 在 UI 线程显示, 新文字替换正在显示的 Toast */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        });
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    /** 以 startActivityForResult 打开, 不关闭当前界面 */
    public void goActivity(Class<?> cls, Bundle bundle) {
        ScreenSwitch.switchActivity(mContext, cls, bundle);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext);
        }
        progressDialog.show();
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, msg);
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
