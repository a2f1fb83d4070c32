/*
 * Plain holder for update information: whether a newer version exists and whether updating is
 * forced, the version string and its message, a download url and size, and three more url strings.
 * Each field has a getter and setter, and none of them checks its value.
 */
package com.veltania.sdk.bean;

/**
 * 
 *	更新信息
 *
 */
public class PD_SysInfo {

	/**
	 * Both flags start false, so an instance that is never set reports no new version and no
	 * forced update.
	 */
	private boolean isforce;//true:强制更新, false:不强制更新
	private boolean hasnew;//是否有新的版本
	private String appversion;//版本号
	private String appversionmessage;//版本信息
	private String url;//从哪个地址更新
	private int size;//大小
	private String moreurl;//更多游戏地址
	private String helpurl;//客服地址
	private String serverurl;//服务器地址
	
	/**
	 * Boolean getters put the is prefix on the field name, which gives isHasnew and isIsforce.
	 */
	public boolean isHasnew() {
		return hasnew;
	}
	public void setHasnew(boolean hasnew) {
		this.hasnew = hasnew;
	}
	public boolean isIsforce() {
		return isforce;
	}
	public void setIsforce(boolean isforce) {
		this.isforce = isforce;
	}
	public String getAppversion() {
		return appversion;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
	public String getAppversionmessage() {
		return appversionmessage;
	}
	public void setAppversionmessage(String appversionmessage) {
		this.appversionmessage = appversionmessage;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getMoreurl() {
		return moreurl;
	}
	public void setMoreurl(String moreurl) {
		this.moreurl = moreurl;
	}
	public String getHelpurl() {
		return helpurl;
	}
	public void setHelpurl(String helpurl) {
		this.helpurl = helpurl;
	}
	public String getServerurl() {
		return serverurl;
	}
	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}
	
	
	
}
