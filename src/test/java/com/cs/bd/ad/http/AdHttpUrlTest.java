/*
 * Checks the ad SDK's address builder against the domain settings in DomainHelper. These are the
 * main domain, a custom ad domain and a custom AB-test domain. The default main domain is an IP
 * with a port, and then every address is that base plus a service path. A named domain gets a
 * different sub-host in front for each service. A custom domain replaces the base unless the
 * custom domain is itself an IP, and an empty domain falls back to built-in hosts. The settings
 * are global statics, so reset() puts them back after every test.
 */
package com.cs.bd.ad.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.cs.bd.utils.DomainHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHttpUrlTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the instance is built, which happens before each test, so reset() can restore
	 * the default.
	 */
	private final String domain = DomainHelper.sDomain;

	@After
	public void reset() {
		DomainHelper.sDomain = domain;
		DomainHelper.sCustomAdDomain = null;
		DomainHelper.sCustomAbTestDomain = null;
	}

	@Test
	public void everyAddressGoesToTheDomainSettingIp() {
		String base = "http://127.0.0.1:8080";
		assertEquals(base + "/time/getSysTime", AdsdkUrlHelper.getTimeUrl(ctx));
		assertEquals(base + "/adv_shield/shield/cfmShield", AdsdkUrlHelper.getShieldUrl(ctx));
		assertEquals(base + "/newstore/", AdsdkUrlHelper.getServerUrl(ctx));
		assertEquals(base, AdsdkUrlHelper.getNewServerUrl(ctx));
		assertEquals(base + "/cfg", AdsdkUrlHelper.getAbTestUrl(ctx));
		assertEquals(base + "/api/v1/content", AdsdkUrlHelper.getMopubDiluteServerUrl(ctx));
		assertEquals(base + "/adv_online/onlineadv", AdsdkUrlHelper.getOnlineUrl(ctx));
		assertEquals(base + "/s2sadv", AdsdkUrlHelper.getOnlineAdRequestUrl(ctx));
		assertEquals(base + "/adv_iap/userTag", AdsdkUrlHelper.getUsertagAdRequestUrl(ctx));
		// The prefix is relative and ends in "funid=", so the caller appends the function id.
		assertEquals("cfg?funid=", AdsdkUrlHelper.getUrlPrefix(ctx));
	}

	@Test
	public void namedDomainGetsEachServersSubHost() {
		DomainHelper.sDomain = "https://localhost";
		// With a named domain, each service gets its own sub-host placed before the domain, while
		// the paths stay the same as with the IP base.
		assertEquals("https://servertime.localhost/time/getSysTime", AdsdkUrlHelper.getTimeUrl(ctx));
		assertEquals("https://newstorelite.localhost", AdsdkUrlHelper.getNewServerUrl(ctx));
		assertEquals("https://control.localhost/cfg", AdsdkUrlHelper.getAbTestUrl(ctx));
		assertEquals("https://adviap.localhost/adv_iap/userTag", AdsdkUrlHelper.getUsertagAdRequestUrl(ctx));
	}

	@Test
	public void customDomainsComeFirstUnlessIp() {
		DomainHelper.sCustomAdDomain = "http://ads.localhost/store";
		DomainHelper.sCustomAbTestDomain = "http://ab.localhost";
		// The custom ad domain keeps its own path. getServerUrl adds a trailing slash and
		// getNewServerUrl does not.
		assertEquals("http://ads.localhost/store/", AdsdkUrlHelper.getServerUrl(ctx));
		assertEquals("http://ads.localhost/store", AdsdkUrlHelper.getNewServerUrl(ctx));
		assertEquals("http://ab.localhost/cfg", AdsdkUrlHelper.getAbTestUrl(ctx));
		// A custom ad domain that is an IP is not used, so the address stays on the default base
		// and its own port.
		DomainHelper.sCustomAdDomain = "http://127.0.0.1:9000";
		assertEquals("http://127.0.0.1:8080/newstore/", AdsdkUrlHelper.getServerUrl(ctx));
	}

	@Test
	public void withoutDomainTheBuiltInNewAddressIsUsed() {
		DomainHelper.sDomain = "";
		// An empty domain switches to fixed built-in hosts, and the time service then also uses a
		// different path.
		assertEquals("https://advtimedown.adserver.example/adv_time/time/getSysTime", AdsdkUrlHelper.getTimeUrl(ctx));
		assertEquals("https://newstoredata.adserver.example/newstore/", AdsdkUrlHelper.getServerUrl(ctx));
	}
}
