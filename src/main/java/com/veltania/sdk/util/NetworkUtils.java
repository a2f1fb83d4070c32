/*
 * Builds GET URLs from AjaxParams and routes an AJAX reply to either the success or the failure
 * branch of a NetCallback.
 */
package com.veltania.sdk.util;

import android.app.Activity;

import com.androidquery.callback.AjaxStatus;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络请求工具
 */
public class NetworkUtils {

	/**
	 * 把参数(UTF-8 编码)拼到地址后:地址以 "?" 结尾时直接拼接,已含 "?" 时用 "&",否则用 "?"
	 */
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params == null) {
			return url;
		}
		StringBuilder query = new StringBuilder();
		// Names and values are URL-encoded in list order and joined with '&', e.g. a=1 and b="x y"
		// give "a=1&b=x+y".
		for (NameValuePair pair : params.getParamsList()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
		}
		// With no parameters the URL is returned untouched, without a trailing '?'.
		if (query.length() == 0) {
			return url;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + (url.indexOf('?') == -1 ? "?" : "&") + query;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 状态码 200 且有 JSON 时回调 onSuccess,否则 onFailure;callBack 可为 null
	 */
	public static void checkStatus(AjaxStatus status, NetCallback callBack, JSONObject json) {
		if (callBack == null) {
			return;
		}
		// Anything other than code 200 with a non-null json, including a null status, goes to
		// onFailure; exactly one callback runs.
		if (status != null && status.getCode() == 200 && json != null) {
			callBack.onSuccess(json);
		} else {
			callBack.onFailure();
		}
	}

	/**
	 * 同上,activity 仅为调用方保留
	 */
	public static void checkStatus(AjaxStatus status, NetCallback callBack, JSONObject json,
			Activity activity) {
		checkStatus(status, callBack, json);
	}
}
