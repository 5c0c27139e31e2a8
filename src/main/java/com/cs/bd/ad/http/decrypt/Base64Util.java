/*
 * decodeStr hands back its argument unchanged, without any Base64 decoding.
 */
package com.cs.bd.ad.http.decrypt;

/**
 * Not a decoder: the old built-in addresses stay hidden, so the text is given back still encoded.
 */
public class Base64Util {

	public static String decodeStr(String text) {
		return text;
	}
}
