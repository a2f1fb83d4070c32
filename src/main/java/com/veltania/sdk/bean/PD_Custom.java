/*
 * Holds one spending record. Only vc and creattime can be read back; itemId, itemName and count
 * are set but never read in this class.
 */
package com.veltania.sdk.bean;

/**
 * 消费记录
 *
 */
public class PD_Custom {

	private String itemId;
	private String itemName;
	private int count;
	private int vc;// 消费的娱玩币
	private String creattime;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getVc() {
		return vc;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}
}
