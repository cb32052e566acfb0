/*
 * Holds a province name with its list of city names and is Serializable for passing between
 * screens. The city list is stored and returned as the same reference and is never copied.
 */
package com.albeza.box.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其城市（id 即在列表中的位置）
 */
public class ProvinceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private List<String> citys;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getCitys() {
		return citys;
	}

	public void setCitys(List<String> citys) {
		this.citys = citys;
	}
}
