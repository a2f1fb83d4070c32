/*
 * Fetches JSON over HTTP and maps the server's response objects onto the SDK's bean types.
 * getJsonObject appends the device id, two manifest meta-data values and fixed version and client
 * parameters to the URL, while getWbJsonObject uses its URL as given. Both then run the same loop
 * of at most two GET attempts, reading the body through readStream and parsing it into a
 * JSONObject. The get and add mappers read named fields and mostly return null, 0 or false when a
 * required field is missing; the add mappers append to a caller's list and return the paging flag
 * hasnext. getUserInfo, addMsg and getCustomResult also read or write the shared user held by the
 * Infos singleton, and checkMessage and checkStatus show the server's error message as a Toast.
 */
package com.veltania.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veltania.sdk.bean.PD_Custom;
import com.veltania.sdk.bean.PD_Discount;
import com.veltania.sdk.bean.PD_Item;
import com.veltania.sdk.bean.PD_Msg;
import com.veltania.sdk.bean.PD_Order;
import com.veltania.sdk.bean.PD_Rate;
import com.veltania.sdk.bean.PD_Recharge;
import com.veltania.sdk.bean.PD_SysInfo;
import com.veltania.sdk.bean.PD_User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

	public static JSONObject getJsonObject(String urlstr, Activity activity) {

		JSONObject jsonObject = null;

		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		// This runs outside any try block, so an exception from the telephony lookup propagates to
		// the caller instead of yielding null.
		String uniquecode = "&uniquecode=" + tm.getDeviceId();
		String appid = null;
		String cpkey = null;

		// A failed package lookup falls back to appid=0 and cpkey=0; a missing meta-data key
		// instead concatenates as the text null.
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			appid = "&appid=" + appInfo.metaData.getString("VELTANIA_APPID");
			cpkey = "&cpkey=" + appInfo.metaData.getString("VELTANIA_CPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appid = "&appid=0";
			cpkey = "&cpkey=0";
		}

		// A URL with no query string gets
		// ?version=1.6.2&client=1&uniquecode=...&appid=...&cpkey=... appended; a URL that already
		// has a query gets the same text joined with & instead.
		String more = "version=1.6.2&client=1";
		more = more + uniquecode + appid + cpkey;

		if (urlstr.indexOf("?") == -1)
			urlstr = urlstr + "?" + more;
		else
			urlstr = urlstr + "&" + more;

		// Only a completed request that left the body empty (a non-200 status or an empty
		// response) is retried, for at most two attempts; any exception, such as a malformed URL
		// or a timeout, breaks out at once and the method returns null.
		int count = 0;
		String result = "";

		while (count < 2) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(urlstr);
				urlConnection = (HttpURLConnection) url
						.openConnection();
				// Only the connect timeout is set; reading the body uses the connection's default
				// read timeout.
				urlConnection.setConnectTimeout(5 * 1000);
				if (urlConnection.getResponseCode() == 200) {

					InputStream in = urlConnection.getInputStream();
					// 将InputStream转换成byte数组
					byte[] data = readStream(in);
					// 把byte数组转换成String
					result = new String(data);
					// The body is decoded with the platform default charset, and the literal
					// two-character text backslash-r, not a carriage-return character, is
					// stripped.
					result = result.replace("\\r", "");
					in.close();

				}

				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				if (urlConnection != null)
					urlConnection.disconnect();
				break;
			}

			// A non-empty body ends the loop whether or not it parses, so invalid JSON returns
			// null without a second attempt.
			if (result.equals("")) {
				count++;
			} else {
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}

		return jsonObject;
	}

	/**
	 * Same fetch-and-parse loop as getJsonObject, but the URL is used unchanged; a parse failure
	 * is caught inside, so the result is null rather than a thrown exception.
	 */
	public static JSONObject getWbJsonObject(String urlstr) throws JSONException {
		JSONObject jsonObject = null;
		int count = 0;
		String result = "";
		while (count < 2) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(urlstr);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5 * 1000);
				if (urlConnection.getResponseCode() == 200) {

					InputStream in = urlConnection.getInputStream();
					// 将InputStream转换成byte数组
					byte[] data = readStream(in);
					// 把byte数组转换成String
					result = new String(data);
					result = result.replace("\\r", "");
					in.close();
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				if (urlConnection != null)
					urlConnection.disconnect();
				break;
			}
			if (result.equals("")) {
				count++;
			} else {
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return jsonObject;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes the input stream
	 * itself before returning; an empty stream gives a zero-length array.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}

	/**
	 * The five update fields are read only when hasnew is true, while moreurl, helpurl and
	 * serverurl are always required; for example {"hasnew":false} plus the three URLs succeeds,
	 * but any missing required field makes the whole result null.
	 */
	public static PD_SysInfo getSysInfo(JSONObject jsonObject) {

		PD_SysInfo pd_sysInfo = new PD_SysInfo();

		try {

			pd_sysInfo.setHasnew(jsonObject.getBoolean("hasnew"));

			if (pd_sysInfo.isHasnew()) {
				pd_sysInfo.setAppversion(jsonObject.getString("appversion"));
				pd_sysInfo.setAppversionmessage(jsonObject
						.getString("appversionmessage"));
				pd_sysInfo.setIsforce(jsonObject.getBoolean("isforce"));
				pd_sysInfo.setSize(jsonObject.getInt("size"));
				pd_sysInfo.setUrl(jsonObject.getString("url"));
			}

			pd_sysInfo.setMoreurl(jsonObject.getString("moreurl"));
			pd_sysInfo.setHelpurl(jsonObject.getString("helpurl"));
			pd_sysInfo.setServerurl(jsonObject.getString("serverurl"));

		} catch (JSONException e) {
			e.printStackTrace();
			pd_sysInfo = null;
		}

		return pd_sysInfo;
	}

	/**
	 * All four fields are required; any missing one makes the result null.
	 */
	public static PD_User getUser(JSONObject jsonObject) {

		PD_User pd_user = new PD_User();

		try {

			pd_user.setNickname(jsonObject.getString("nickname"));
			pd_user.setSign(jsonObject.getString("sign"));
			pd_user.setUserkey(jsonObject.getString("userkey"));
			pd_user.setAccount(jsonObject.getString("account"));

		} catch (JSONException e) {
			e.printStackTrace();
			pd_user = null;
		}

		return pd_user;
	}

	/**
	 * Same as getUser but also requires the integer mobilevalid.
	 */
	public static PD_User getUserIn(JSONObject jsonObject) {

		PD_User pd_user = new PD_User();

		try {

			pd_user.setNickname(jsonObject.getString("nickname"));
			pd_user.setSign(jsonObject.getString("sign"));
			pd_user.setUserkey(jsonObject.getString("userkey"));
			pd_user.setMobilevalid(jsonObject.getInt("mobilevalid"));
			pd_user.setAccount(jsonObject.getString("account"));

		} catch (JSONException e) {
			e.printStackTrace();
			pd_user = null;
		}

		return pd_user;
	}

	/**
	 * On any parse failure the cached user from Infos is returned instead of null, and the fields
	 * already set on the new object are discarded; mobile is optional and sets the phone only when
	 * present.
	 */
	public static PD_User getUserInfo(JSONObject jsonObject) {

		PD_User pd_user = new PD_User();

		try {

			pd_user.setBalance(jsonObject.getInt("balance"));
			pd_user.setBirthday(jsonObject.getString("birthday"));
			pd_user.setDescription(jsonObject.getString("description"));
			pd_user.setNickname(jsonObject.getString("nickname"));
			pd_user.setSex(jsonObject.getInt("sex"));
			pd_user.setIcon(jsonObject.getString("icon"));
			pd_user.setMobilevalid(jsonObject.getInt("mobilevalid"));
			pd_user.setNoreadcount(jsonObject.getInt("noreadcount"));
			if (jsonObject.has("mobile"))
				pd_user.setPhone(jsonObject.getString("mobile"));
		} catch (JSONException e) {
			e.printStackTrace();

			pd_user = Infos.getInstance().getUser();
		}

		return pd_user;
	}

	/**
	 * Appends one message per entry of list and returns hasnext for paging. The unread count on
	 * the shared user is updated before the entries are parsed, so it changes even if an entry
	 * later fails. Entries appended before a failure stay in msgs while the result is false.
	 */
	public static boolean addMsg(ArrayList<PD_Msg> msgs, JSONObject jsonObject) {

		boolean hasnext = false;

		try {

			JSONArray jsonArray = jsonObject.getJSONArray("list");

			Infos.getInstance().getUser()
					.setNoreadcount(jsonObject.getInt("noreadcount"));

			for (int i = 0, len = jsonArray.length(); i < len; i++) {

				JSONObject subJsonObject = jsonArray.getJSONObject(i);

				PD_Msg pd_msg = new PD_Msg();

				pd_msg.setContent(subJsonObject.getString("content"));
				pd_msg.setCreatetime(subJsonObject.getString("createtime"));
				pd_msg.setMessageid(subJsonObject.getString("messageid"));
				pd_msg.setStatement(subJsonObject.getInt("statement"));
				pd_msg.setTitle(subJsonObject.getString("title"));
				pd_msg.setType(subJsonObject.getInt("type"));
				pd_msg.setMessagestatus(subJsonObject.getInt("messagestatus"));

				msgs.add(pd_msg);
			}

			hasnext = jsonObject.getBoolean("hasnext");

		} catch (JSONException e) {
			e.printStackTrace();
			hasnext = false;
		}

		return hasnext;
	}

	/**
	 * Appends one recharge record per entry of list and returns hasnext; records appended before a
	 * parse failure stay in the list and the result is false.
	 */
	public static boolean addRecharge(ArrayList<PD_Recharge> recharges,
			JSONObject jsonObject) {

		boolean hasnext = false;

		try {

			JSONArray jsonArray = jsonObject.getJSONArray("list");

			for (int i = 0, len = jsonArray.length(); i < len; i++) {

				JSONObject subJsonObject = jsonArray.getJSONObject(i);

				PD_Recharge pd_recharge = new PD_Recharge();

				pd_recharge.setCreatetime(subJsonObject
						.getString("createtime"));
				pd_recharge.setMoney(subJsonObject.getInt("money"));
				pd_recharge.setType(subJsonObject.getInt("type"));
				pd_recharge.setVc(subJsonObject.getInt("vc"));

				recharges.add(pd_recharge);
			}

			hasnext = jsonObject.getBoolean("hasnext");

		} catch (JSONException e) {
			e.printStackTrace();
			hasnext = false;
		}

		return hasnext;
	}

	/**
	 * Appends one record per entry of list, reading the key creattime as spelled, and returns
	 * hasnext; on failure, entries already added remain and the result is false.
	 */
	public static boolean addCustom(ArrayList<PD_Custom> customs,
			JSONObject jsonObject) {

		boolean hasnext = false;

		try {

			JSONArray jsonArray = jsonObject.getJSONArray("list");

			for (int i = 0, len = jsonArray.length(); i < len; i++) {

				JSONObject subJsonObject = jsonArray.getJSONObject(i);

				PD_Custom pd_custom = new PD_Custom();

				pd_custom.setCount(subJsonObject.getInt("count"));
				pd_custom.setCreattime(subJsonObject.getString("creattime"));
				pd_custom.setItemId(subJsonObject.getString("itemid"));
				pd_custom.setItemName(subJsonObject.getString("itemname"));
				pd_custom.setVc(subJsonObject.getInt("vc"));

				customs.add(pd_custom);
			}

			hasnext = jsonObject.getBoolean("hasnext");

		} catch (JSONException e) {
			e.printStackTrace();
			hasnext = false;
		}

		return hasnext;
	}

	/**
	 * Only orderno is required; siorderid, tradeno and callbackinfo are copied only when present.
	 */
	public static PD_Order getOrder(JSONObject jsonObject) {

		PD_Order pd_order;

		try {

			pd_order = new PD_Order();

			pd_order.setOrderno(jsonObject.getString("orderno"));
			if (jsonObject.has("siorderid"))
				pd_order.setSiorderid(jsonObject.getString("siorderid"));

			if (jsonObject.has("tradeno"))
				pd_order.setTradeno(jsonObject.getString("tradeno"));

			if (jsonObject.has("callbackinfo"))
				pd_order.setCallbackinfo(jsonObject.getString("callbackinfo"));

		} catch (JSONException e) {
			e.printStackTrace();
			pd_order = null;
		}

		return pd_order;
	}

	/**
	 * Every field is required; any missing one makes the result null.
	 */
	public static PD_Rate getRate(JSONObject jsonObject) {

		PD_Rate pd_rate;

		try {

			pd_rate = new PD_Rate();

			pd_rate.setCount(jsonObject.getInt("count"));
			pd_rate.setDescription(jsonObject.getString("description"));
			pd_rate.setName(jsonObject.getString("name"));
			pd_rate.setPirze(jsonObject.getInt("prize"));
			pd_rate.setUnit(jsonObject.getString("unit"));

		} catch (JSONException e) {
			e.printStackTrace();
			pd_rate = null;
		}

		return pd_rate;
	}

	/**
	 * Maps the server's status and errorcode onto a local result code. For example
	 * {"status":0,"errorcode":1,"currency":50} sets the shared user's balance to 50 and returns 3.
	 */
	public static int getCustomResult(JSONObject jsonObject) {

		int resultCode = 0;

		try {

			// Status 1 gives 1 and status 2 gives 4; any other status leaves the result at 0.
			switch (jsonObject.getInt("status")) {

			case 0:

				// An errorcode whose string form is null means no error and gives 0.
				if ("null".equals(jsonObject.getString("errorcode"))) {
					resultCode = 0;
					break;
				}

				// An errorcode of 2 gives 2, any other number stays 0, and a non-numeric errorcode
				// throws here and is caught as 0.
				switch (jsonObject.getInt("errorcode")) {

				case 1:
					resultCode = 3;
					Infos.getInstance().getUser()
							.setBalance(jsonObject.getInt("currency"));
					break;
				case 2:
					resultCode = 2;
					break;
				}
				break;

			case 1:
				resultCode = 1;
				break;

			case 2:
				resultCode = 4;
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = 0;
		}

		return resultCode;
	}

	/**
	 * Returns the raw status; a missing or non-numeric status also gives 0, which cannot be told
	 * apart from a real status of 0.
	 */
	public static int getConfirmResult(JSONObject jsonObject) {

		int resultCode;

		try {

			resultCode = jsonObject.getInt("status");

		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = 0;
		}

		return resultCode;
	}

	/**
	 * Both content and title are required; a missing one gives null.
	 */
	public static PD_Discount getDiscount(JSONObject jsonObject) {

		PD_Discount pd_discount;

		try {

			pd_discount = new PD_Discount();
			pd_discount.setContent(jsonObject.getString("content"));
			pd_discount.setTitle(jsonObject.getString("title"));

		} catch (JSONException e) {
			e.printStackTrace();
			pd_discount = null;
		}

		return pd_discount;
	}

	/**
	 * Every field is required; any missing one makes the result null.
	 */
	public static PD_Item getItem(JSONObject jsonObject) {

		PD_Item pd_item;

		try {

			pd_item = new PD_Item();
			pd_item.setCount(jsonObject.getInt("count"));
			pd_item.setDescription(jsonObject.getString("description"));
			pd_item.setName(jsonObject.getString("name"));
			pd_item.setPrize(jsonObject.getInt("prize"));
			pd_item.setType(jsonObject.getInt("type"));
			pd_item.setUnit(jsonObject.getString("unit"));
		} catch (JSONException e) {
			e.printStackTrace();
			pd_item = null;
		}

		return pd_item;
	}

	/**
	 * A missing username gives an empty string instead of null.
	 */
	public static String getUsername(JSONObject jsonObject) {

		String username;

		try {

			username = jsonObject.getString("username");

		} catch (JSONException e) {
			e.printStackTrace();
			username = "";
		}

		return username;

	}

	/**
	 * Returns true only for a non-null object whose errormessage is absent or reads null; any
	 * other message is shown as a long Toast and gives false, and a null object gives false with
	 * no Toast.
	 */
	public static boolean checkMessage(JSONObject jsonObject, Context context) {

		boolean result = false;

		try {

			String message = "null";
			if (jsonObject != null) {

				if (jsonObject.has("errormessage"))
					message = jsonObject.getString("errormessage");

				if (!message.equals("null")) {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				} else {
					result = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * @param jsonObject
	 * @param context
	 * @return false:status=0,true:otherwise
	 */
	public static boolean checkStatus(JSONObject jsonObject, Context context) {

		boolean result = false;

		try {

			// A missing status counts as success; with status 0 but no errormessage, getString
			// throws and the caught exception leaves the result false with no Toast.
			int status = 1;
			if (jsonObject.has("status"))
				status = jsonObject.getInt("status");

			if (status == 0) {
				Toast.makeText(context, jsonObject.getString("errormessage"),
						Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds a new Gson on every call and maps JSON keys onto the fields of clz.
	 */
	public static <T> T json2Bean(String json, Class<T> clz) {
		Gson gson = new Gson();
		T obj = gson.fromJson(json, clz);// 使用已有的类
		return obj;
	}
}
