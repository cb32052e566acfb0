/*
 * Carries one notice and implements Parcelable so it can be sent between screens in an Intent or
 * Bundle. writeToParcel and the private Parcel constructor work as a pair: both handle the int id
 * first and then ten strings in one fixed order. CREATOR is the entry Android uses to rebuild
 * objects from that stream. Several fields have setters but no getters, yet they still travel
 * through the parcel.
 */
package com.albeza.box.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公告
 */
public class Notice implements Parcelable {

	private int id;
	private String noticeIsValid;
	private String noticeImg;
	private String createUser;
	private String topagenttag;
	private String noticeContent; // html
	private String noticeTitle;
	private String attachment;
	private String posType;
	private String createTime;
	private String link; // 非空时显示图片公告

	public Notice() {
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. Adding or moving a field on
	 * only one side shifts every later value into the wrong field.
	 */
	private Notice(Parcel in) {
		id = in.readInt();
		noticeIsValid = in.readString();
		noticeImg = in.readString();
		createUser = in.readString();
		topagenttag = in.readString();
		noticeContent = in.readString();
		noticeTitle = in.readString();
		attachment = in.readString();
		posType = in.readString();
		createTime = in.readString();
		link = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(noticeIsValid);
		dest.writeString(noticeImg);
		dest.writeString(createUser);
		dest.writeString(topagenttag);
		dest.writeString(noticeContent);
		dest.writeString(noticeTitle);
		dest.writeString(attachment);
		dest.writeString(posType);
		dest.writeString(createTime);
		dest.writeString(link);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks this field up by name when unparcelling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
		@Override
		public Notice createFromParcel(Parcel in) {
			return new Notice(in);
		}

		@Override
		public Notice[] newArray(int size) {
			return new Notice[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNoticeIsValid(String noticeIsValid) {
		this.noticeIsValid = noticeIsValid;
	}

	public String getNoticeImg() {
		return noticeImg;
	}

	public void setNoticeImg(String noticeImg) {
		this.noticeImg = noticeImg;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setTopagenttag(String topagenttag) {
		this.topagenttag = topagenttag;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setPosType(String posType) {
		this.posType = posType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
