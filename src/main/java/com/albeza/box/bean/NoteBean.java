/*
 * Caches the real-name registration form, covering merchant, address, ID, bank account and review
 * status, as a JSON string in preferences under a key built from the phone number. getInstance
 * builds that key from the current phone number, and the constructor then loads any saved JSON
 * into the fields. save writes the fields back and remove deletes the key. reSetBean drops the
 * instance, so a later getInstance picks up the phone number current at that time and reloads.
 */
package com.albeza.box.bean;

import android.text.TextUtils;

import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.util.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存实名认证信息
 * 
 */
public class NoteBean {

	private static volatile NoteBean instance = null;

	private String shmc = "";// 商户名称
	private String province = "";// 省
	/**
	 * Starts at -1 until set or loaded; save and load keep it as an int.
	 */
	private int province_id = -1;
	private String citys = "";// 市
	private String adds = "";// 地址
	private String sshy = "";// 所属行业

	private String jjbh = "";// 奖金编号
	private String jhm = "";// 激活码

	private String sfzh = "";// 身份证号

	private String khm = "";// 持卡人名
	private String kh = "";// 开户卡号

	private String account_province = "";// 开户省
	private int account_province_id = -1;
	private String account_city = "";// 开户市
	private String khh = "";// 开户行
	private String zh = "";// 支行
	private String cnaps_no = "";// 支行行号
	
	private String check_identity_status = "";
	private String check_face_identity_status = "";
	/** 是否自动审批 */
	private String auto_check_switch = "0";

	/**
	 * Static and non-final: getInstance rewrites it to phone + "notebean" before the first
	 * construction, so save, load and remove all use that per-phone key.
	 */
	private static String KEY_NOTE = "notebean";

	/**
	 * Private, so instances come only from getInstance, which sets KEY_NOTE first; loading here
	 * fills the fields before anyone reads them.
	 */
	private NoteBean() {
		load();
	}

	public static NoteBean getInstance() {
		if (instance == null) {
			synchronized (NoteBean.class) {
				if (instance == null) {
					KEY_NOTE = UserData.getInstance().getPhone() + "notebean";
					instance = new NoteBean();
				}
			}
		}
		return instance;
	}

	/**
	 * Only clears the reference; saved preferences stay until remove is called, and the next
	 * getInstance recomputes KEY_NOTE and reloads from it.
	 */
	public static void reSetBean() {
		instance = null;
	}

	public String getShmc() {
		return shmc;
	}

	public void setShmc(String shmc) {
		this.shmc = shmc;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCitys() {
		return citys;
	}

	public void setCitys(String citys) {
		this.citys = citys;
	}

	public String getAdds() {
		return adds;
	}

	public void setAdds(String adds) {
		this.adds = adds;
	}

	public String getSshy() {
		return sshy;
	}

	public void setSshy(String sshy) {
		this.sshy = sshy;
	}

	public String getJjbh() {
		return jjbh;
	}

	public void setJjbh(String jjbh) {
		this.jjbh = jjbh;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getKhm() {
		return khm;
	}

	public void setKhm(String khm) {
		this.khm = khm;
	}

	public String getKh() {
		return kh;
	}

	public void setKh(String kh) {
		this.kh = kh;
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

	public String getKhh() {
		// An empty value and the text "null" in any letter case both come back as "", so a stored
		// "NULL" or "Null" reads as empty.
		if (TextUtils.isEmpty(khh)) {
			return "";
		}
		if(khh.toUpperCase().equals("NULL")){
			return "";
		}
		return khh;
	}

	public void setKhh(String khh) {
		this.khh = khh;
	}

	public String getZh() {
		return zh;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getAccount_province_id() {
		return account_province_id;
	}

	public void setAccount_province_id(int account_province_id) {
		this.account_province_id = account_province_id;
	}

	public String getCnaps_no() {
		return cnaps_no;
	}

	public void setCnaps_no(String cnaps_no) {
		this.cnaps_no = cnaps_no;
	}

	public String getCheck_identity_status() {
		return check_identity_status;
	}

	public void setCheck_identity_status(String check_identity_status) {
		this.check_identity_status = check_identity_status;
	}

	/**
	 * Reads and writes the jhm field; there is no separate yqm field.
	 */
	public String getYqm() {
		return jhm;
	}

	public void setYqm(String yqm) {
		this.jhm = yqm;
	}

	public String getCheck_face_identity_status() {
		return check_face_identity_status;
	}

	public void setCheck_face_identity_status(String check_face_identity_status) {
		this.check_face_identity_status = check_face_identity_status;
	}

	public String getAuto_check_switch() {
		return auto_check_switch;
	}

	public void setAuto_check_switch(String auto_check_switch) {
		this.auto_check_switch = auto_check_switch;
	}

	/**
	 * Stores one JSON object's text under KEY_NOTE. khh goes through getKhh, so a "null" bank name
	 * is saved as empty. jhm is not among the saved keys, so it does not survive a reload.
	 */
	public void save() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("shmc", getShmc());
			jsonObject.put("province", getProvince());
			jsonObject.put("province_id", getProvince_id());
			jsonObject.put("citys", getCitys());
			jsonObject.put("adds", getAdds());
			jsonObject.put("sshy", getSshy());
			jsonObject.put("jjbh", getJjbh());
			jsonObject.put("sfzh", getSfzh());
			jsonObject.put("khm", getKhm());
			jsonObject.put("kh", getKh());
			jsonObject.put("account_province", getAccount_province());
			jsonObject.put("account_province_id", getAccount_province_id());
			jsonObject.put("account_city", getAccount_city());
			jsonObject.put("khh", getKhh());
			jsonObject.put("zh", getZh());
			jsonObject.put("cnaps_no", getCnaps_no());
			jsonObject.put("check_identity_status", getCheck_identity_status());
			jsonObject.put("check_face_identity_status", getCheck_face_identity_status());
			jsonObject.put("auto_check_switch", getAuto_check_switch());
			ABPreferenceUtils.saveParam(KEY_NOTE, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void remove() {
		ABPreferenceUtils.removeKey(KEY_NOTE);
	}

	/**
	 * Keys are read in sequence and the first missing one throws, which the catch swallows; fields
	 * read before it keep the loaded values and the rest keep their defaults. If the stored text
	 * is not a JSON object, the JSONObject constructor throws and every field keeps its default.
	 */
	private void load() {
		try {
			JSONObject jsonObject = new JSONObject(ABPreferenceUtils.getStringParam(KEY_NOTE));
			setShmc(jsonObject.getString("shmc"));
			setProvince(jsonObject.getString("province"));
			setProvince_id(jsonObject.getInt("province_id"));
			setCitys(jsonObject.getString("citys"));
			setAdds(jsonObject.getString("adds"));
			setSshy(jsonObject.getString("sshy"));
			setJjbh(jsonObject.getString("jjbh"));
			setSfzh(jsonObject.getString("sfzh"));
			setKhm(jsonObject.getString("khm"));
			setKh(jsonObject.getString("kh"));
			setAccount_province(jsonObject.getString("account_province"));
			setAccount_province_id(jsonObject.getInt("account_province_id"));
			setAccount_city(jsonObject.getString("account_city"));
			setKhh(jsonObject.getString("khh"));
			setZh(jsonObject.getString("zh"));
			setCnaps_no(jsonObject.getString("cnaps_no"));
			setCheck_identity_status(jsonObject.getString("check_identity_status"));
			setCheck_face_identity_status(jsonObject.getString("check_face_identity_status"));
			setAuto_check_switch(jsonObject.getString("auto_check_switch"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
