/*
 * Serializable pair of a bank name and a cnaps_no value, set in the constructor and changeable
 * through setters.
 */
package com.albeza.box.bean;

import java.io.Serializable;

public class BankInfo implements Serializable{

	private String bank_name;
	private String cnaps_no;

	public BankInfo(String bank_name, String cnaps_no) {
		super();
		this.bank_name = bank_name;
		this.cnaps_no = cnaps_no;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCnaps_no() {
		return cnaps_no;
	}

	public void setCnaps_no(String cnaps_no) {
		this.cnaps_no = cnaps_no;
	}

}
