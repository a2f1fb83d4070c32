package com.veltania.sdk.callback;

public interface LogoutCallback {

	/**
	 * 开始
	 */
	public void onStart();
	
	/**
	 * 请求成功
	 * @param  is 返回
	 */
	public void onSuccess(Boolean is);

	//失败
	public void onFailure();
}
