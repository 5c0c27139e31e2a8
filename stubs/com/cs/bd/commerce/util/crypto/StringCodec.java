// Stand-in for the ad SDK's string codec (com.cs.bd.commerce.util.crypto.StringCodec). Its only callers
// decode the old hidden keys, which stay hidden: this is no decoder, it always throws and the callers
// fall back to an empty key.
package com.cs.bd.commerce.util.crypto;

public class StringCodec {

	public static String decode(String text, String charsetName) {
		throw new UnsupportedOperationException("old keys stay encoded");
	}
}
