/*
 * Holds one bank card bound for quick payment as five string fields with plain getters and
 * setters. It is Serializable with a fixed UID, so a card can be handed to another screen in an
 * Intent. Unset fields stay null, so readers must allow for missing values.
 */
package com.albeza.box.bean;

import java.io.Serializable;

/**
 * 快捷支付绑定的银行卡
 */
public class QuickCardModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String card_type;
	private String account_no;
	private String cid;
	private String bank_name;
	private String mobile_no;

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getAccount_no() {
		return account_no;
	}

	public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}
}
