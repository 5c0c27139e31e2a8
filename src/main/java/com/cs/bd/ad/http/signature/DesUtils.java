/*
 * Both directions build a fresh DES cipher through cipher and differ only in mode and in Base64
 * handling. Encryption ends in unpadded URL-safe Base64, and decryption first decodes the incoming
 * Base64 bytes.
 */
package com.cs.bd.ad.http.signature;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES (ECB, PKCS5 padding, the key's first 8 bytes) with URL-safe Base64 text.
 */
public class DesUtils {

	public static String encryptToBase64URLSafeString(String content, String key) throws Exception {
		return Base64.encodeBase64URLSafeString(
				cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @param data the Base64 text as received (URL-safe or standard)
	 */
	public static String decryptToString(byte[] data, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(data)),
				StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A new Cipher is built on each call, since Cipher instances hold state and are not
		// thread-safe.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec throws InvalidKeyException when the UTF-8 key is shorter than 8 bytes.
		cipher.init(mode, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}
}
