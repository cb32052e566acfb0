/*
 * Holds one transaction record read from JSON. It has getters only, so its fields are filled by
 * gson through reflection, never by setters. All values, amount and fee included, are strings, and
 * the class is Serializable so a record can be passed in an Intent.
 */
package com.albeza.box.bean;

import java.io.Serializable;

/**
 * 交易记录（gson 解析，字段名即 json 的 key）
 */
public class PayRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names mix camelCase and snake_case; renaming a field to tidy it stops the matching JSON key
	 * from filling it.
	 */
	private String accountNo;
	private String acq_auth_no;
	private String acq_reference_no;
	private String amount;
	private String bank_name;
	private String create_time;
	private String extractionWay;
	private String fee;
	private String merchantName;
	private String merchantNo;
	private String msgDesc;
	private String order_no;
	private String payWay; // posPay 刷卡 / fastPay 快捷
	private String status;
	private String terminal_no;

	public String getAccountNo() {
		return accountNo;
	}

	public String getAcq_auth_no() {
		return acq_auth_no;
	}

	public String getAcq_reference_no() {
		return acq_reference_no;
	}

	public String getAmount() {
		return amount;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getExtractionWay() {
		return extractionWay;
	}

	public String getFee() {
		return fee;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public String getMsgDesc() {
		return msgDesc;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getStatus() {
		return status;
	}

	public String getTerminal_no() {
		return terminal_no;
	}
}
