/*
 * Read-only activity entry that Gson fills by field name. It has no setters, so any field missing
 * from the JSON stays null.
 */
package com.veltania.sdk.bean;

/**
 * 活动中心列表项(由 Gson 填充,字段名即 JSON 名)
 *
 */
public class PD_hdlist {

	private String title;// 标题
	private String info;// 简介
	private String pic;// 图片地址
	private String url;// 活动页面地址
	private String endtime;// 剩余天数

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public String getEndtime() {
		return endtime;
	}
}
