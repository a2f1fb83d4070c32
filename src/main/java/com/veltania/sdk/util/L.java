/*
 * Writes debug messages under one tag only when Constants.ISDEBUG is set; String.valueOf makes a
 * null message print as "null".
 */
package com.veltania.sdk.util;

import android.util.Log;

/**
 * 日志:仅调试版输出(内容可能含登录信息)
 */
public class L {

	private static final String TAG = "Veltania";

	public static void d(String msg) {
		if (Constants.ISDEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
