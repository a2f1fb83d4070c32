/*
 * Callback for a score upload's result; NO_LOGIN is the code for a signed-out user.
 */
package com.veltania.sdk.util;

public interface VeltaniaUploadResultCallback {

	/** 未登录 */
	public static final int NO_LOGIN = 2;

	/**
	 * 上传成绩结果:服务器 status 与信息,NO_LOGIN 未登录,703 解析错误,704 网络异常
	 */
	public void uploadResultCallback(int code, String msg);
}
