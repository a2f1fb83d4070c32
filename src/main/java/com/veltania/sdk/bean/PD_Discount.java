/*
 * Holds a title and content pair; both are set, but no getter reads them back.
 */
package com.veltania.sdk.bean;

/**
 * 抵扣信息
 *
 */
public class PD_Discount {

	private String title;
	private String content;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
