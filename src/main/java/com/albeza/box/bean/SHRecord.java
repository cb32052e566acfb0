/*
 * Holds one referred merchant: mobile number, status and creation time, all strings. Implementing
 * IRecord lets the search screen return these records inside an IRecord list.
 */
package com.albeza.box.bean;

import java.io.Serializable;

/**
 * 推荐商户记录
 */
public class SHRecord implements IRecord, Serializable {

	private static final long serialVersionUID = 1L;

	private String mobile;
	private String status;
	private String create_time;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
