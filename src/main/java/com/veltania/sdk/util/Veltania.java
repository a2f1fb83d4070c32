/*
 * A single shared game SDK object handles session restore, login, several payment routes,
 * floating-menu setup, game-card redemption and honor, achievement and score uploads. Init stores
 * the host Activity, creates the static YWQuery, initialises IAppPay, loads the saved user from
 * the "user" preferences and requests system info. Each network feature builds a YW_AjaxParams,
 * turns it into a GET URL with NetworkUtils.getUrlWithQueryString, and hands the ajax reply to
 * NetworkUtils.checkStatus along with a NetCallback that reacts to the result. Payment takes two
 * steps: toPay stores the order in the public *M fields and opens YWChoosePayActivity, then sdkPay
 * or sdkYuwanPay reads those fields back. Because of this, toPay must run first, and Init must run
 * before any request, since activity and ywQuery are set only there.
 */
package com.veltania.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.pay.channel.alipay.Result;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.ui.widget.ProgressDialog;
import com.iapppay.utils.RSAHelper;
import com.veltania.sdk.activity.WebpayActivity;
import com.veltania.sdk.activity.YWChoosePayActivity;
import com.veltania.sdk.activity.YWLoginActivity;
import com.veltania.sdk.activity.YWPayActivity;
import com.veltania.sdk.activity.YWUsercenterActivity;
import com.veltania.sdk.activity.YWactiActivity;
import com.veltania.sdk.base.YWQuery;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_SysInfo;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.bean.PD_allbean;
import com.veltania.sdk.callback.LoginCallback;
import com.veltania.sdk.callback.LogoutCallback;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.floatview.FloatManager;
import com.veltania.sdk.http.Urls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance, so every field below is shared by all
 * callers and keeps the last value written to it.
 */
public class Veltania {

	/**
	 * Floating logo view built in createView; removePdCenter only hides it, it does not detach it
	 * from the WindowManager.
	 */
	private VeltaniaLogo ywlogview;
	/**
	 * One LayoutParams object is handed to the VeltaniaLogo constructor and then filled in by
	 * createView before addView, so the logo and the window share the same instance.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	/**
	 * Holds the last redemption code typed in the game-card dialog.
	 */
	private String editString;
	private LoginCallback loginCallback;
	private LogoutCallback logoutCallback;
	private static final String TAG = Veltania.class.getSimpleName();
	private Activity activity;
	private FloatManager manager;
	/**
	 * Static and created only in Init; every ajax call in this class goes through it, so it is
	 * null until Init has run.
	 */
	private static YWQuery ywQuery;
	/**
	 * Message.what value the Alipay worker thread posts to mHandler, which checks for it.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Result code passed to VeltaniaResultCallback on success; PAY_FAILE_CODE is its failure
	 * counterpart.
	 */
	private static final int PAY_SCCESS_CODE = 9;
	private static final int PAY_FAILE_CODE = 10;
	private static final String PAY_SCCESS_MSG = "支付成功";
	private static final String PAY_FAILE_MSG = "支付失败";
	public Activity activityM;
	public String amountM;
	/**
	 * The order fields cporderidM, waresnameM, appuseridM, cpprivateinfoM and amountM are written
	 * by toPay and read back later by sdkPay, sdkYuwanPay and payWap.
	 */
	public String cporderidM;
	public String waresnameM;
	public String appuseridM;
	public String cpprivateinfoM;
	public boolean exitFlag;
	/**
	 * Payment result target recorded by toPay; the Alipay handler, sdkPay and sdkCanclePay report
	 * to this field rather than to a parameter.
	 */
	public VeltaniaResultCallback veltaniaResultCallbackM;
	public VeltaniaUploadResultCallback veltaniaUploadResultCallbackM;
	/**
	 * Set only by sdkYuwanPay; pay's onSuccess and onFailure and the IAppPay result dismiss it, so
	 * it must be set before a pay request returns.
	 */
	private ProgressDialog progressDialogM;

	public String getAmountM() {
		return amountM;
	}

	public void setAmountM(String amountM) {
		this.amountM = amountM;
	}

	public String getCporderidM() {
		return cporderidM;
	}

	public void setCporderidM(String cporderidM) {
		this.cporderidM = cporderidM;
	}

	public String getCpprivateinfoM() {
		return cpprivateinfoM;
	}

	public void setCpprivateinfoM(String cpprivateinfoM) {
		this.cpprivateinfoM = cpprivateinfoM;
	}

	public LoginCallback getLoginCallback() {
		return loginCallback;
	}

	public void setLoginCallback(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	public LogoutCallback getLogOutCallback() {
		return logoutCallback;
	}

	public void setLogOutCallback(LogoutCallback logoutCallback) {
		this.logoutCallback = logoutCallback;
	}

	/**
	 * Holder idiom: INSTANCE is built the first time VeltaniaHolder is touched, and JVM class
	 * initialisation makes that construction happen once, even when several threads call at the
	 * same moment.
	 */
	public static Veltania getInstance() {
		return VeltaniaHolder.INSTANCE;
	}

	private static class VeltaniaHolder {
		public static final Veltania INSTANCE = new Veltania();
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Order matters here: activity and ywQuery must be set before getSysInfo runs, because it uses
	 * both. Stored keys that are missing read as "", so on a fresh install the sign is empty and
	 * islogin returns false.
	 */
	public void Init(Activity activity) {
		this.activity = activity;
		ywQuery = new YWQuery(activity);
		// Prepares the IAppPay library that doServerOrderBackAndIapPay later calls with startPay.
		IAppPay.init(activity, 1, "sdfasdasdfad");
		SharedPreferences sharedPreferences;
		sharedPreferences = activity.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Fills the PD_User object that Infos already holds instead of creating a new one, so
		// every later getUser call sees these restored values.
		PD_User pduser = Infos.getInstance().getUser();
		String sign = sharedPreferences.getString("sign", "");
		pduser.setSign(sign);
		String userkey = sharedPreferences.getString("userkey", "");
		pduser.setUserkey(userkey);
		String nickname = sharedPreferences.getString("nickname", "");
		pduser.setNickname(nickname);
		String account = sharedPreferences.getString("account", "");
		pduser.setAccount(account);
		// Called last, so a quick reply finds the restored user already in place.
		getSysInfo(activity);
	}

	/**
	 * Sends the app version to INIT. A valid reply replaces the PD_SysInfo held by Infos and may
	 * start an APK update; a failed request keeps the current object and only swaps in built-in
	 * help, service and more URLs.
	 */
	private void getSysInfo(final Activity activity) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);
		ajaxParams.put("appversion",
				Infos.getInstance().getVersionName(activity));
		String start = Urls.getInstance().INIT;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			public void onSuccess(JSONObject jsonObject) {
				// Json.checkMessage must accept the reply before anything is stored; if it rejects
				// the reply, the current system info stays as it is.
				if (Json.checkMessage(jsonObject, activity)) {
					PD_SysInfo sysInfo = Json.getSysInfo(jsonObject);

					if (sysInfo != null) {
						Infos.getInstance().setSysInfo(sysInfo);
						// A download starts only when the server reports a new version, and
						// isIsforce is passed through to decide whether the update is forced.
						if(sysInfo.isHasnew()){
							DownTool downTool=new DownTool(activity, sysInfo.getUrl());
							downTool.updateAPK(sysInfo.isIsforce());
						}

					}

				}
			}

			public void onStart() {

			};

			// Changes the object Infos already holds and stores it back, so any fields the server
			// filled in earlier are kept.
			public void onFailure() {
				//网络异常使用本地的
				PD_SysInfo sysInfo = Infos.getInstance().getSysInfo();
				sysInfo.setMoreurl("http://d.gamesdk.example");
				sysInfo.setHelpurl("http://wap.shopsite.example/sdkwap/help.html");
				sysInfo.setServerurl("http://wap.gamesdk.example/sdk/service.html");
				Infos.getInstance().setSysInfo(sysInfo);
			};

		};
		// onStart is called by hand just before the request, because the ajax callback fires only
		// once the request has finished.
		netCallback.onStart();
		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				// Reply handling goes to NetworkUtils.checkStatus with netCallback; the same
				// pattern repeats in every request method below.
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject, activity);
			}
		});
	}

	/**
	 * The only login test in this class: a non-null, non-empty sign. logout and loginout both
	 * leave the stored sign empty, so this returns false after either one.
	 */
	public boolean islogin() {
		String sign = Infos.getInstance().getUser().getSign();
		if (sign != null && sign.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public PD_User getUserinfo() {
		return Infos.getInstance().getUser();
	}

	// 用户登录成功记录
	public void sdkjilu(Activity activity, String username, String password) {
		// Sends the same LOGIN request as sdkLogin, but a successful reply changes no state. It is
		// called from the floating user-center click using the stored account and password.
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);
		// The sign is the MD5 of "username|password"; for example, "bob" and "pw" are hashed as
		// the string "bob|pw". The raw fields themselves are sent through DES.DesAddStr.
		String sign = Infos.getInstance().getMD5(username + "|" + password);
		ajaxParams.put("sign", sign);
		ajaxParams.put("username", DES.DesAddStr(username));
		ajaxParams.put("password", DES.DesAddStr(password));

		String start = Urls.getInstance().LOGIN;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			public void onSuccess(JSONObject jsonObject) {
				if (Json.checkMessage(jsonObject, activity)
						&& Json.checkStatus(jsonObject, activity)) {
				}
			}

			public void onStart() {
				if (loginCallback != null) {
					loginCallback.onStart();
				}

			};

			public void onFailure() {
				loginCallback.onFailure();
			};
		};
		netCallback.onStart();
		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject, activity);
			}
		});
	}

	/**
	 * Logs in with typed credentials. On a valid reply it saves the user and password, shows a
	 * toast, finishes the activity passed in, and only then calls loginCallback.onSuccess with the
	 * raw reply.
	 */
	public void sdkLogin(Activity activity, String username, String password) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);
		String sign = Infos.getInstance().getMD5(username + "|" + password);

		ajaxParams.put("sign", sign);
		ajaxParams.put("username", DES.DesAddStr(username));
		ajaxParams.put("password", DES.DesAddStr(password));

		String start = Urls.getInstance().LOGIN;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			public void onSuccess(JSONObject jsonObject) {
				if (Json.checkMessage(jsonObject, activity)
						&& Json.checkStatus(jsonObject, activity)) {

					// A reply that passes both checks but yields no PD_User is routed to
					// onFailure, so the caller still gets exactly one outcome.
					PD_User pduser = Json.getUserIn(jsonObject);
					L.d("" + jsonObject);
					if (pduser != null) {
						Infos.getInstance().saveUser(activity, pduser); // 保存用户信息
						Infos.getInstance().setpassWord(activity, password);
						Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG)
								.show();
						// Finishes the activity passed in (the login screen) before the callback
						// runs, so the callback runs after that screen has been told to close.
						activity.finish();
						loginCallback.onSuccess(jsonObject);
					} else {
						onFailure();
					}
				}
			}

			public void onStart() {
				if (loginCallback != null) {
					loginCallback.onStart();
				}
			};

			public void onFailure() {
				loginCallback.onFailure();
			};
		};
		netCallback.onStart();
		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject, activity);
			}
		});
	}

	/**
	 * Blanks only sign, userkey and nickname and keeps account and DeviceToken; loginout instead
	 * clears the whole "user" file. It uses the activity stored by Init.
	 */
	public void logout() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sign", "");
		editor.putString("userkey", "");
		editor.putString("nickname", "");
		editor.commit();
		Infos.getInstance().cleanUser();
	}

	/**
	 * Scans the installed APK as a zip and returns the text after the first underscore of the
	 * first entry whose name starts with META-INF/channel_. If there is no such entry or an
	 * IOException occurs, it returns "".
	 */
	public static String getChannelFromApk(Context context) {
		// 从apk包中获取
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// 注意这里：默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/channel_";
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Worked example: for "META-INF/channel_abc_1", split[0] is "META-INF/channel" (16
		// characters), so substring(17) gives "abc_1". Later underscores are kept. When ret is "",
		// split has length 1 and the channel stays "".
		String[] split = ret.split("_");
		String channel = "";
		if (split != null && split.length >= 2) {
			channel = ret.substring(split[0].length() + 1);
		}
		return channel;
	}

	/**
	 * Used by login when a sign is already stored: it asks INFO for the current profile using the
	 * saved userkey and sign, saves it through Infos, and passes the user's JSON to the callback.
	 */
	private void getUserInfor(final LoginCallback loginCallback) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		String start = Urls.getInstance().INFO;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);

		final NetCallback netCallback = new NetCallback() {
			// Created in onStart only when a network is available; both outcomes dismiss it only
			// if it exists and is showing.
			private ProgressDialog pd;

			public void onSuccess(JSONObject jsonObject) {

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				PD_User pduser = Json.getUserInfo(jsonObject);
				Infos.getInstance().saveUserInfo(pduser);

				loginCallback.onSuccess(Infos.getInstance().getUser().toJson());

			}

			public void onStart() {
				// With no network, onStart returns before creating the dialog, so pd stays null
				// and the dismiss checks that follow skip it.
				if (!ApkTools.CheckNetwork(Veltania.getInstance().activity)) {

					return;

				}

				if (pd == null || !pd.isShowing()) {
					pd = new ProgressDialog(
							Veltania.getInstance().activity, "登录中，请稍候！");

				}

			}

			// Failure dismisses the dialog, notifies the caller and shows a network-error toast,
			// in that order.
			public void onFailure() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				loginCallback.onFailure();
				DialogUtil.shortToast(activity, "网络异常,请检查您的网络");
			};

		};
		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject, activity);
			}
		});
	}

	public void bindMoble() {
		DialogUtil.bindMoble(activity);

	}

	/**
	 * A session that is already signed skips the login screen and fetches fresh user info. Only
	 * the not-logged-in path stores the callback for sdkLogin to use later; the logged-in path
	 * passes it straight to getUserInfor.
	 */
	public void login(Activity activity, final LoginCallback loginCallback) {
		if (islogin()) {
			getUserInfor(loginCallback);
		} else {
			this.setLoginCallback(loginCallback);
			Intent intent = new Intent(activity, YWLoginActivity.class);
			// The isGogame extra is set to true for every launch from this method.
			intent.putExtra("isGogame", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * An empty signValue, or any exception thrown while parsing or verifying it, gives false. Only
	 * a verified RSA signature gives true.
	 */
	private boolean dealPaySuccess(String signValue) {
		boolean result = false;
		if (!TextUtils.isEmpty(signValue)) {
			try {
				result = signCpPaySuccessInfo(signValue);
			} catch (Exception e) {

			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Stores the telephony device id under DeviceToken, or "0" when it is null or empty. If the
	 * lookup throws, for example a SecurityException without phone-state permission, a random UUID
	 * is stored instead.
	 */
	public void saveDeviceToken(Context mContext) {

		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			String devIMEI = tm.getDeviceId();
			if (devIMEI == null || "".equals(devIMEI)) {
				devIMEI = "0";
			}
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences(
							"user",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("DeviceToken", devIMEI);
			editor.commit();

		} catch (Exception e) {
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences(
							"user",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("DeviceToken", java.util.UUID.randomUUID()
					.toString());
			editor.commit();
		}
	}

	/**
	 * Until saveDeviceToken has run, the default is a fresh random UUID that is never saved, so
	 * repeated calls return different values.
	 */
	public String getDeviceToken(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"user", Context.MODE_PRIVATE);

		String devIMEI = sharedPreferences.getString("DeviceToken", java.util.UUID
				.randomUUID().toString());
		return devIMEI;
	}

	/**
	 * Expects signValue shaped like "transdata=<enc>&sign=<enc>&signtype=<type>". For
	 * "transdata=X&sign=Y&signtype=RSA", tradeInfo is the decoded X, rsaSign is the decoded Y and
	 * sign_type is "RSA". A missing marker makes indexOf return -1, and substring then throws to
	 * dealPaySuccess.
	 */
	private boolean signCpPaySuccessInfo(String signValue) throws Exception {
		String tradeInfo = "";
		String rsaSign = "";
		String sign_type = "";
		int start = signValue.indexOf("&sign=");
		int end = signValue.indexOf("&signtype=");
		tradeInfo = signValue.substring("transdata=".length(), start);
		tradeInfo = URLDecoder.decode(tradeInfo);
		// The sign value starts right after "&sign=" (start + 6) and ends where "&signtype="
		// begins.
		rsaSign = signValue.substring("&sign=".length() + start, end);
		rsaSign = URLDecoder.decode(rsaSign);
		sign_type = signValue.substring("&signtype=".length() + end);
		// Success requires both the RSA type and a signature over the decoded transdata that
		// checks out against the key literal. Any other type only logs and returns false.
		if (sign_type.equals("RSA") && RSAHelper
				.verify(tradeInfo,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDvexWHv5YHN7oYrYDqYuEqLh0JBhRJ3sVuMMrUV37Y+P1zT++2mJOBIkJM2CK4AMAXutS/3vNQV9vY0Hf5G+TFfVZVYfN+jda5p4lobj1+8J7wncBRlRxuRx7+yn7s4F7Y8bY64+WK3XAI0ige7s2wk9wAatE5Ns1rZ0xt+knKgQIDAQAB",
						rsaSign)) {
			return true;
		} else {
			Log.e(TAG, "wrong type ");
		}
		return false;
	}

	/**
	 * Runs when pay's type is neither 20 nor 21. The server reply must contain transid, which is
	 * passed to IAppPay.startPay; if transid is missing, the caller gets code 3 and the raw reply.
	 * The IAppPay result then closes progressDialogM and the pay chooser.
	 */
	private void doServerOrderBackAndIapPay(JSONObject jsonObject,final VeltaniaResultCallback onPayResultCallback) {

		if (Json.checkMessage(jsonObject, activity)) {

			String transid = "";
			try {
				transid = jsonObject.getString("transid");
			} catch (JSONException e1) {
				onPayResultCallback.onPayResult(3,
						jsonObject.toString());
				return;
			}

			String paystring = "transid=" + transid + "&appid=YOUR_APP_ID";
			IAppPay.startPay(getInstance().activity, paystring,
					new IPayResultCallback() {
						@Override
						public void onPayResult(int resultCode, String signvalue,
								String resultInfo) {

							System.out.println("resultCode="+resultCode+"signvalue="+signvalue+"resultInfo="+resultInfo);
							// 请注意：一切以支付异步通知为准，onPayResult的返回值只能做参考。
							if (resultCode == 0
									&& !dealPaySuccess(signvalue)) {
								onPayResultCallback.onPayResult(
										PAY_FAILE_CODE,
										PAY_FAILE_MSG);

							} else if (resultCode == 0 && signvalue != null) {
								// Parses transdata a second time to collect the order fields into
								// paySuccessjson. A JSONException here is only printed, and
								// success is still reported.
								JSONObject paySuccessjson = new JSONObject();
								int start = signvalue.indexOf("&sign=");
								String tradeInfo = signvalue.substring(
										"transdata=".length(), start);
								tradeInfo = URLDecoder.decode(tradeInfo);
								try {
									JSONObject tradeInfoObj = new JSONObject(
											tradeInfo);
									paySuccessjson.put("paytype", "2");
									paySuccessjson.put("cporderid",
											tradeInfoObj.getString("cporderid"));
									paySuccessjson.put("cpprivate",
											tradeInfoObj.getString("cpprivate"));
									paySuccessjson.put("money",
											tradeInfoObj.getDouble("money"));
									paySuccessjson.put("transid",
											tradeInfoObj.getString("transid"));
									paySuccessjson.put("transtime",
											tradeInfoObj.getString("transtime"));
									paySuccessjson.put("resultInfo", resultInfo);

								} catch (JSONException e) {
									e.printStackTrace();
								}

								onPayResultCallback.onPayResult(
										PAY_SCCESS_CODE,
										PAY_SCCESS_MSG);
							} else {
								onPayResultCallback.onPayResult(
										PAY_FAILE_CODE,
										PAY_FAILE_MSG);
							}
							// Runs for every result code, so sdkYuwanPay must have set
							// progressDialogM and the chooser's static instance must exist.
							progressDialogM.dismiss();
							YWChoosePayActivity.ywChoosePayActivity.finish();
						}
					});

		}

	}

	/**
	 * Reads VELTANIA_APPID from the application meta-data; if the lookup throws, appidyw is sent
	 * as "". The sign and userkey come from the current Infos user.
	 */
	private YW_AjaxParams setPayParms(String waresname, String cporderid,
			String amount, String appuserid, String cpprivateinfo, String type) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);

		String appid = "";
		try {
			appid = activity
					.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("VELTANIA_APPID");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ajaxParams.put("appidyw", appid);
		ajaxParams.put("waresname", waresname);
		ajaxParams.put("cporderid", cporderid);
		ajaxParams.put("amount", amount);
		ajaxParams.put("appuserid", appuserid);
		ajaxParams.put("cpprivateinfo", cpprivateinfo);
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("type", type);
		return ajaxParams;
	}

	/**
	 * Registers the order with NOTICEPAY, then chooses the payment route from type: 20 leads to
	 * Alipay through payV2, 21 leads to the web page through payWap, and any other number leads to
	 * IAppPay. type must parse as an int, or parseInt throws inside the reply handler.
	 */
	public void pay(String waresname, String cporderid, String amount,
			String appuserid, String cpprivateinfo,final String type,
			final VeltaniaResultCallback onPayResultCallback) {

		YW_AjaxParams ajaxParams = setPayParms(waresname, cporderid, amount,
				appuserid, cpprivateinfo, type);
		String start = Urls.getInstance().NOTICEPAY;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			public void onSuccess(JSONObject jsonObject) {
				// Checked for null here, unlike onFailure and the IAppPay result, which dismiss it
				// directly.
				if (null != progressDialogM) {
					progressDialogM.dismiss();
				}

				int typeCode = Integer.parseInt(type);
				switch (typeCode) {
				case 20://支付宝支付
					try {
						// If status is not 1, APPID and RSA_PRIVATE keep their earlier values.
						// Starting from "", that makes payV2 show its configuration warning
						// instead of paying.
						int status = (Integer) jsonObject.get("status");
						if (status == 1) {
							APPID = (String) jsonObject.get("app_id");
							RSA_PRIVATE = (String) jsonObject.get("privateKey");
							out_trade_no = (String) jsonObject.get("out_trade_no");
							notify_url = (String) jsonObject.get("notify_url");
							Log.i("devlog", notify_url);
						}

						Map<String, String> params = OrderInfoUtil2_0
								.buildOrderParamMap(APPID, waresname,
										amount, notify_url, out_trade_no);
						String orderParam = OrderInfoUtil2_0
								.buildOrderParam(params);

						String sign = OrderInfoUtil2_0.getSign(params,
								RSA_PRIVATE);
						// The final Alipay order string is the encoded parameters, an ampersand,
						// and the signed part from OrderInfoUtil2_0.getSign.
						final String orderInfo = orderParam + "&" + sign;
						payV2(orderInfo, onPayResultCallback);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 21://WAP支付
					try {
						int status = jsonObject.getInt("status");
						if (status == 1) {
							String orderno = jsonObject.getString("orderno");
							String callbackinfo = jsonObject.getString("callbackinfo");
							Log.i("devlog",callbackinfo);
							// callbackinfo becomes the URL that WebpayActivity opens, and orderno
							// is passed as that activity's order id.
							if (orderno != null || callbackinfo != null) {

								payWap(orderno,callbackinfo, onPayResultCallback);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					doServerOrderBackAndIapPay(jsonObject, onPayResultCallback);
					break;
				}

			}

			public void onStart() {
			};

			public void onFailure() {
				// Posts the dismiss to the UI thread through the stored activity, so the dialog is
				// never dismissed from another thread.
				getInstance().activity.runOnUiThread(new Runnable() {
					public void run() {
						progressDialogM.dismiss();
					}
				});

			};
		};

		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
								 AjaxStatus status) {
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject, activity);
			}
		});
	}

	/**
	 * WAP支付：打开网页支付页面。
	 */
	private void payWap(String orderId, String paydata,final VeltaniaResultCallback onPayResultCallback){
		// Opens the web payment page with the server's payment URL, the order id and the amount
		// recorded by toPay, then finishes the pay chooser without waiting for any result.
		Intent toWebPayIntent = new Intent(activity, WebpayActivity.class);
		toWebPayIntent.putExtra("url", paydata);
		toWebPayIntent.putExtra("iscallback", true);
		toWebPayIntent.putExtra("orderid", orderId);
		toWebPayIntent.putExtra("howmoney", amountM);
		activity.startActivity(toWebPayIntent);
		YWChoosePayActivity.ywChoosePayActivity.finish();

	}

	//	---------------------支付宝V2.0支付-------------------------

	private String APPID = "";

	/**
	 * Filled from the NOTICEPAY reply when type 20 is chosen. These values are kept in the
	 * singleton and reused by later payments.
	 */
	private String RSA_PRIVATE = "";

	/**
	 * Also taken from the NOTICEPAY reply, then passed to OrderInfoUtil2_0.buildOrderParamMap.
	 */
	String out_trade_no = "";
	String notify_url = "";

	/**
	 * If APPID or RSA_PRIVATE is empty, it shows a warning whose OK button finishes activity.
	 * Otherwise PayTask.pay runs on a new thread and the raw result goes to mHandler, which
	 * reports to veltaniaResultCallbackM rather than to onPayResultCallback.
	 */
	public void payV2(final String orderInfo,final VeltaniaResultCallback onPayResultCallback) {
		if (TextUtils.isEmpty(APPID) || TextUtils.isEmpty(RSA_PRIVATE)) {
			new AlertDialog.Builder(activity)
					.setTitle("警告")
					.setMessage("需要配置APPID | RSA_PRIVATE")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									activity.finish();
								}
							}).show();
			return;
		}

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
				// thread and not on the UI thread.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo);

				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds the
	 * singleton, so the first getInstance call must happen on a thread with a Looper, normally the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Result parses the raw Alipay result string; only resultStatus "9000" is
					// treated as success, and every other value is reported as failure.
					Result payResult = new Result((String) msg.obj);

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						veltaniaResultCallbackM.onPayResult(PAY_SCCESS_CODE,
								PAY_SCCESS_MSG);
					} else {
						veltaniaResultCallbackM.onPayResult(PAY_FAILE_CODE,
								PAY_FAILE_MSG);

					}
					// Finishes the pay chooser after either outcome, so its static instance must
					// still be set.
					YWChoosePayActivity.ywChoosePayActivity.finish();
					break;
				}
				default:
					break;
			}
		};
	};

	// 退出登陆登出

	public void loginout(Activity activity, LogoutCallback logoutCallback) {
		// Unlike logout, this wipes every key in "user", including account and DeviceToken, then
		// reports onSuccess(false) synchronously before returning.
		this.setLogOutCallback(logoutCallback);
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		Infos.getInstance().cleanUser();
		logoutCallback.onSuccess(false);
	}

	// 活动和首充点
	static int hd = 0;

	/**
	 * Asks HUODONG for the first page of entries for the current userkey with a fixed appId of
	 * "123", and stores the reply's noread value in hd. Failure leaves hd unchanged.
	 */
	private void AddDian() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("appId", "123");
		ajaxParams.put("pageno", "1");
		String start = Urls.getInstance().HUODONG
				+ "?";

		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			public void onSuccess(JSONObject jsonObject) {

				PD_allbean mPd_allbean = Json.json2Bean(
						jsonObject.toString(), PD_allbean.class);
				// parseInt throws if noread is null or not numeric, so a reply without a number
				// ends this handler with an exception.
				hd = Integer.parseInt(mPd_allbean.getNoread());

			};

			public void onStart() {

			};

			public void onFailure() {

			};

		};

		netCallback.onStart();
		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject, activity);
			}
		});
	}

	/**
	 * Requests the unread count only when a userkey is stored, then builds the floating logo and
	 * adds it to the application WindowManager. TYPE_PHONE windows need overlay permission
	 * (SYSTEM_ALERT_WINDOW).
	 */
	private void createView() {

		if (!Infos.getInstance().getUser().getUserkey().equals(""))
			AddDian();

		ywlogview = new VeltaniaLogo(activity.getApplicationContext(), wmParams);

		ywlogview.setMyClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Menu ids are looked up by name in the host package at runtime, so the host app's
				// resources must define usercenter and huodong_id.
				int id = v.getId();
				Intent intent = new Intent();

				String sign = Infos.getInstance().getUser().getSign();
				if (sign != null && sign.length() > 0) {

					if (id == activity.getResources().getIdentifier(
							"usercenter", "id", activity.getPackageName())) {

						String account = Infos.getInstance().getUser()
								.getAccount();
						String password = Infos.getInstance().getpassWord(
								activity);

						// Sends the stored account and password to LOGIN again before opening the
						// user center.
						sdkjilu(activity, account, password);

						intent.setClass(activity, YWUsercenterActivity.class);
						activity.startActivity(intent);
					}

					else if (id == activity.getResources().getIdentifier(
							"huodong_id", "id", activity.getPackageName())) {
						intent.setClass(activity, YWactiActivity.class);
						activity.startActivity(intent);
					}

				} else {
					intent.setClass(activity, YWLoginActivity.class);
					activity.startActivity(intent);
				}

				// Every click, logged in or not, hides the logo menu and resets VeltaniaLogo.nubXY
				// to 0.
				VeltaniaLogo.viewGone();
				VeltaniaLogo.nubXY = 0;
			}
		});

		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 设置Window Flag
		// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, so (0,0)
		// pins the logo to that corner.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.x = 0;
		wmParams.y = 0;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wm.addView(ywlogview, wmParams);
	}

	/**
	 * Creates the FloatManager once; later calls do nothing until removePdCenter sets manager back
	 * to null.
	 */
	public void addPdCenter(Activity activity) {
		if (manager == null) {
			manager = new FloatManager(activity);
			manager.createView();
		}
	}

	/**
	 * Hides the old logo view and removes the FloatManager's view, allowing the next addPdCenter
	 * to build a new one.
	 */
	public void removePdCenter(Activity activity) {
		if (ywlogview != null) {
			ywlogview.setVisibility(View.GONE);
		}
		if (manager != null) {
			manager.removeView();
			manager = null;
		}
	}

	/**
	 * Has an empty body; calling it has no effect.
	 */
	public void getlogPop(Context mContext, View view) {

	}

	/**
	 * Shows a redemption dialog sized to 80 percent of the screen width; for a 1080-pixel-wide
	 * screen, lp.width is 864. An empty code reports code 2 and leaves the dialog open; any other
	 * code closes it and calls getDataGameCard.
	 */
	public void getGameCard(final Context context,
			final VeltaniaGameCardCallback gameCardCallback) {
		final AlertDialog dlg;

		dlg = new AlertDialog.Builder(context).create();
		// show() runs before setContentView, so the window that is styled and filled already
		// exists.
		dlg.show();
		// 关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局
		Window window = dlg.getWindow();
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 此行必须放到setContentView前面
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.8);
		window.setAttributes(lp);

		window.setContentView(context.getResources().getIdentifier(
				"game_card_dialog", "layout", context.getPackageName()));

		ImageView confirm = (ImageView) window.findViewById(context
				.getResources().getIdentifier("confirm", "id",
						context.getPackageName()));
		ImageView cancel = (ImageView) window.findViewById(context
				.getResources().getIdentifier("cancel", "id",
						context.getPackageName()));
		ImageView iv_dialog_dismiss = (ImageView) window.findViewById(context
				.getResources().getIdentifier("iv_dialog_dismiss", "id",
						context.getPackageName()));
		final EditText edittext_tanchu = (EditText) window.findViewById(context
				.getResources().getIdentifier("edittext_tanchu", "id",
						context.getPackageName()));

		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editString = edittext_tanchu.getText().toString();
				if (editString == null || editString.equals("")) {
					gameCardCallback.gameCardCallback(2, "兑换码不能为空");
				} else {
					dlg.dismiss();
					getDataGameCard(editString, gameCardCallback);
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		iv_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Reads VELTANIA_GAMEID first as a string. Android stores numeric meta-data as an Integer,
	 * which makes getString return null, so it falls back to getInt; a key that is truly missing
	 * gives "0". Any exception leaves gameid as "".
	 */
	private YW_AjaxParams setGameCardParms(String code) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(
				getInstance().activity);
		ApplicationInfo appInfo;
		String appid = "";
		try {
			appInfo = getInstance().activity
					.getPackageManager().getApplicationInfo(
							getInstance().activity.getPackageName(),
							PackageManager.GET_META_DATA);
			appid = appInfo.metaData.getString("VELTANIA_GAMEID");

			if (appid == null || appid.equals("")) {
				appid = "" + appInfo.metaData.getInt("VELTANIA_GAMEID");
			}
		} catch (Exception e) {
		}

		ajaxParams.put("gameid", appid);
		ajaxParams.put("code", code);

		return ajaxParams;
	}

	/**
	 * Used for both honor and achievement uploads; the request carries appversion, id and the
	 * current userkey.
	 */
	private YW_AjaxParams setUploadHonorParms(String id) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(
				getInstance().activity);
		ajaxParams.put("appversion",
				Infos.getInstance().getVersionName(activity));
		ApplicationInfo appInfo;
		String appid = "";
		try {
			appInfo = getInstance().activity
					.getPackageManager().getApplicationInfo(
							getInstance().activity.getPackageName(),
							PackageManager.GET_META_DATA);
			appid = appInfo.metaData.getString("VELTANIA_GAMEID");

			if (appid == null || appid.equals("")) {
				appid = "" + appInfo.metaData.getInt("GAMEID");
			}
		} catch (Exception e) {

		}

		ajaxParams.put("id", id);
		ajaxParams.put("userkey", Infos.getInstance().getUser()
				.getUserkey());

		return ajaxParams;
	}

	/**
	 * Status "1" gives code 1 and "成功". Any other status gives 0 with the server's message, and a
	 * reply missing a field gives 0 with a server-error text.
	 */
	private void isUploadHonor(JSONObject jsonObject,
			VeltaniaUploadHonorCallback uploadHonorCallback) {
		try {
			// Android's JSONObject.getString turns a numeric status into its text, so both 1 and
			// "1" match here.
			if (jsonObject.getString("status").equals("1")) {
				uploadHonorCallback.honorCallback(1, "成功");
			} else {
				uploadHonorCallback.honorCallback(0,
						jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			uploadHonorCallback.honorCallback(0, "服务器出现问题");
		}
	}

	/**
	 * Same mapping as isUploadHonor, reported through VeltaniaUploadAchieveCallback.
	 */
	public void isUploadAchieve(JSONObject jsonObject,
						VeltaniaUploadAchieveCallback uploadAchieveCallback) {
		try {
			if (jsonObject.getString("status").equals("1")) {
				uploadAchieveCallback.achieveCallback(1, "成功");
			} else {
				uploadAchieveCallback.achieveCallback(0,
						jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			uploadAchieveCallback.achieveCallback(0, "服务器出现问题");
		}
	}

	/**
	 * Status "0" means success, and the card's type field is passed as the message. Any other
	 * status is parsed to an int and sent with errormessage. A missing field reports
	 * Variable.YWPAYSTATUS.
	 */
	private void isGetGameCard(JSONObject jsonObject,
			VeltaniaGameCardCallback myGameCardCallback) {
		try {
			if (jsonObject.getString("status").equals("0")) {
				myGameCardCallback.gameCardCallback(0,
						jsonObject.getString("type"));
			} else {
				myGameCardCallback.gameCardCallback(Integer.parseInt(jsonObject
						.getString("status")), jsonObject.getString("errormessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myGameCardCallback.gameCardCallback(Variable.YWPAYSTATUS, "解析错误");
		}
	}

	/**
	 * Without a stored sign, it reports code 2 right away and sends nothing. Otherwise the
	 * progress dialog is dismissed in the ajax callback before checkStatus, so it closes on
	 * success and on failure alike.
	 */
	public void upLoadHonor(String honorId, final VeltaniaUploadHonorCallback uploadHonorCallback) {
		if (!islogin()) {
			uploadHonorCallback.honorCallback(2, "请先登录");
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(getInstance().activity, "正在提交...");
			YW_AjaxParams ajaxParams = setUploadHonorParms(honorId);
			String start = Urls.getInstance().UPLOADHONOR+ "?";
			String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
			final NetCallback netCallbackGame = new NetCallback() {
				public void onSuccess(final JSONObject jsonObject) {
					isUploadHonor(jsonObject, uploadHonorCallback);
				}

				public void onStart() {

				};

				public void onFailure() {
					// Network failure is reported on the UI thread as code 0.
					getInstance().activity.runOnUiThread(new Runnable() {
						public void run() {
							uploadHonorCallback.honorCallback(0, "网络异常");
						}
					});

				};

			};

			ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jsonObject,
						AjaxStatus status) {
					Log.i("URL", url);
					progressDialog.dismiss();
					NetworkUtils.checkStatus(status, netCallbackGame,
							jsonObject);
				}
			});
		}
	}

	/**
	 * Same flow as upLoadHonor against UPLOADACHIEVE, reusing setUploadHonorParms for the
	 * parameters.
	 */
	public void upLoadAchieve(String honorId, final VeltaniaUploadAchieveCallback achieveCallback) {
		if (!islogin()) {
			achieveCallback.achieveCallback(2, "请先登录");
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(getInstance().activity, "正在提交...");
			YW_AjaxParams ajaxParams = setUploadHonorParms(honorId);
			String start = Urls.getInstance().UPLOADACHIEVE+ "?";
			String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
			final NetCallback netCallbackGame = new NetCallback() {
				public void onSuccess(final JSONObject jsonObject) {
					isUploadAchieve(jsonObject, achieveCallback);
				}

				public void onStart() {

				};

				public void onFailure() {
					getInstance().activity.runOnUiThread(new Runnable() {
						public void run() {

							achieveCallback.achieveCallback(0, "网络异常");
						}
					});

				};

			};

			ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jsonObject,
									 AjaxStatus status) {
					Log.i("URL", url);
					progressDialog.dismiss();
					NetworkUtils.checkStatus(status, netCallbackGame,
							jsonObject);
				}
			});
		}
	}

	/**
	 * Reached from the game-card confirm button; the reply goes to isGetGameCard, and a network
	 * failure reports code 1 on the UI thread.
	 */
	protected void getDataGameCard(String code,
			final VeltaniaGameCardCallback gameCardCallback) {
		final ProgressDialog progressDialog = new ProgressDialog(getInstance().activity, "兑换中...");
		YW_AjaxParams ajaxParams = setGameCardParms(code);
		String start = Urls.getInstance().GAMECARD;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		System.out.println("url----------"+url);
		final NetCallback netCallbackGame = new NetCallback() {
			public void onSuccess(final JSONObject jsonObject) {
				 isGetGameCard(jsonObject, gameCardCallback);
			}

			public void onStart() {

			};

			public void onFailure() {
				getInstance().activity.runOnUiThread(new Runnable() {
					public void run() {
						gameCardCallback.gameCardCallback(1, "网络异常");
					}
				});

			};

		};

		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				Log.i("URL", url);
				progressDialog.dismiss();
				NetworkUtils
						.checkStatus(status, netCallbackGame, jsonObject);
			}
		});
	}



	/**
	 * Records the order in the shared *M fields and the callback in veltaniaResultCallbackM, then
	 * opens the chooser. The activity parameter is not used; the chooser starts from the activity
	 * stored by Init.
	 */
	public void toPay(String waresname, String cporderid, String amount,
					  String appUserKey, String cpprivateinfo, Activity activity,
					  VeltaniaResultCallback onPayResultCallback) {
		//记录
		setAmountM(amount);
		setCpprivateinfoM(cpprivateinfo);
		cporderidM = cporderid;
		waresnameM = waresname;
		veltaniaResultCallbackM = onPayResultCallback;
		amountM = amount;
		appuseridM = appUserKey;
		cpprivateinfoM = cpprivateinfo;
		toChoosePayACtivity(this.amountM, waresnameM);

	}

	/**
	 * Passes the amount as the "money" extra and the product name as "waresname".
	 */
	public void toChoosePayACtivity(String amount, String waresname) {
		Intent intent = new Intent(activity, YWChoosePayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("money", amount);
		bundle.putString("waresname", waresname);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Pays from the account balance through YUWANBIPAY using the order recorded by toPay. Status 0
	 * reports {"paytype":"1","transid":...} and closes both pay screens; any other status reports
	 * errormessage, reopens the chooser and finishes the given activity.
	 */
	public void sdkPay(final Activity activity) {
		final ProgressDialog progressDialog = new ProgressDialog(activity, "正在支付..");
		YW_AjaxParams ajaxParams = setSdkPayParms(waresnameM, cporderidM,
				amountM, appuseridM, cpprivateinfoM, activity);
		String start = Urls.getInstance().YUWANBIPAY;
		String url = NetworkUtils.getUrlWithQueryString(start, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			public void onSuccess(JSONObject jsonObject) {
				progressDialog.dismiss();
				try {
					int status = jsonObject.getInt("status");
					if (status == 0) {
						JSONObject tobackJson = new JSONObject();
						tobackJson.put("paytype", "1");
						tobackJson.put("transid",
								jsonObject.getString("transid"));
						veltaniaResultCallbackM.onPayResult(status,
								tobackJson.toString());
						Toast.makeText(activity, "支付成功",
								1000).show();
						// After a successful balance payment, the local balance is set to 0
						// instead of being fetched again.
						Infos.getInstance().getUser().setBalance(0);
						YWChoosePayActivity.ywChoosePayActivity.finish();
						YWPayActivity.yWPayActivity.finish();
					} else {
						veltaniaResultCallbackM.onPayResult(status,
								jsonObject.getString("errormessage"));
						Toast.makeText(activity, jsonObject.getString("errormessage"),
								1000).show();
						toChoosePayACtivity(amountM, waresnameM);
						activity.finish();
					}

				} catch (JSONException e) {
					progressDialog.dismiss();
					Toast.makeText(activity, "支付失败",
							1000).show();
					// A malformed reply reports Variable.YWPAYSTATUS and closes both pay screens,
					// so both static activity references must be set.
					veltaniaResultCallbackM.onPayResult(Variable.YWPAYSTATUS, "解析错误");
					YWChoosePayActivity.ywChoosePayActivity.finish();
					YWPayActivity.yWPayActivity.finish();
				}
			};

			public void onStart() {

			};

			public void onFailure() {
				getInstance().activity.runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(activity, "网络异常", 1000)
								.show();
					}
				});
			};
		};

		ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				NetworkUtils
						.checkStatus(status, netCallback, jsonObject);
			}
		});
	}

	/**
	 * Without a stored sign, it reports NO_LOGIN right away. Otherwise it sends appScore to a
	 * fixed endpoint; both status branches pass status and errormessage unchanged, and a network
	 * failure reports Variable.YWPAYERROR.
	 */
	public void upLoadResult(Integer appScore,
			final VeltaniaUploadResultCallback veltaniaUploadResultCallback) {
		if (!islogin()) {
			veltaniaUploadResultCallback.uploadResultCallback(
					veltaniaUploadResultCallback.NO_LOGIN, "请先登录");
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(
					activity, "正在提交..");
			// Replies report through this field, so a second call made before the first reply
			// arrives sends both results to the newer callback.
			this.veltaniaUploadResultCallbackM = veltaniaUploadResultCallback;
			String appid = "";
			try {
				appid = activity
						.getPackageManager()
						.getApplicationInfo(activity.getPackageName(),
								PackageManager.GET_META_DATA).metaData
						.getString("VELTANIA_APPID");
			} catch (Exception e) {

			}
			YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);

			ajaxParams.put("appScore", appScore + "");
			String url = NetworkUtils.getUrlWithQueryString(
					"https://tserver.gamesdk.example/game/addCG.json", ajaxParams);
			final NetCallback netCallback = new NetCallback() {
				public void onSuccess(JSONObject jsonObject) {
					progressDialog.dismiss();
					try {
						int status = jsonObject.getInt("status");
						if (status == 1) {
							veltaniaUploadResultCallbackM.uploadResultCallback(
									status,
									jsonObject.getString("errormessage"));
						} else {
							veltaniaUploadResultCallbackM.uploadResultCallback(
									status,
									jsonObject.getString("errormessage"));
						}

					} catch (JSONException e) {
						progressDialog.dismiss();
						Toast.makeText(activity, "提交失败", 1000)
								.show();
						veltaniaUploadResultCallbackM.uploadResultCallback(Variable.YWPAYSTATUS,
								"解析错误");
					}
				};

				public void onStart() {

				};

				public void onFailure() {
					getInstance().activity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(activity, "网络异常", 1000)
									.show();
							veltaniaUploadResultCallbackM.uploadResultCallback(Variable.YWPAYERROR,
									"网络异常");
						}
					});

				};
			};

			ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jsonObject,
						AjaxStatus status) {
					NetworkUtils
							.checkStatus(status, netCallback, jsonObject);
				}
			});
		}
	}

	/**
	 * A new HttpUtils is created for every call; send is asynchronous, and the outcome arrives
	 * through rcb.
	 */
	public void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> rcb) {
		HttpUtils ht = new HttpUtils();
		ht.send(method, url, params, rcb);
	}

	/**
	 * Builds the same fields as setPayParms except type, and reads VELTANIA_APPID through the
	 * activity passed in rather than the stored one.
	 */
	private YW_AjaxParams setSdkPayParms(String waresname, String cporderid,
			String amount, String appuserid, String cpprivateinfo,
			Activity activity) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(activity);
		String appid = "";
		try {
			appid = activity
					.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("VELTANIA_APPID");
		} catch (Exception e) {

		}
		ajaxParams.put("appidyw", appid);
		ajaxParams.put("waresname", waresname);
		ajaxParams.put("appuserid", appuserid);
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("cporderid", cporderid);
		ajaxParams.put("amount", amount);
		ajaxParams.put("cpprivateinfo", cpprivateinfo);

		return ajaxParams;
	}

	// 平台到平台的支付回调
	public VeltaniaResultCallback getVeltaniaResultCallbackM() {
		return veltaniaResultCallbackM;
	}

	/**
	 * Stores the chooser's dialog as progressDialogM before calling pay, because pay's handlers
	 * and the IAppPay result dismiss that field.
	 */
	public void sdkYuwanPay(ProgressDialog pd, String type) {
		this.progressDialogM = pd;
		pay(waresnameM, cporderidM, amountM, appuseridM, cpprivateinfoM, type,
				veltaniaResultCallbackM);
	}

	/**
	 * Reports code 2 with a cancel message to the callback recorded by toPay, so toPay must have
	 * run before this is called.
	 */
	public void sdkCanclePay() {
		veltaniaResultCallbackM.onPayResult(2, "取消支付");

	}
}
