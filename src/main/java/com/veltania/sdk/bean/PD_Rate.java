/*
 * Holds one quota entry with name, description, unit, count and pirze, filled through setters
 * only, with no getters.
 */
package com.veltania.sdk.bean;

/**
 * 额度与兑换比例
 *
 */
public class PD_Rate {

	private String name;
	private String description;
	private String unit;
	private int count;
	private int pirze;// 服务器字段 prize

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPirze(int pirze) {
		this.pirze = pirze;
	}
}
