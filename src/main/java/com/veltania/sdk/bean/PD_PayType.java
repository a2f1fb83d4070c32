/*
 * Serializable holder pairing an int id and an int payicon with a display string payStr, reached
 * only through plain getters and setters.
 */
package com.veltania.sdk.bean;

import java.io.Serializable;

/**
 * 支付信息封装类
 *
 */
public class PD_PayType implements Serializable{

	/**
	 * Kept fixed so serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private int id;
	
	private int payicon;//支付图标
	
	private String payStr;//支付文字
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPayicon() {
		return payicon;
	}

	public void setPayicon(int payicon) {
		this.payicon = payicon;
	}

	public String getPayStr() {
		return payStr;
	}

	public void setPayStr(String payStr) {
		this.payStr = payStr;
	}
	
	
}
