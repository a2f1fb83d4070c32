/*
 * Callback that receives a payment outcome as a code plus message.
 */
package com.veltania.sdk.util;

public interface VeltaniaResultCallback {

	/**
	 * 支付结果:9 成功,10 失败,2 取消支付;余额支付时为服务器 status(0 成功,msg 为 JSON),703 解析错误
	 */
	public void onPayResult(int code, String msg);
}
