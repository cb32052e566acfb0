/* Stand-in for the Umeng share SDK's ShareAction: hands the page to "WeChat", which is not on this host. As WeChat
   does after a share, it returns to the app through the app's wxapi.WXEntryActivity, which reports the result to the
   listener: shared, or cancelled when the system property umeng.share.result is "cancel". */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    /** The share WeChat is handling, until it comes back through WXCallbackActivity. */
    public static ShareAction pending;

    private final Activity activity;
    public SHARE_MEDIA platform;
    public UMWeb web;
    public UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        pending = this;
        activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity"));
    }
}
