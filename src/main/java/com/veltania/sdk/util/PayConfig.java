/*
 * Holds the payment settings as string constants: a merchant id, the merchant's private key and
 * the payment public key.
 */
package com.veltania.sdk.util;

public class PayConfig {
	// 商家ID
	public static final String appid = "YOUR_APP_ID";

	// 商家私钥
	public static final String privateKey = "YOUR_PRIVATE_KEY";

	// 支付公钥
	public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDvexWHv5YHN7oYrYDqYuEqLh0JBhRJ3sVuMMrUV37Y+P1zT++2mJOBIkJM2CK4AMAXutS/3vNQV9vY0Hf5G+TFfVZVYfN+jda5p4lobj1+8J7wncBRlRxuRx7+yn7s4F7Y8bY64+WK3XAI0ige7s2wk9wAatE5Ns1rZ0xt+knKgQIDAQAB";
}
