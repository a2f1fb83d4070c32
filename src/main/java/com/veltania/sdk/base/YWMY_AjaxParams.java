/*
 * Builds the request parameters for a chosen game: gameAppId under appid and appidyw, the cpkey
 * from manifest meta-data, a unique code, client "1", the URL-encoded device model and the
 * channel, without sign or userkey.
 */
package com.veltania.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltania.sdk.http.AjaxParams;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import java.net.URLEncoder;

public class YWMY_AjaxParams extends AjaxParams{

	/**
	 * gameAppId is the app id sent (the picked game's). No sign or userkey is sent.
	 */
	public YWMY_AjaxParams(Context context,String gameAppId) {
		String deviceString = Build.MODEL;
		String device = URLEncoder.encode(deviceString);
		
		String appId = "0";
		String cpKey = "0";
		String channel="0a";// 马甲包渠道
		// Any exception here, such as missing meta-data, resets appId and cpKey to "0", dropping
		// gameAppId; channel keeps its value then, "0a" if the failure came first.
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			appId = gameAppId;
			cpKey = metaData.getString("VELTANIA_CPKEY");
			// 获取渠道信息
			  channel = Veltania.getChannelFromApk(context);
			
		} catch (Exception e) {
			e.printStackTrace();
			appId = "0";
			cpKey = "0";
		}

		put("version", "1.6.0");
		put("appid", appId);
		put("appidyw", appId);
		put("cpkey", cpKey);
		put("uniquecode", Infos.getInstance().getUniquecode(context));
		put("client", "1"); // 1-android 2-ios
		put("device", device);
		if(TextUtils.isEmpty(channel)){
			put("channel", "0a");
		}else{
			put("channel",channel);
		}
	}
}
