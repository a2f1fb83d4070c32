/*
 * Builds the shared request parameters from manifest meta-data and the current user: the app id
 * (sent as appid, appId, appidyw and szAppId), cpkey, unique code, client "1", URL-encoded device
 * model, the user's sign and userkey, and channel.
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

/**
 * 公用请求参数
 */
public class YW_AjaxParams extends AjaxParams {

	public YW_AjaxParams(Context context) {
		String deviceString = Build.MODEL;
		String device = URLEncoder.encode(deviceString);
		String appId = "0";
		String cpKey = "0";
		String channel="0a"; // 马甲包渠道
		// On any exception, such as missing meta-data, appId and cpKey fall back to "0" while
		// channel keeps its value then, "0a" if the failure came first.
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			appId = metaData.getString("VELTANIA_APPID");
			cpKey = metaData.getString("VELTANIA_CPKEY");

			//获取渠道信息
			channel=Veltania.getChannelFromApk(context);
		} catch (Exception e) {
			e.printStackTrace();
			appId = "0";
			cpKey = "0";
		}

		put("version", "1.6.0");// 版本号
		put("appid", appId); // 游戏id
		put("appId", appId);// 游戏id
		put("appidyw", appId); // 游戏id
		put("cpkey", cpKey); // cpkey
		put("uniquecode", Infos.getInstance().getUniquecode(context)); // 手机唯一码
		put("client", "1"); //1-android 2-ios 
		put("device", device);
		put("sign",Infos.getInstance().getUser().getSign());
		put("szAppId", appId);
		put("userkey",Infos.getInstance().getUser().getUserkey());
		// A null or empty channel is sent as "0a".
		if(TextUtils.isEmpty(channel)){
			put("channel", "0a");
		}else{
			put("channel",channel);
		}
	}
}
