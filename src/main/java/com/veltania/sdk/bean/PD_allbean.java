/*
 * Envelope for server replies that Gson fills by field name. status, valcode, url and noread are
 * private and read through getters, while errormessage, list and bannerVo are also public fields.
 * Banner carries exactly the same fields as an activity list item.
 */
package com.veltania.sdk.bean;

import java.util.List;

/**
 * 通用返回(由 Gson 填充,字段名即 JSON 名):状态、错误信息、验证码、活动地址、活动列表与横幅
 *
 */
public class PD_allbean {

	private String status;// "1":成功
	public String errormessage;
	private String valcode;// 短信验证码
	private String url;// 活动页面地址
	private String noread;// 未读活动数
	public List<PD_hdlist> list;// 活动列表
	public Banner bannerVo;// 横幅

	public String getStatus() {
		return status;
	}

	public String getErrormessage() {
		return errormessage;
	}

	public String getValcode() {
		return valcode;
	}

	public String getUrl() {
		return url;
	}

	public String getNoread() {
		return noread;
	}

	/**
	 * 横幅:字段与活动列表项相同
	 */
	public static class Banner extends PD_hdlist {
	}
}
