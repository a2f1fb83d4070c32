package com.veltania.sdk.callback;

import org.json.JSONObject;

/**
 * Failure is reported without arguments, so callers get no error detail.
 */
public interface LoginCallback {

	/**
	 * 开始
	 */
	public void onStart();
	
	/**
	 * 请求成功
	 * @param  jsonobject 返回
	 */
	public void onSuccess(JSONObject jsonobject);

	//失败
	public void onFailure();
}
