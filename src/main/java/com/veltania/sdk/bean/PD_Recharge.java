/*
 * Recharge record in which createtime and money can be read back, while type and vc can only be
 * set.
 */
package com.veltania.sdk.bean;

/**
 * 充值记录
 *
 */
public class PD_Recharge {

	private String createtime;
	private int money;// 金额(元)
	private int type;
	private int vc;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}
}
