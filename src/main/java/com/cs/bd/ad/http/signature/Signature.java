/*
 * Signs requests as URL-safe Base64 of an HMAC-SHA256 over a string that joins method, path, query
 * and body with newlines. getSignature parses the URL with android.net.Uri, turns a null payload
 * into an empty one, and dispatches on the method code to getSign or postSign. Those two differ
 * only in the leading method word. The three-argument overload takes the key from the current
 * product.
 */
package com.cs.bd.ad.http.signature;

import android.net.Uri;

import org.apache.commons.codec.binary.Base64;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.commerce.util.LogUtils;

/**
 * <br>类描述: url 签名
 */
public class Signature {

	public static final String HEADER_KEY = "X-Signature";

	/**
	 * Delimiter for sign string building
	 */
	private static final char DELIMITER = '\n';
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";

	/**
	 * HMAC SHA256 签名
	 *
	 * @param key  密钥
	 * @param text 待签名内容
	 */
	public static String sign(String key, String text) {
		// encodeBase64URLSafeString uses '-' and '_' and drops '=' padding, so the result can go
		// in headers and URLs as is.
		return Base64.encodeBase64URLSafeString(HmacUtil.hmacSha256(key, text));
	}

	/**
	 * 生成 Get 请求签名
	 *
	 * @param path        请求地址 path（不包含 query）
	 * @param signKey     签名秘钥
	 * @param queryString query 参数
	 * @param payload     body 数据
	 * @return String 签名
	 */
	public static String getSign(String path, String signKey, String queryString, String payload) {
		StringBuilder sb = new StringBuilder();
		// For example, path "/a", query "x=1" and an empty payload give "GET\n/a\nx=1\n". The
		// trailing newline stays even when the body is empty.
		sb.append(METHOD_GET).append(DELIMITER);
		sb.append(path).append(DELIMITER);
		// When the URL has no query, getQuery returns null, and StringBuilder appends it as the
		// four characters "null".
		sb.append(queryString).append(DELIMITER);
		sb.append(payload);
		return sign(signKey, sb.toString());
	}

	/**
	 * 生成 Post 请求签名
	 *
	 * @param path        请求地址 path（不包含 query）
	 * @param signKey     签名秘钥
	 * @param queryString query 参数
	 * @param payload     body 数据
	 * @return String 签名
	 */
	public static String postSign(String path, String signKey, String queryString, String payload) {
		StringBuilder sb = new StringBuilder();
		sb.append(METHOD_POST).append(DELIMITER);
		sb.append(path).append(DELIMITER);
		sb.append(queryString).append(DELIMITER);
		sb.append(payload);
		return sign(signKey, sb.toString());
	}

	/**
	 * 获取签名
	 *
	 * @param url     url
	 * @param method  请求方式，0 为 GET，1 为 POST
	 * @param payload 请求参数
	 * @return 签名字符串
	 */
	public static String getSignature(String url, int method, String payload) {
		return getSignature(url, method, payload, AdSdkManager.getInstance().getProduct().getSignKey());
	}

	/**
	 * 获取签名
	 *
	 * @param url     url
	 * @param method  请求方式，0 为 GET，1 为 POST
	 * @param payload 请求参数
	 * @param key 签名密钥
	 * @return 签名字符串
	 */
	public static String getSignature(String url, int method, String payload, String key) {
		Uri uri = Uri.parse(url);
		// getPath and getQuery return decoded forms, so percent-escapes are signed in their
		// decoded form.
		String path = uri.getPath();
		String queryString = uri.getQuery();
		// Keeps an absent body as an empty last line instead of the text "null".
		if (payload == null) {
			payload = "";
		}
		String signature = "";
		// 0 means GET and 1 means POST. Any other code leaves the signature empty.
		switch (method) {
			case 0:
				signature = getSign(path, key, queryString, payload);
				break;
			case 1:
				signature = postSign(path, key, queryString, payload);
				break;
			default:
				break;
		}

		if (LogUtils.isDebug()) {
			LogUtils.log("Ad_SDK", String.format("http decode url %s%n"
							+ "queryString: %s%n"
							+ "payload: %s  %n"
							+ "signature:%s",
					url,
					queryString,
					payload,
					signature));
		}

		return signature;
	}
}
