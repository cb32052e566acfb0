/* Stand-in for the div base framework: base fragment (layout, context, arguments, initWidget, eventOnClick, helpers). */
package com.div.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.util.ScreenSwitch;

public abstract class ABBaseFragment extends Fragment {

    protected Activity mContext;
    /** 参数, 没有时为空 Bundle */
    protected Bundle bundle;
    protected CustomDialog progressDialog;
    private View rootView;
    private Toast mToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        mContext = getActivity();
        bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        initWidget();
        eventOnClick();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initWidget();

    protected abstract void eventOnClick();

    protected void sendHttpRequest(int taskId) {
    }

    /** 在根布局中查找 (initWidget 时 getView() 还是 null) */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    View rootView() {
        return rootView;
    }

    public void setText(int viewId, String text) {
        ((TextView) rootView.findViewById(viewId)).setText(text);
    }

    public void showToast(final String text) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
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
}
