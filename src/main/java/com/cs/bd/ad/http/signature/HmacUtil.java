/*
 * Builds a new Mac on each call from the UTF-8 key and returns the raw 32-byte digest, not text.
 */
package com.cs.bd.ad.http.signature;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

	private static final String HMAC_SHA256 = "HmacSHA256";

	/**
	 * HMAC-SHA256 of the UTF-8 text with the UTF-8 key.
	 */
	public static byte[] hmacSha256(String key, String text) {
		try {
			Mac mac = Mac.getInstance(HMAC_SHA256);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			// Every Java platform must offer HmacSHA256, so a failure here is unexpected and is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
