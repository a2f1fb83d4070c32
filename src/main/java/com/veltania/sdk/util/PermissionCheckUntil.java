/*
 * Sends the user to the system screen that grants this app the draw-over-other-apps permission
 * when that permission is missing.
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限检查
 */
public class PermissionCheckUntil {

	/**
	 * 6.0 以上未授予悬浮窗权限时,打开本应用的授权设置页
	 */
	public static void checkSystemAlterWindow(Context context) {
		// Settings.canDrawOverlays exists only from API 23, so the version test must short-circuit
		// first; on older versions nothing happens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		// NEW_TASK is required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
