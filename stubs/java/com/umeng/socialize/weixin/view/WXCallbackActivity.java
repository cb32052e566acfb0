/* Stand-in for the Umeng share SDK's WXCallbackActivity: the screen WeChat opens to hand a share result back to
   the app. It reports the pending share's result to its listener and closes. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.ShareAction;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareAction share = ShareAction.pending;
        ShareAction.pending = null;
        if (share != null && share.listener != null) {
            if ("cancel".equals(System.getProperty("umeng.share.result"))) {
                share.listener.onCancel(share.platform);
            } else {
                share.listener.onResult(share.platform);
            }
        }
        finish();
    }
}
