/*
 * Process-wide holder of the promoter account figures: withdrawable balance, total share amount
 * and merchant counts by level, plus fee, minimum and flag settings. saveInfo updates only the
 * keys present in a server reply, turning each value into text. The withdrawal screen reads the
 * balance, cash fee and minimum from here. reSetInfo swaps in a fresh instance with defaults.
 */
package com.albeza.box.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiSHInfo {

	private static volatile TuiSHInfo instance = null;
	/**
	 * 可提现金额
	 */
	private String shareBalance = "0.00";
	/**
	 * 商户总数
	 */
	private String merAll = "0";
	/**
	 * 一级商户
	 */
	private String merOne = "0";
	/**
	 * 二级商户
	 */
	private String merTwo = "0";
	/**
	 * 三级商户
	 */
	private String merThree = "0";

	/**
	 * 累计分润金额
	 */
	private String shareTotalAmount = "0.00";
	private JSONObject agentInfo;
	/**
	 * 代理商的商户注册推送的状态
	 */
	private String merPush;
	private boolean superPush;
	private boolean autoCheck;
	private boolean isOem;

	/**
	 * Both start at 0.00 and saveInfo never sets them, so until setMinMoney and setCashFee are
	 * called the withdrawal checks apply no minimum and no fee.
	 */
	private double minMoney = 0.00;
	private double cashFee = 0.00;
	public static TuiSHInfo getInstance() {
		if (instance == null) {
			synchronized (TuiSHInfo.class) {
				if (instance == null) {
					instance = new TuiSHInfo();
				}
			}
		}
		return instance;
	}

	/**
	 * Each value becomes text through "" + get, so the number 12.5 becomes "12.5" and a JSON null
	 * becomes "null"; keys that are absent keep their previous values.
	 */
	public void saveInfo(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("shareBalance")) {
			TuiSHInfo.getInstance().setShareBalance("" + jsonObject.get("shareBalance"));// 可提现金额
		}
		if (jsonObject.has("shareTotalAmount")) {
			TuiSHInfo.getInstance().setShareTotalAmount("" + jsonObject.get("shareTotalAmount"));// 累计分润金额
		}
		if (jsonObject.has("merAll")) {
			TuiSHInfo.getInstance().setMerAll("" + jsonObject.get("merAll"));// 商户总数
		}
		if (jsonObject.has("merOne")) {
			TuiSHInfo.getInstance().setMerOne("" + jsonObject.get("merOne"));// 一级商户
		}
		if (jsonObject.has("merTwo")) {
			TuiSHInfo.getInstance().setMerTwo("" + jsonObject.get("merTwo"));// 二级商户
		}
		if (jsonObject.has("merThree")) {
			TuiSHInfo.getInstance().setMerThree("" + jsonObject.get("merThree"));// 三级商户
		}
	}


	/**
	 * Replaces the singleton instead of clearing fields, so references taken earlier still point
	 * at the old data; callers need to call getInstance again.
	 */
	public void reSetInfo() {
		instance = new TuiSHInfo();
	}
	
	public String getShareBalance() {
		return shareBalance;
	}

	public void setShareBalance(String shareBalance) {
		this.shareBalance = shareBalance;
	}

	public String getMerAll() {
		return merAll;
	}

	public void setMerAll(String merAll) {
		this.merAll = merAll;
	}

	public String getMerOne() {
		return merOne;
	}

	public void setMerOne(String merOne) {
		this.merOne = merOne;
	}

	public String getMerTwo() {
		return merTwo;
	}

	public void setMerTwo(String merTwo) {
		this.merTwo = merTwo;
	}

	public String getMerThree() {
		return merThree;
	}

	public void setMerThree(String merThree) {
		this.merThree = merThree;
	}

	public String getShareTotalAmount() {
		return shareTotalAmount;
	}

	public void setShareTotalAmount(String shareTotalAmount) {
		this.shareTotalAmount = shareTotalAmount;
	}

	public boolean isSuperPush() {
		return superPush;
	}

	public void setSuperPush(boolean superPush) {
		this.superPush = superPush;
	}

	public boolean isAutoCheck() {
		return autoCheck;
	}

	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;
	}

	public double getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(double minMoney) {
		this.minMoney = minMoney;
	}

	public double getCashFee() {
		return cashFee;
	}

	public void setCashFee(double cashFee) {
		this.cashFee = cashFee;
	}

	public String getMerPush() {
		return merPush;
	}

	public void setMerPush(String merPush) {
		this.merPush = merPush;
	}


	public boolean isOem() {
		return isOem;
	}

	public void setOem(boolean oem) {
		isOem = oem;
	}

	public JSONObject getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(JSONObject agentInfo) {
		this.agentInfo = agentInfo;
	}
}
