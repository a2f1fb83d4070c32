/*
 * Process-wide singleton that holds the signed-in user and system info in memory, plus helpers for
 * device and app identity. saveUser swaps the in-memory user and commits its credentials to the
 * 'user' preferences. saveUserInfo later replaces the user object but first copies sign, userkey
 * and account from the current one. cleanUser resets only memory, and the password is written to
 * the same preferences file separately through setpassWord.
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.veltania.sdk.bean.PD_SysInfo;
import com.veltania.sdk.bean.PD_User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 全局信息:当前登录用户(保存在 "user" 配置中:sign、userkey、nickname、account、password)、系统信息、设备码
 */
public class Infos {

	private static final String PREF_USER = "user";
	private static final String PREF_DEVICE = "veltania_device";

	/**
	 * Starts as an empty PD_User and is only replaced with non-null objects, which is how getUser
	 * can promise a non-null result.
	 */
	private PD_User user = new PD_User();
	private PD_SysInfo sysInfo;

	private Infos() {
	}

	/**
	 * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
	 * initialisation guarantees that happens once across threads.
	 */
	private static class InfosHolder {
		private static final Infos INSTANCE = new Infos();
	}

	public static Infos getInstance() {
		return InfosHolder.INSTANCE;
	}

	/**
	 * 当前用户,不会为 null
	 */
	public PD_User getUser() {
		return user;
	}

	/**
	 * 登录/注册成功:设为当前用户并保存 sign、userkey、nickname、account
	 */
	public void saveUser(Context context, PD_User pduser) {
		if (pduser == null) {
			return;
		}
		user = pduser;
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString("sign", pduser.getSign());
		editor.putString("userkey", pduser.getUserkey());
		editor.putString("nickname", pduser.getNickname());
		editor.putString("account", pduser.getAccount());
		// commit writes synchronously, so the values are stored before saveUser returns; the
		// password key is left untouched.
		editor.commit();
	}

	/**
	 * 用户详情(余额、昵称等)替换当前用户,登录凭证 sign、userkey、account 保留
	 */
	public void saveUserInfo(PD_User info) {
		// Only memory changes here; the preferences keep whatever saveUser last wrote.
		if (info == null || info == user) {
			return;
		}
		// The incoming object is mutated before it becomes current, so the credentials survive the
		// swap even when info carried none.
		info.setSign(user.getSign());
		info.setUserkey(user.getUserkey());
		info.setAccount(user.getAccount());
		user = info;
	}

	/**
	 * 清除内存中的用户(保存的配置由调用方处理)
	 */
	public void cleanUser() {
		user = new PD_User();
	}

	/**
	 * 保存的密码,没有时为 ""
	 */
	public String getpassWord(Context context) {
		return prefs(context).getString("password", "");
	}

	public void setpassWord(Context context, String password) {
		prefs(context).edit().putString("password", password).commit();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
	}

	/**
	 * 小写十六进制 MD5
	 */
	public String getMD5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// b & 0xff turns the signed byte into 0..255 so %02x prints exactly two digits, e.g.
			// byte -1 gives "ff"; 16 digest bytes give 32 characters.
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备唯一码:ANDROID_ID,取不到时用首次生成并保存的 UUID
	 */
	public String getUniquecode(Context context) {
		String code = null;
		try {
			code = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty ANDROID_ID, including one lost to an exception, falls back to a UUID
		// kept in its own preferences file.
		if (!TextUtils.isEmpty(code)) {
			return code;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
		code = sp.getString("uniquecode", "");
		if (TextUtils.isEmpty(code)) {
			// Generated once and committed, so later calls on the same install return the same
			// 32-character hex string without dashes.
			code = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uniquecode", code).commit();
		}
		return code;
	}

	/**
	 * 应用版本名,取不到时为 ""
	 */
	public String getVersionName(Context context) {
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 系统信息,不会为 null
	 */
	public PD_SysInfo getSysInfo() {
		// Created lazily; after setSysInfo(null), the next call creates a fresh empty instance.
		if (sysInfo == null) {
			sysInfo = new PD_SysInfo();
		}
		return sysInfo;
	}

	public void setSysInfo(PD_SysInfo sysInfo) {
		this.sysInfo = sysInfo;
	}
}
