/*
 * Callback through which a redeem-code request reports its result code and message.
 */
package com.veltania.sdk.util;

public interface VeltaniaGameCardCallback {

	/**
	 * 兑换码结果:0 成功(msg 为类型),1 网络异常,2 兑换码为空,其他为服务器 status 与错误信息
	 */
	public void gameCardCallback(int code, String msg);
}
