/*
 * Sends every caller down the new path: isNew ignores its context and returns true.
 */
package com.cs.bd.ad.http;

import android.content.Context;

/**
 * Chooses the ad SDK's servers and keys: this app uses the new ones; the old ones stay encoded.
 */
public class ServerAdCfg {

	public static boolean isNew(Context context) {
		return true;
	}
}
