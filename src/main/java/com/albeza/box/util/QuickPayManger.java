package com.albeza.box.util;

import com.albeza.box.bean.QuickCardModel;

import java.util.ArrayList;

/**
 * Process-wide singleton holding quick-pay input; the values persist until clear() resets them.
 */
public class QuickPayManger {
	private boolean hasSetPass = false;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile QuickPayManger instance = null;

	private QuickPayManger() {
		// noop.
	}

	private ArrayList<QuickCardModel> list = new ArrayList<QuickCardModel>();

	private String amount;
	private String cvv2;
	private String cardType;
	private String bandId;
	private String mobile_no;

	public static QuickPayManger getInstance() {
		if (instance == null) {
			synchronized (QuickPayManger.class) {
				if (instance == null) {
					instance = new QuickPayManger();
				}
			}
		}
		return instance;
	}

	public boolean isHasSetPass() {
		return hasSetPass;
	}

	public void setHasSetPass(boolean hasSetPass) {
		this.hasSetPass = hasSetPass;
	}

	public ArrayList<QuickCardModel> getList() {
		return list;
	}

	/**
	 * The previous list is cleared before being replaced, so a caller still holding it from
	 * getList sees it empty; the list from getList passed back is kept as it is. The given list
	 * itself is kept, not copied.
	 */
	public void setList(ArrayList<QuickCardModel> list) {
		if (this.list != list) {
			this.list.clear();
		}
		this.list = list;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBandId() {
		return bandId;
	}

	public void setBandId(String bandId) {
		this.bandId = bandId;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	/**
	 * Resets only the payment fields; hasSetPass and the card list are kept.
	 */
	public void clear() {
		amount = null;
		cvv2 = null;
		cardType = null;
		bandId = null;
		mobile_no = null;
	}

}
