/* Stand-in for the Umeng share SDK's WXCallbackActivity: the screen WeChat opens to hand a share/login result back to
   the app. With no WeChat here there is no result to hand over, so it closes and returns to the app at once. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
