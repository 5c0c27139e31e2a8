// Stand-in for the ad SDK's domain helper (com.cs.bd.utils.DomainHelper): the server domain the host app
// gives the SDK, and its custom ad / A/B-test domains. The setting sDomain points at this machine.
package com.cs.bd.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

public class DomainHelper {

	/** "schema://host[:port]"; an IP is used as it is, a name gets each server's sub-host in front. */
	public static String sDomain = "http://127.0.0.1:8080";
	/** Full addresses; none unless set. */
	public static String sCustomAdDomain;
	public static String sCustomAbTestDomain;

	private final CustomDomain mDomain;

	private DomainHelper(String domain) {
		mDomain = new CustomDomain(domain);
	}

	public static DomainHelper getInstance(Context context) {
		return new DomainHelper(sDomain);
	}

	public boolean valid() {
		return mDomain.valid();
	}

	public boolean isIP() {
		return mDomain.isIP();
	}

	public String getSchema() {
		return mDomain.mUri.getScheme();
	}

	public String getHost() {
		return mDomain.mUri.getHost();
	}

	public String getPortHost() {
		return mDomain.mUri.getAuthority();
	}

	public CustomDomain getCustomAdDomain() {
		return new CustomDomain(sCustomAdDomain);
	}

	public CustomDomain getCustomAbTestDomain() {
		return new CustomDomain(sCustomAbTestDomain);
	}

	public static class CustomDomain {

		final Uri mUri;

		CustomDomain(String url) {
			mUri = Uri.parse(url == null ? "" : url);
		}

		public boolean valid() {
			return !TextUtils.isEmpty(mUri.getScheme()) && !TextUtils.isEmpty(mUri.getHost());
		}

		public boolean isIP() {
			return valid() && Patterns.IP_ADDRESS.matcher(mUri.getHost()).matches();
		}

		@Override
		public String toString() {
			return mUri.toString();
		}
	}
}
