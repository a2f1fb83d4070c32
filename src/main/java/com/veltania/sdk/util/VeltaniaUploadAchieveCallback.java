/*
 * Callback for the outcome of an achievement upload.
 */
package com.veltania.sdk.util;

public interface VeltaniaUploadAchieveCallback {

	/**
	 * 上传成就结果:1 成功,0 失败,2 未登录
	 */
	public void achieveCallback(int code, String msg);
}
