/*
 * Fixes the request signature as an HMAC-SHA256 over four newline-joined lines: the method, the
 * path, the query and the payload. The result is encoded as URL-safe Base64 without padding.
 * hmac() builds the expected value independently with javax.crypto, so any change to the line
 * order, the separators, the key bytes or the encoding makes the test fail.
 */
package com.cs.bd.ad.http.signature;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cs.bd.ad.manager.AdSdkManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHttpSignatureTest {

	private static final String URL = "http://127.0.0.1:8080/newstore/cfg?funid=3&pfunid=1";

	private static String hmac(String key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void signsMethodPathQueryAndPayload() throws Exception {
		// Method 0 is signed as GET and 1 as POST. A null payload leaves the fourth line empty but
		// keeps the newline before it.
		assertEquals(hmac("k1", "GET\n/newstore/cfg\nfunid=3&pfunid=1\n{\"a\":1}"),
				Signature.getSignature(URL, 0, "{\"a\":1}", "k1"));
		assertEquals(hmac("k1", "POST\n/newstore/cfg\nfunid=3&pfunid=1\n"),
				Signature.getSignature(URL, 1, null, "k1"));
		// Any other method code gives an empty signature rather than an exception.
		assertEquals("", Signature.getSignature(URL, 2, "x", "k1"));
	}

	@Test
	public void defaultKeyIsTheProductSignKey() throws Exception {
		// Without a key argument, the overload uses the sign key of the product that AdSdkManager
		// holds.
		String key = AdSdkManager.getInstance().getProduct().getSignKey();
		assertEquals(hmac(key, "POST\n/newstore/cfg\nfunid=3&pfunid=1\nbody"), Signature.getSignature(URL, 1, "body"));
	}
}
