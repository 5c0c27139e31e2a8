/*
 * Turns plain text into encrypted text; implementations choose the cipher and the encoding.
 */
package com.cs.bd.ad.http.decrypt;

public interface Encrypt {

	String encrypt(String content);
}
