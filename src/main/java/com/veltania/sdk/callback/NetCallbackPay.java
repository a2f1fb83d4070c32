/*
 * Adds an onFailure overload that takes a JSONObject; the inherited no-argument onFailure does
 * nothing here.
 */
package com.veltania.sdk.callback;

import org.json.JSONObject;

public abstract class NetCallbackPay implements NetCallback {

	@Override
	public void onFailure() {}
	
	public abstract void onFailure(JSONObject obj);

}
