/*
 * Collects request parameters in insertion order and turns them into a fresh list of NameValuePair
 * for the HTTP call.
 */
package com.veltania.sdk.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数:按放入的顺序保存,同名参数后放入的覆盖先放入的(位置不变)
 */
public class AjaxParams {

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * key 或 value 为 null 时忽略
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			// Re-putting a key keeps its first position: putting a=1, b=2, then a=3 yields a=3,
			// b=2.
			urlParams.put(key, value);
		}
	}

	public List<NameValuePair> getParamsList() {
		// A new list is built on each call, so changing it does not affect the stored parameters.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
