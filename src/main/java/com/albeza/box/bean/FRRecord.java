/*
 * Holds one profit-share entry: a numeric amount, plus a status and a creation time as strings.
 * Implementing IRecord lets it sit in the same IRecord lists as the other record types.
 */
package com.albeza.box.bean;

import java.io.Serializable;

/**
 * 分润记录
 */
public class FRRecord implements IRecord, Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private String status;
	private String create_time;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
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
