/*
 * Assembles an alipay.trade.app.pay request. buildOrderParamMap fills the parameter map once, and
 * buildOrderParam and getSign must then be given that same map. The timestamp is taken when the
 * map is built, and the signature covers the unencoded form of exactly those pairs. join sorts
 * keys for both outputs, so the pair order of the encoded string and of the signed text always
 * agree.
 */
package com.veltania.sdk.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付订单串:参数表、编码后的订单参数与 RSA(SHA1withRSA) 签名
 */
public class OrderInfoUtil2_0 {

	/**
	 * 订单参数表
	 *
	 * @param appId 支付宝分配的 app_id
	 * @param subject 商品名
	 * @param totalAmount 金额(元)
	 * @param notifyUrl 异步通知地址
	 * @param outTradeNo 商户订单号
	 */
	public static Map<String, String> buildOrderParamMap(String appId, String subject,
			String totalAmount, String notifyUrl, String outTradeNo) {
		// biz_content is a JSON object serialised into one string value, and subject is reused as
		// body.
		JSONObject biz = new JSONObject();
		try {
			biz.put("timeout_express", "30m");
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			biz.put("total_amount", totalAmount);
			biz.put("subject", subject);
			biz.put("body", subject);
			biz.put("out_trade_no", outTradeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// HashMap order does not matter, because join sorts the keys before both encoding and
		// signing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", appId);
		map.put("biz_content", biz.toString());
		map.put("charset", "utf-8");
		map.put("method", "alipay.trade.app.pay");
		map.put("sign_type", "RSA");
		// Current local time, fixed when the map is built; building a new map changes it and
		// therefore the signature.
		map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		map.put("version", "1.0");
		map.put("notify_url", notifyUrl);
		return map;
	}

	/**
	 * 按键排序的 "key=URL编码后的value&..."
	 */
	public static String buildOrderParam(Map<String, String> map) {
		return join(map, true);
	}

	/**
	 * 对按键排序、未编码的 "key=value&..." 做 SHA1withRSA 签名,返回 "sign=" + URL编码后的 Base64 签名;
	 * 签名失败时返回 "sign="
	 */
	public static String getSign(Map<String, String> map, String rsaKey) {
		// The signed text is the sorted, unencoded form, e.g.
		// "app_id=1&biz_content={...}&charset=utf-8&...", while the order string carries encoded
		// values of the same pairs.
		String content = join(map, false);
		String sign = "";
		try {
			// rsaKey must be Base64 of a PKCS#8 private key; a bad key or any other failure leaves
			// sign empty, so the result is just "sign=".
			byte[] keyBytes = Base64.decode(rsaKey, Base64.DEFAULT);
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 on one line, and URL encoding then escapes '+', '/' and '='
			// so the signature fits the key=value string.
			sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "sign=" + sign;
	}

	private static String join(Map<String, String> map, boolean encode) {
		// Keys sort in natural String order; a null value is written as an empty string rather
		// than "null".
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = map.get(key);
			if (value == null) {
				value = "";
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=');
			if (encode) {
				try {
					sb.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(value);
				}
			} else {
				sb.append(value);
			}
		}
		return sb.toString();
	}
}
