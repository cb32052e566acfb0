/*
 * Adds nothing to the Umeng WXCallbackActivity, which handles the WeChat callback itself.
 */
package com.albeza.box.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	
}
