/*
 * Holds a merchant's account profile as string fields with matching getters and setters. Amounts
 * and rates are strings too, so any number parsing is left to the code that reads them. The class
 * is Serializable with a fixed serialVersionUID, so instances can be put in Intent extras or
 * Bundles and passed between screens.
 */
package com.albeza.box.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商户账户资料
 */
public class Account implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable after fields are added or removed; changing
	 * it makes previously serialized objects fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String merchant_name;
	private String merchant_no;
	private String province;
	private String city;
	private String address;
	private String account_no;
	private String terminal_no;
	private String mobile_username;
	private String account_name;
	private String id_card_no;
	private String bank_name;
	private String account_province;
	private String account_city;
	/**
	 * The amount limit and fee rate are stored as text, so parse them before comparing or
	 * calculating with them.
	 */
	private String ed_max_amount;
	private String fee_rate;
	private String failed_item;
	private String examination_opinions;
	private String check_type;
	private String reg_type;
	/**
	 * Each entry's meaning depends on its index, so code that builds or reads this list must keep
	 * that order. Reading index 4 from a shorter list throws IndexOutOfBoundsException.
	 */
	private List<String> attas; // 0 身份证正面 1 身份证反面 2 手持身份证 3 银行卡正面 4 手势照

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAccount_no() {
		return account_no;
	}

	public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getMobile_username() {
		return mobile_username;
	}

	public void setMobile_username(String mobile_username) {
		this.mobile_username = mobile_username;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getId_card_no() {
		return id_card_no;
	}

	public void setId_card_no(String id_card_no) {
		this.id_card_no = id_card_no;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getAccount_province() {
		return account_province;
	}

	public void setAccount_province(String account_province) {
		this.account_province = account_province;
	}

	public String getAccount_city() {
		return account_city;
	}

	public void setAccount_city(String account_city) {
		this.account_city = account_city;
	}

	public String getEd_max_amount() {
		return ed_max_amount;
	}

	public void setEd_max_amount(String ed_max_amount) {
		this.ed_max_amount = ed_max_amount;
	}

	public String getFee_rate() {
		return fee_rate;
	}

	public void setFee_rate(String fee_rate) {
		this.fee_rate = fee_rate;
	}

	public String getFailed_item() {
		return failed_item;
	}

	public void setFailed_item(String failed_item) {
		this.failed_item = failed_item;
	}

	public String getExamination_opinions() {
		return examination_opinions;
	}

	public void setExamination_opinions(String examination_opinions) {
		this.examination_opinions = examination_opinions;
	}

	public String getCheck_type() {
		return check_type;
	}

	public void setCheck_type(String check_type) {
		this.check_type = check_type;
	}

	public String getReg_type() {
		return reg_type;
	}

	public void setReg_type(String reg_type) {
		this.reg_type = reg_type;
	}

	public List<String> getAttas() {
		// Returns the stored list itself, not a copy, so changes made through it change this
		// account.
		return attas;
	}

	public void setAttas(List<String> attas) {
		// Keeps the caller's list reference, so later changes to that list show up here.
		this.attas = attas;
	}
}
