/*
 * Holds orderno, siorderid, tradeno and callbackinfo as set by callers. With no getters, nothing
 * in this class reads them back.
 */
package com.veltania.sdk.bean;

/**
 * 订单
 *
 */
public class PD_Order {

	private String orderno;// 订单号
	private String siorderid;
	private String tradeno;
	private String callbackinfo;

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setSiorderid(String siorderid) {
		this.siorderid = siorderid;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	public void setCallbackinfo(String callbackinfo) {
		this.callbackinfo = callbackinfo;
	}
}
