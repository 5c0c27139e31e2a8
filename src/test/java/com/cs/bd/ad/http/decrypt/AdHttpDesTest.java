/*
 * Round-trips a JSON text with non-ASCII characters through the cipher of every Des.Which purpose.
 * Each purpose must change the text and decrypt it back. decrypt takes the UTF-8 bytes of the
 * encrypted string, not a String. NewAdConfig output must use only letters, digits, "-" and "_".
 * With DomainHelper.sDomain null, FreqTime returns the text unchanged, and the finally block
 * restores the global domain even if the assert fails.
 */
package com.cs.bd.ad.http.decrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cs.bd.utils.DomainHelper;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHttpDesTest {

	private static final String PLAIN = "{\"module_id\":1234,\"name\":\"测试\"}";

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void everyPurposeEncryptsAndDecryptsBack() {
		for (Des.Which which : Des.Which.values()) {
			Des des = Des.get(which, ctx);
			String sealed = des.encrypt(PLAIN);
			// The purpose name is the assertion message, so a failure names the case that broke.
			assertNotEquals(which.name(), PLAIN, sealed);
			assertEquals(which.name(), PLAIN, des.decrypt(sealed.getBytes(StandardCharsets.UTF_8)));
		}
		assertTrue(Des.get(Des.Which.NewAdConfig, ctx).encrypt(PLAIN).matches("[A-Za-z0-9_-]+"));
	}

	@Test
	public void freqTimeWithoutDomainHasNoKeyAndPassesTextThrough() {
		String domain = DomainHelper.sDomain;
		DomainHelper.sDomain = null;
		try {
			assertEquals(PLAIN, Des.get(Des.Which.FreqTime, ctx).encrypt(PLAIN));
		} finally {
			DomainHelper.sDomain = domain;
		}
	}
}
