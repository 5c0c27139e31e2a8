// Stand-in for the ad SDK's string helpers (com.cs.bd.utils.StringUtils).
package com.cs.bd.utils;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static String toString(Object object) {
		return object == null ? null : object.toString();
	}
}
