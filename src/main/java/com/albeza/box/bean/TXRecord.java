/*
 * Holds one withdrawal entry: amount and cashFee as doubles, with status, a status message and
 * creation time as strings. Like the other IRecord types it can share an IRecord list, and because
 * it is Serializable it can travel in an Intent. An unset double reads as 0.0 rather than null.
 */
package com.albeza.box.bean;

import java.io.Serializable;

/**
 * 提现记录
 */
public class TXRecord implements IRecord, Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private String status;
	private String create_time;
	private double cashFee;
	private String statusMsg;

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

	public double getCashFee() {
		return cashFee;
	}

	public void setCashFee(double cashFee) {
		this.cashFee = cashFee;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
