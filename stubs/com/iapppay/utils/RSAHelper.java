// Stand-in for the outside iapppay billing SDK (com.iapppay), written from this SDK's callers.
package com.iapppay.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** Checks an RSA signature (SHA1withRSA) over UTF-8 content, with a Base64 X.509 public key. */
public final class RSAHelper {
	private RSAHelper() {
	}

	/** True only if {@code sign} (Base64) is a valid signature of {@code content}; false on any failure. */
	public static boolean verify(String content, String publicKey, String sign) {
		if (content == null || publicKey == null || sign == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(content.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(sign.trim()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
