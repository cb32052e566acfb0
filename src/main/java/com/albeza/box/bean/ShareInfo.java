/*
 * Process-wide holder for share content: titles for two targets, a description, a share URL and an
 * image URL. The fields start null and are filled by callers through setters. getInstance lazily
 * creates the single instance with double-checked locking on a volatile field.
 */
package com.albeza.box.bean;

import java.io.Serializable;

public class ShareInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private static volatile ShareInfo instance = null;
	
	public static ShareInfo getInstance() {
		if (instance == null) {
			synchronized (ShareInfo.class) {
				if (instance == null) {
					instance = new ShareInfo();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Package-private, so code in com.albeza.box.bean can also reach these fields directly.
	 */
	String titleFriend,titleZone,des,shareurl,imgurl;
	

	public String getTitleFriend() {
		return titleFriend;
	}

	public void setTitleFriend(String titleFriend) {
		this.titleFriend = titleFriend;
	}

	public String getTitleZone() {
		return titleZone;
	}

	public void setTitleZone(String titleZone) {
		this.titleZone = titleZone;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
