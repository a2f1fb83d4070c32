/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding under a fixed key, returning the
 * ciphertext as single-line Base64.
 */
package com.veltania.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密账号密码(服务器用同一密钥解密)
 */
public class DES {

	private static final byte[] KEY = "veltania".getBytes(StandardCharsets.US_ASCII);

	/**
	 * DES/ECB/PKCS5Padding 加密,结果 Base64(NO_WRAP);null 或出错时返回 ""
	 */
	public static String DesAddStr(String str) {
		if (str == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
			// Padding rounds the UTF-8 bytes up to the next multiple of 8: 5 bytes become 8 (12
			// Base64 characters), and exactly 8 bytes become 16 (24 characters).
			byte[] out = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure and null input both give an empty result, so callers cannot tell them apart.
			return "";
		}
	}
}
