/*
 * Callback for the outcome of an honour upload.
 */
package com.veltania.sdk.util;

public interface VeltaniaUploadHonorCallback {

	/**
	 * 上传荣誉结果:1 成功,0 失败,2 未登录
	 */
	public void honorCallback(int code, String msg);
}
