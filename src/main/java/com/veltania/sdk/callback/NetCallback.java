package com.veltania.sdk.callback;

import org.json.JSONObject;

/**
 * onFailure takes no arguments, so no error detail reaches implementors.
 */
public interface NetCallback {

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
