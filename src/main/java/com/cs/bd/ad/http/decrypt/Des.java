/*
 * Encrypts and decrypts the text of several kinds of ad-server data, and each kind has its own
 * key. Callers get an instance from get by passing a Which constant. The chosen subclass fixes the
 * key in its constructor, and some choose between a current key and an older one using
 * ServerAdCfg.isNew or DomainHelper validity. decrypt turns bytes into a string and hands it to
 * decryptString, which subclasses may override. NewAdImpl instead replaces both directions with
 * DesUtils and a key supplied by the product.
 */
package com.cs.bd.ad.http.decrypt;

import android.content.Context;

import base.lang.CharsetConstants;

import com.cs.bd.ad.http.ServerAdCfg;
import com.cs.bd.ad.http.signature.DesUtils;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.commerce.util.crypto.DesCipher;
import com.cs.bd.commerce.util.crypto.StringCodec;
import com.cs.bd.utils.DomainHelper;
import com.cs.bd.utils.StringUtils;

public abstract class Des implements Decrypt, Encrypt {

	/**
	 * Set once at construction and used by both encrypt and decryptString, so an instance never
	 * switches keys.
	 */
	public final String mKey;
	public final Context mConetxt;

	public Des(String key, Context context) {
		mKey = key;
		mConetxt = context;
	}

	@Override
	public String encrypt(String content) {
		// With an empty key the content is returned as given, not encrypted.
		if (!StringUtils.isEmpty(mKey)) {
			return DesCipher.encrypt(mKey, content);
		}
		return content;
	}

	@Override
	public String decrypt(byte[] encryptedData) {
		// Bytes are decoded with the shared charset first, so decryptString, and any override of
		// it, always receives text.
		String text = new String(encryptedData, CharsetConstants.CHARSET);
		return decryptString(text);
	}

	protected String decryptString(String text) {
		// Empty input is returned unchanged and never reaches DesCipher.
		if (!StringUtils.isEmpty(text)) {
			return DesCipher.decrypt(mKey, text);
		}
		return text;
	}

	/**
	 * 按类型创建对应的加解密实例
	 */
	public static Des get(Which which, Context context) {
		// Switching on a null which throws NullPointerException. Every Which constant has a case
		// here, so the default branch is reached only by a constant with no case.
		switch (which) {
		case UserInfo:
			return new UserInfoImpl(context);
		case AdConfig:
			return new AdConfigImpl(context);
		case FreqTime:
			return new FreqTimeImpl(context);
		case Avoid:
			return new AvoidImpl(context);
		case Ab:
			return new AbImpl(context);
		case URoi:
			return new URoiImpl(context);
		case BuyChannel:
			return new BuyChannelImpl(context);
		case NewAdConfig:
			return new NewAdImpl(context);
		default:
			// This fallback has no key, and its decryptString returns the text unchanged.
			return new Des(null, context) {

				@Override
				public String decryptString(String text) {
					return text;
				}
			};
		}
	}

	static class BuyChannelImpl extends Des {

		static final String KEY = "<BUY_CHANNEL_DES_KEY>";

		BuyChannelImpl(Context context) {
			super(KEY, context);
		}
	}

	static class URoiImpl extends Des {

		static final String KEY = "<UROI_DES_KEY>";

		URoiImpl(Context context) {
			super(KEY, context);
		}
	}

	static class UserInfoImpl extends Des {
		static final String KEY = "<USER_INFO_DES_KEY>";
		/**
		 * Computed once by the static block when the class loads. If decoding throws, it becomes
		 * an empty string.
		 */
		static final String KEY_OLD;

		static {
			String key_old;
			try {
				key_old = StringCodec.decode("Z29tb19hZHZfdXNlcl83MzM0MjU=", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				key_old = "";
			}
			KEY_OLD = key_old;
		}

		UserInfoImpl(Context context) {
			// The key is chosen when the instance is built, so an instance made before
			// ServerAdCfg.isNew changes keeps its old key.
			super(ServerAdCfg.isNew(context) ? KEY : KEY_OLD, context);
		}
	}

	static class FreqTimeImpl extends Des {
		static final String KEY_ST = "<FREQ_TIME_DES_KEY>";
		static final String KEY;

		static {
			String key_old;
			try {
				key_old = StringCodec.decode("Z29tb19hZHZfdGltZV83MzIyNzU=", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				key_old = "";
			}
			KEY = key_old;
		}

		FreqTimeImpl(Context context) {
			// A valid domain selects KEY_ST; otherwise the key decoded in the static block is
			// used.
			super(DomainHelper.getInstance(context).valid() ? KEY_ST : KEY, context);
		}
	}

	static class AvoidImpl extends Des {

		static final String KEY = "<AVOID_DES_KEY>";
		static final String KEY_OLD;

		static {
			String key_old;
			try {
				key_old = StringCodec.decode("Z29tb19hZHZfc2hpZWxkXzgxMDIwOQ==", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				key_old = "";
			}
			KEY_OLD = key_old;
		}

		AvoidImpl(Context context) {
			super(ServerAdCfg.isNew(context) ? KEY : KEY_OLD, context);
		}
	}

	static class AdConfigImpl extends Des {

		static final String KEY = "<AD_CONFIG_DES_KEY>";
		static final String KEY_OLD;

		static {
			String key_old;
			try {
				key_old = StringCodec.decode("Z29tb19hZHZfbmV3c3RvcmVfMTcwODA", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				key_old = "";
			}
			KEY_OLD = key_old;
		}

		AdConfigImpl(Context context) {
			super(ServerAdCfg.isNew(context) ? KEY : KEY_OLD, context);
		}
	}

	static class AbImpl extends Des {

		static final String KEY = "<AB_DES_KEY>";

		AbImpl(Context context) {
			super(KEY, context);
		}
	}

	static class NewAdImpl extends Des {

		NewAdImpl(Context context) {
			// The key is read from the current product at construction time.
			super(AdSdkManager.getInstance().getProduct().getDesKey(), context);
		}

		@Override
		public String encrypt(String content) {
			try {
				// Any exception makes encrypt return the content unencrypted.
				return DesUtils.encryptToBase64URLSafeString(content, mKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		public String decrypt(byte[] encryptedData) {
			try {
				return DesUtils.decryptToString(encryptedData, mKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the base class, a failed decrypt yields an empty string rather than the input
			// text.
			return "";
		}
	}

	public static enum Which {
		Ab, AdConfig, Avoid, FreqTime, UserInfo, URoi, BuyChannel, NewAdConfig
	}

}
