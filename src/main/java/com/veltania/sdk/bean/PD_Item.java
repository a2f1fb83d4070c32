/*
 * Holds an item's name, description, unit, count, prize and type through setters only. Unset
 * fields keep Java defaults, null or 0.
 */
package com.veltania.sdk.bean;

/**
 * 道具
 *
 */
public class PD_Item {

	private String name;
	private String description;
	private String unit;
	private int count;
	private int prize;
	private int type;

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

	public void setPrize(int prize) {
		this.prize = prize;
	}

	public void setType(int type) {
		this.type = type;
	}
}
