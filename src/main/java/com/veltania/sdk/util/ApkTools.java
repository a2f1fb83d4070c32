/*
 * Helpers that start the system package installer for an APK file, report whether a network is
 * available, and look up resource ids by name in the context's own package. The static methods
 * take a Context on each call, while the getRes* lookups use the Context given to the constructor.
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;

public class ApkTools {
	private Context mContext;


	public ApkTools(Context context) {
		mContext = context;
	}
	
	/**
	 * 安装APK
	 * @param context
	 * @param path
	 */
	public static void installAPK(Context context, String path) {
		File apkfile = new File(path);
		Uri uri = Uri.fromFile(apkfile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean CheckNetwork(Context con) {
		ConnectivityManager cwjManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Boolean success = false;
		// getActiveNetworkInfo returns null when no network is active, and in that case the result
		// stays false.
		if (cwjManager.getActiveNetworkInfo() != null)
			success = cwjManager.getActiveNetworkInfo().isAvailable();
		return success;
	}

	
	
	// 获取layout目录下的 layout资源xml 名
	public int getResLayout(String resName) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers should
		// check for 0 before using the id.
		return mContext.getResources().getIdentifier(resName, "layout", mContext.getPackageName());
	}

	// 获取layout目录下的 id组件 名
	public int getResId(String resName) {
		return mContext.getResources().getIdentifier(resName, "id", mContext.getPackageName());
	}

	/**
	 * Each remaining getRes* method differs only in the resource type passed, and each returns 0
	 * for an unknown name.
	 */
	public int getResAnim(String resName) {
		return mContext.getResources().getIdentifier(resName, "anim", mContext.getPackageName());
	}

	public int getResDrawable(String resName) {
		return mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
	}

	public int getResColor(String resName) {
		return mContext.getResources().getIdentifier(resName, "color", mContext.getPackageName());
	}

	public int getResString(String resName) {
		return mContext.getResources().getIdentifier(resName, "string", mContext.getPackageName());
	}

	public int getRestyle(String resName) {
		return mContext.getResources().getIdentifier(resName, "style", mContext.getPackageName());
	}
	
}
