// Stand-in for the ad SDK's DES text cipher (com.cs.bd.commerce.util.crypto.DesCipher): DES (ECB, PKCS5
// padding, the key's first 8 bytes) to and from standard Base64 text; a failure gives null.
package com.cs.bd.commerce.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

	public static String encrypt(String key, String plain) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
					.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String key, String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key)
					.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}
}
