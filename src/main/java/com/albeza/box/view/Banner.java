/*
 * Plain holder pairing an image resource id with a link string; the fields are public and the
 * getters only return them.
 */
package com.albeza.box.view;

/**
 * 轮播图数据：图片资源和点击后打开的链接（空链接点击无动作）
 */
public class Banner {
    public String link;
    public int resId;

    public String getLink() {
        return link;
    }

    public int getResId() {
        return resId;
    }
}
