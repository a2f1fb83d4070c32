// Stand-in for the outside xUtils HTTP library (com.lidroid.xutils), written from this SDK's callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request with HttpURLConnection on a background thread and delivers the outcome on the
 * main thread: onSuccess with the body for a 2xx reply, onFailure for an I/O error or any other status.
 */
public class HttpUtils {
	private static final int TIMEOUT_MS = 15000;

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, whereas xUtils' send returns an HttpHandler that can cancel the request;
	 * also, only onSuccess or onFailure is called here, never the onStart or onLoading that xUtils
	 * calls on the callback.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				String errorMsg = null;
				try {
					body = execute(method, url, params);
				} catch (HttpException e) {
					error = e;
					errorMsg = e.getMessage();
				} catch (IOException | RuntimeException e) {
					errorMsg = String.valueOf(e.getMessage());
					error = new HttpException(errorMsg, e);
				}
				final String result = body;
				final HttpException failure = error;
				final String failureMsg = errorMsg;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(failure, failureMsg);
						}
					}
				});
			}
		}, "HttpUtils");
		worker.setDaemon(true);
		worker.start();
	}

	private static String execute(HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		String form = params == null ? "" : params.toFormString();
		String target = url;
		if (method == HttpMethod.GET && form.length() > 0) {
			if (url.indexOf('?') < 0) {
				target = url + "?" + form;
			} else if (url.endsWith("?") || url.endsWith("&")) {
				target = url + form;
			} else {
				target = url + "&" + form;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
