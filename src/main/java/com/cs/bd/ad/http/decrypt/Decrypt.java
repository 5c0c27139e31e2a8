/*
 * Turns encrypted bytes into text; implementations choose the cipher and the key.
 */
package com.cs.bd.ad.http.decrypt;

public interface Decrypt {

	String decrypt(byte[] encryptedData);
}
