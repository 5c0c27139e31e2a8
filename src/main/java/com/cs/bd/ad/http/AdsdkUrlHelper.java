package com.cs.bd.ad.http;

import android.content.Context;

import com.cs.bd.ad.http.decrypt.Base64Util;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.utils.DomainHelper;

public class AdsdkUrlHelper {
	
	public static final String HOST_KEY = "Host";
	
	/**
	 * Written by setTestServer; no method in this class reads it.
	 */
	public static boolean sIS_TEST_SERVER = false;
	
	/**
	 * Written by setDebugMode; no method in this class reads it.
	 */
	public static boolean sIS_DEBUG_MODE = false;

	private static final String ONLINE_URL = "https://advonline.adserver.example/adv_online/onlineadv";
	/**
	 * Each *_OLD constant is stored Base64-encoded and goes through Base64Util.decodeStr only when
	 * ServerAdCfg.isNew returns false; otherwise the plain constant beside it is returned.
	 */
	private static final String ONLINE_URL_OLD = "aHR0cHM6Ly9hZHZvbmxpbmUuZ29mb3JhbmRyb2lkLmNvbS9hZHZfb25saW5lL29ubGluZWFkdg==";
	private static final String TIME_URL = "https://advtimedown.adserver.example/adv_time/time/getSysTime";
	private static final String TIME_URL_OLD = "aHR0cHM6Ly9hZHZ0aW1lZG93bi5nb2ZvcmFuZHJvaWQuY29tL2Fkdl90aW1lL3RpbWUvZ2V0U3lzVGltZQ==";
	private static final String SHIELD_URL = "https://advshield.adserver.example/adv_shield/shield/cfmShield";
	private static final String SHIELD_URL_OLD = "aHR0cHM6Ly9hZHZzaGllbGQuZ29mb3JhbmRyb2lkLmNvbS9hZHZfc2hpZWxkL3NoaWVsZC9jb25maXJtU2hpZWxk";
	private static final String ABTEST_SERVER_URL = "https://abtest.adserver.example/cfg";
	private static final String ABTEST_SERVER_OLD_URL = "aHR0cDovL2FidGVzdC5nb2ZvcmFuZHJvaWQuY29tL2NmZw==";

	/**
	 * Ends with a slash so callers can append relative paths directly; custom-domain and
	 * DomainHelper results in getServerUrl are built to end the same way.
	 */
	private static String sSERVER_URL = "https://newstoredata.adserver.example/newstore/";
	private static String sSERVER_URL_OLD = "aHR0cHM6Ly9uZXdzdG9yZWRhdGEuZ29mb3JhbmRyb2lkLmNvbS9uZXdzdG9yZS8=";
	/**
	 * Decoded once when the class loads; getNewServerUrl returns it as its last fallback without
	 * checking ServerAdCfg.isNew.
	 */
	public static String OFFICIAL_URL = Base64Util.decodeStr("aHR0cHM6Ly9uZXdzdG9yZWxpdGUuZ29tby5jb20=");
	private static final String MOPUB_DILUTE_SERVER_URL = "https://advuser.adserver.example/api/v1/content";
	private static final String MOPUB_DILUTE_SERVER_URL_OLD = "aHR0cHM6Ly9hZHZ1c2VyLmdvZm9yYW5kcm9pZC5jb20vYXBpL3YxL2luZm8=";

	private static final String URL_PREFIX_OLD = "config?funid=";
	/**
	 * Ends with an open funid parameter, so callers append the function id value after whichever
	 * prefix getUrlPrefix returns.
	 */
	private static final String URL_PREFIX = "cfg?funid=";
	//ONLINE_AD_REQUEST_URL,广告主服务器请求地址
	private static final String ONLINE_AD_REQUEST_URL = "https://advs2sonline.adserver.example/s2sadv";
	private static final String ONLINE_AD_REQUEST_URL_OLD = "aHR0cHM6Ly9hZHZzMnNvbmxpbmUuZ29mb3JhbmRyb2lkLmNvbS9zMnNhZHY=";
	//USERTAG_AD_REQUEST_URL, 打包服务器请求地址
	private static final String USERTAG_AD_REQUEST_URL="https://adviap.adserver.example/adv_iap/userTag";
	private static final String USERTAG_AD_REQUEST_URL_OLD="aHR0cHM6Ly9hZHZpYXAuZ29mb3JhbmRyb2lkLmNvbS9hZHZfaWFwL3VzZXJUYWc=";

	
	// 设置是否使用测试服务器
	public static void setTestServer(boolean isTestServer) {
		sIS_TEST_SERVER = isTestServer;
	}
	
	// 设置为调试模式
	public static void setDebugMode(boolean isDebugMode) {
		sIS_DEBUG_MODE = isDebugMode;
	}

	/**
	 * 获取校验时间的服务器地址
	 */
	public static String getTimeUrl(Context context) {
		// A valid DomainHelper takes precedence over both built-in URLs, so ServerAdCfg.isNew is
		// only consulted when no override is set.
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema()
					+ "://"
					+ domainHelper.getPortHost()
					: domainHelper.getSchema() + "://servertime."
							+ domainHelper.getHost();
			return host + "/time/getSysTime";
		}
		
		if(ServerAdCfg.isNew(context)) {
			return TIME_URL;
		} else {
			return Base64Util.decodeStr(TIME_URL_OLD);
		}
	}
	
	/**
	 * 获取防御服务器地址
	 */
	public static String getShieldUrl(Context context) {
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema()
					+ "://"
					+ domainHelper.getPortHost()
					: domainHelper.getSchema() + "://advshield."
							+ domainHelper.getHost();
			return host + "/adv_shield/shield/cfmShield";
		}
		
		if(ServerAdCfg.isNew(context)) {
			return SHIELD_URL;
		} else {
			return Base64Util.decodeStr(SHIELD_URL_OLD);
		}
	}


	/**
	 * Only ServerAdCfg.isNew decides the prefix here; DomainHelper overrides do not affect it.
	 */
	public static String getUrlPrefix(Context context) {
		if(ServerAdCfg.isNew(context)) {
			return URL_PREFIX;
		}
		return URL_PREFIX_OLD;
	}
	
	/**
	 * 获取广告服务器地址
	 */
	public static String getServerUrl(Context context) {
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		DomainHelper.CustomDomain customDomain =
				domainHelper.getCustomAdDomain();
		// A custom ad domain wins only when it is non-null, valid and not an IP. An IP custom
		// domain falls through to the general DomainHelper check below.
		if(customDomain != null && customDomain.valid()) {
			if(!customDomain.isIP()) {
				String domain = customDomain.toString();
				if (!domain.endsWith("/")) {
					domain = domain + "/";
				}
				return domain;
			}
		}
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema()
					+ "://"
					+ domainHelper.getPortHost()
					: domainHelper.getSchema() + "://newstoredata."
							+ domainHelper.getHost();
			// In IP mode no subdomain is added, so the path alone distinguishes this service on
			// that host.
			return host + "/newstore/";
		}
		
		if(ServerAdCfg.isNew(context)) {
			return sSERVER_URL;
		} else {
			return Base64Util.decodeStr(sSERVER_URL_OLD);
		}
	}

	/**
	 * 获取新服务器地址
	 */
	public static String getNewServerUrl(Context context) {
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		DomainHelper.CustomDomain customDomain =
				domainHelper.getCustomAdDomain();
		if(customDomain != null && customDomain.valid()) {
			if(!customDomain.isIP()) {
				// The custom domain's string form is returned with no path added.
				String domain = customDomain.toString();
				domain.endsWith("/");
				return domain;
			}
		}

		if (domainHelper.valid()) {
			// Unlike the other getters, this one returns only scheme and authority with no service
			// path appended.
			return domainHelper.isIP() ? domainHelper.getSchema() + "://" + domainHelper.getPortHost()
					: domainHelper.getSchema() + "://newstorelite." + domainHelper.getHost();
		}

		return OFFICIAL_URL;
	}
	
	/**
	 * 获取校验ab测试的服地址
	 */
	public static String getAbTestUrl(Context context) {
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		DomainHelper.CustomDomain customDomain =
				domainHelper.getCustomAbTestDomain();
		// Uses the separate AB-test custom domain; the same non-IP rule applies as for the ad
		// domain.
		if(customDomain != null && customDomain.valid()) {
			if(!customDomain.isIP()) {
				String domain = customDomain.toString();
				if(!domain.endsWith("/cfg")) {
					domain = domain + "/cfg";
				}
				return domain;
			}
		}
		if (domainHelper.valid()) {
			String host = "";
			if (domainHelper.isIP()) {
				host = domainHelper.getSchema() + "://" + domainHelper.getPortHost();
			} else {
				host = domainHelper.getSchema() + "://control." + domainHelper.getHost();
			}
			return host + "/cfg";
		}


		
		// Reached only when no custom or DomainHelper override applies. For this cid a fixed
		// plain-HTTP address replaces both built-in URLs.
		if("384".equals(AdSdkManager.getInstance().getCid())) {
			return "http://203.0.113.11:80/cfg";
		}
		
		if(ServerAdCfg.isNew(context)) {
			return ABTEST_SERVER_URL;
		} else {
			return Base64Util.decodeStr(ABTEST_SERVER_OLD_URL);
		}
	}

	/**
	 *  获取Mopub 核算官方服务器地址
	 */
	public static String getMopubDiluteServerUrl(Context context) {
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		// The same override pattern applies, with the "advuser." subdomain and the
		// "/api/v1/content" path.
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema() + "://" + domainHelper.getPortHost() :
					domainHelper.getSchema() + "://advuser."  + domainHelper.getHost();
			return host + "/api/v1/content";
		}

		if(ServerAdCfg.isNew(context)) {
			return MOPUB_DILUTE_SERVER_URL;
		} else {
			return Base64Util.decodeStr(MOPUB_DILUTE_SERVER_URL_OLD);
		}
	}
	
	/**
	 * 获取主动统计的时间校对服务器
	 */
	public static String getOnlineUrl(Context context) {
		DomainHelper domainHelper = DomainHelper.getInstance(context);
		// The override uses the "advonline." subdomain, and the path matches the built-in
		// ONLINE_URL.
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema() + "://" + domainHelper.getPortHost() :
					domainHelper.getSchema() + "://advonline." + domainHelper.getHost();
			return host + "/adv_online/onlineadv";
		}


		if(ServerAdCfg.isNew(context)) {
			return ONLINE_URL;
		} else {
			return Base64Util.decodeStr(ONLINE_URL_OLD);
		}
	}

	/**
	 * 获取广告主服务器的地址
	 * @param context
	 * @return url
	 */

	public static String getOnlineAdRequestUrl(Context context) {

		DomainHelper domainHelper = DomainHelper.getInstance(context);
		// The override uses the "advs2sonline." subdomain and the "/s2sadv" path, the same path as
		// ONLINE_AD_REQUEST_URL.
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema() + "://" + domainHelper.getPortHost() :
					domainHelper.getSchema() + "://advs2sonline." + domainHelper.getHost();
			return host + "/s2sadv";
		}

		if (ServerAdCfg.isNew(context)) {
			return  ONLINE_AD_REQUEST_URL;
		}else{
			return Base64Util.decodeStr(ONLINE_AD_REQUEST_URL_OLD);
		}
	}

	/**
	 * 获取打包服务器的地址
	 * @param context
	 * @return url
	 */
	public static String getUsertagAdRequestUrl(Context context) {

		DomainHelper domainHelper = DomainHelper.getInstance(context);
		// The override uses the "adviap." subdomain and the "/adv_iap/userTag" path, the same path
		// as USERTAG_AD_REQUEST_URL.
		if (domainHelper.valid()) {
			String host = domainHelper.isIP() ? domainHelper.getSchema() + "://" + domainHelper.getPortHost() :
					domainHelper.getSchema() + "://adviap." + domainHelper.getHost();
			return host + "/adv_iap/userTag";
		}

		if (ServerAdCfg.isNew(context)) {
			return  USERTAG_AD_REQUEST_URL;
		}else{
			return Base64Util.decodeStr(USERTAG_AD_REQUEST_URL_OLD);
		}
	}

}
