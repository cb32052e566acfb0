/* Stand-in for the Umeng share SDK's platform names: the two WeChat targets the app shares to. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
