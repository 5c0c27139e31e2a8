// Stand-in for the ad SDK's manager (com.cs.bd.ad.manager.AdSdkManager): the product the host app registers
// with the SDK. Settings: the cid and keys below are placeholders, like Des's own keys.
package com.cs.bd.ad.manager;

public class AdSdkManager {

	private static final AdSdkManager sInstance =
			new AdSdkManager("<PRODUCT_CID>", new Product("<PRODUCT_SIGN_KEY>", "<PRODUCT_DES_KEY>"));

	private final String mCid;
	private final Product mProduct;

	private AdSdkManager(String cid, Product product) {
		mCid = cid;
		mProduct = product;
	}

	public static AdSdkManager getInstance() {
		return sInstance;
	}

	public String getCid() {
		return mCid;
	}

	public Product getProduct() {
		return mProduct;
	}

	public static class Product {

		private final String mSignKey;
		private final String mDesKey;

		public Product(String signKey, String desKey) {
			mSignKey = signKey;
			mDesKey = desKey;
		}

		public String getSignKey() {
			return mSignKey;
		}

		public String getDesKey() {
			return mDesKey;
		}
	}
}
