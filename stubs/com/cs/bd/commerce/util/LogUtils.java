// Stand-in for the ad SDK's debug log helper (com.cs.bd.commerce.util.LogUtils).
package com.cs.bd.commerce.util;

import android.util.Log;

public class LogUtils {

	public static boolean sDebug = false;

	public static boolean isDebug() {
		return sDebug;
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
