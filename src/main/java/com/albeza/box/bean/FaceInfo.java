/*
 * Process-wide holder of face and identity check settings that the server sends as strings.
 * saveInfo copies named JSON keys into the singleton, reSetInfo blanks most of them, and other
 * code reads them through getters. The task and login flag are set and read only through their
 * accessors. Before saveInfo runs, the switch and identity status default to "0" and the check
 * type to "1".
 */
package com.albeza.box.bean;

import com.div.android.api.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceInfo {

	private static volatile FaceInfo instance = null;

	private String autoCheckSwitch = "0";
	private String checkType = "1";

	/**
	 * 活体认证统计
	 */
	private String regCountHT;
	private String regCountSM;
	private String checkIdentityStatus="0";

	/**
	 * 单个商户请求活体次数
	 */
	private String singleMerchTimes;
	/**
	 * 照片比对完成通过率
	 */
	private String phohoCompProp;
	/**
	 * 任务task
	 */
	private Task task;


	private boolean hasLogin;
	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads.
	 */
	public static FaceInfo getInstance() {
		if (instance == null) {
			synchronized (FaceInfo.class) {
				if (instance == null) {
					instance = new FaceInfo();
				}
			}
		}
		return instance;
	}

	/**
	 * Writes into the singleton whichever instance is called; a missing key makes getString throw
	 * JSONException, leaving the fields set before it already updated.
	 */
	public void saveInfo(JSONObject jsonObject) throws JSONException{
		FaceInfo.getInstance().setRegCountHT(jsonObject.getString("reg_count_ht"));
		FaceInfo.getInstance().setRegCountSM(jsonObject.getString("reg_count_sm"));
		FaceInfo.getInstance().setAutoCheckSwitch(jsonObject.getString("auto_check_switch"));
		FaceInfo.getInstance().setCheckType(jsonObject.getString("check_type"));
		FaceInfo.getInstance().setSingleMerchTimes(jsonObject.getString("single_merch_times"));
		FaceInfo.getInstance().setPhohoCompProp(jsonObject.getString(  "phoho_comp_prop"));
		FaceInfo.getInstance().setCheckIdentityStatus(jsonObject.getString("check_identity_status"));
	}

	/**
	 * Sets six string fields to empty; checkType, task and hasLogin keep their values.
	 */
	public void reSetInfo() {
		FaceInfo.getInstance().setRegCountHT("");
		FaceInfo.getInstance().setRegCountSM("");
		FaceInfo.getInstance().setAutoCheckSwitch("");
		FaceInfo.getInstance().setSingleMerchTimes("");
		FaceInfo.getInstance().setPhohoCompProp("");
		FaceInfo.getInstance().setCheckIdentityStatus("");
	}

	public String getAutoCheckSwitch() {
		return autoCheckSwitch;
	}

	public void setAutoCheckSwitch(String autoCheckSwitch) {
		this.autoCheckSwitch = autoCheckSwitch;
	}

	public String getPhohoCompProp() {
		return phohoCompProp;
	}

	public void setPhohoCompProp(String phohoCompProp) {
		this.phohoCompProp = phohoCompProp;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getRegCountHT() {
		return regCountHT;
	}

	public void setRegCountHT(String regCountHT) {
		this.regCountHT = regCountHT;
	}

	public String getRegCountSM() {
		return regCountSM;
	}

	public void setRegCountSM(String regCountSM) {
		this.regCountSM = regCountSM;
	}

	public String getCheckIdentityStatus() {
		return checkIdentityStatus;
	}

	public void setCheckIdentityStatus(String checkIdentityStatus) {
		this.checkIdentityStatus = checkIdentityStatus;
	}

	public String getSingleMerchTimes() {
		return singleMerchTimes;
	}

	public void setSingleMerchTimes(String singleMerchTimes) {
		this.singleMerchTimes = singleMerchTimes;
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
}
