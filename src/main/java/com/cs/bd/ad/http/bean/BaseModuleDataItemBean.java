/*
 * Holds one ad module's settings, parsed from server JSON as a parent module with child modules.
 * parseMainModuleJsonObject reads "p_module" through parseModuleJsonObject, then turns each
 * "c_module" entry into a child that copies the parent's ad type, bidding type, interval, timeouts
 * and daily limit. saveAdDataToSdcard stamps the JSON with a save time and writes it to a cache
 * file named after the virtual module id. checkControlInfoValid later judges that time against a
 * four-hour window. The static is* helpers classify a bean by ad type, and compareTo orders beans
 * by ad group, then by sequence.
 */
package com.cs.bd.ad.http.bean;

import android.content.Context;

import com.cs.bd.utils.FileCacheUtils;
import com.cs.bd.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用层级模块结构广告数据item
 */

public class BaseModuleDataItemBean implements Serializable, Comparable<BaseModuleDataItemBean> {

	/**
	 * Fixed version for Serializable; changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fallbacks that parseModuleJsonObject passes to optInt/optString, so a missing key yields 0
	 * or this string default instead of throwing.
	 */
	private static final int DEFAULT_VALUE_INT = 0;
	private static final String DEFAULT_VALUE_STRING = "";
	
	/** 广告数据来源:本地Config */
	public static final int ADV_DATA_SOURCE_LOCAL_CONFIG = 1;
	/** 广告数据来源:系统大数据离线数据(大优先) */
	public static final int ADV_DATA_SOURCE_BIG_DATA_LOCAL_PRIORITY = 0;
	/** 广告数据来源:系统大数据离线数据(大复现) */
	public static final int ADV_DATA_SOURCE_BIG_DATA_LOCAL_RECURRENCE = 5;
	/** 广告数据来源:系统大数据在线数据 */
	public static final int ADV_DATA_SOURCE_CS_LAUNCHER_CLEAR_BIG_DATA = 3;
	/** 广告数据来源:清理大师在线数据 */
	public static final int ADV_DATA_SOURCE_CS_LAUNCHER_CLEAR_QUETTRA = 4;
	/** 广告数据来源:Facebook广告原生 */
	public static final int AD_DATA_SOURCE_FACEBOOK_NATIVE = 2;
	/** 广告数据来源:自主渠道广告 */
	public static final int ADV_DATA_SOURCE_PARR_BOGART = 6;
	/** 广告数据来源:第三方混服mobivista */
	public static final int ADV_DATA_SOURCE_MOBIVISTA = 7;
	/** 广告数据来源:通用线上数据 */
	public static final int ADV_DATA_SOURCE_GENERAL_ONLINE_DATA = 12;
	/** 广告数据来源:智能数据 */
	public static final int ADV_DATA_SOURCE_INTELLIGENT = 13;
	/** 广告数据来源:中国本地配置数据 */
	public static final int ADV_DATA_SOURCE_LOCAL_CONFIG_CN = 14;
	/** 广告数据来源:智能分类数据 */
	public static final int ADV_DATA_SOURCE_INTELLIGENT_CLASSIFY = 15;
	
	/** 广告数据来源:通用admob第三方 */
	public static final int AD_DATA_SOURCE_ADMOB = 8;
	/** 广告数据来源:通用MobileCore第三方 */
	public static final int AD_DATA_SOURCE_MOBILE_CORE_INTERSTITIAL = 9;
	/** 广告数据来源: mobileCore Banner第三方（黑卡）*/
	public static final int AD_DATA_SOURCE_MOBILE_CORE_BANNER = 10;
	/** 广告数据来源:广告联盟Facebook插屏广告 */
	public static final int AD_DATA_SOURCE_FACEBOOK_INTERSTITIAL = 11;
	/** 广告数据来源:广告联盟vungle视屏广告 */
	public static final int AD_DATA_SOURCE_VUNGLE = 34;
	/** 广告数据来源:广告联盟自运营产品 */
	public static final int AD_DATA_SOURCE_CS = 35;
	/** 广告数据来源:S2S */
	public static final int AD_DATA_SOURCE_S2S = 36;
	/** 广告联盟ID：ironsrc */
	public static final int AD_DATA_SOURCE_IRONSCR = 37;
	/** 广告联盟ID：安全锁视频 */
	public static final int AD_DATA_SOURCE_CHEETAH_VIDEO = 38;
	/** 广告联盟ID:applovin */
	public static final int AD_DATA_SOURCE_APPLOVIN = 20;
	/** 广告联盟ID：安全锁 */
	public static final int AD_DATA_SOURCE_CHEETAH = 21;
	/** 广告联盟ID：摩天轮 */
	public static final int AD_DATA_SOURCE_LOOP_ME = 16;
	/** 广告联盟id:亚马逊 */
	public static final int AD_DATA_SOURCE_AMAZON = 56;
	/** 广告联盟ID：百度 */
	public static final int AD_DATA_SOURCE_BAI_DU = 63;
	/** 广告联盟ID：广点通 */
	public static final int AD_DATA_SOURCE_GDT = 62;
	/** 广告联盟ID：头条 */
	public static final int AD_DATA_SOURCE_TOU_TIAO = 64;
	/** 广告联盟ID：sigmob */
	public static final int AD_DATA_SOURCE_SIGMOB = 65;
	/** 广告联盟ID：快手广告 */
	public static final int AD_DATA_SOURCE_KS = 69;
	/** 广告联盟ID:MSDK**/
	public static final int AD_DATA_SOURCE_MSDK = 70;
	/** 广告联盟ID：mopub */
	public static final int AD_DATA_SOURCE_MOPUB = 39;
	
	
	/**广告类型:Banner*/
	public static final int ONLINE_AD_SHOW_TYPE_BANNER = 1;
	/**广告类型:插屏*/
	public static final int ONLINE_AD_SHOW_TYPE_INTERSTITIAL = 2;
	/** 广告类型:原生 */
	public static final int ONLINE_AD_SHOW_TYPE_NATIVE = 3;
	/** 广告类型:视频 */
	public static final int ONLINE_AD_SHOW_TYPE_VIDEO = 4;
	/**广告类型:Banner 300-250*/
	public static final int ONLINE_AD_SHOW_TYPE_BANNER_300_250 = 5;
	/**广告类型:信息流*/
	public static final int ONLINE_AD_SHOW_TYPE_INFO_FLOW = 6;
	/** 广告类型:全屏*/
    public static final int ONLINE_AD_SHOW_TYPE_FULL_SCREEN_VIDEO = 7;
    /** 广告类型:开屏 */
    public static final int ONLINE_AD_SHOW_TYPE_SPLASH = 8;
    /**广告类型:信息流模版*/
    public static final int ONLINE_AD_SHOW_TYPE_INFO_FLOW_EXPRESS = 10;
    /** 广告类型:信息流视频模板 */
    public static final int ONLINE_AD_SHOW_TYPE_EXPRESS_VIDEO = 12;
    /** 广告类型:模板插屏 */
    public static final int ONLINE_AD_SHOW_TYPE_INTERSTITIAL_FULL = 13;
    /** 广告类型 自渲染信息流 */
    public static final int ONLINE_AD_SHOW_TYPE_DRAW_INFO_FLOW = 11;
	
	/** 广告数据源类型:离线加判别*/
    public static final String AD_DATA_SOURCE_TYPE_OFFLINE = "0";
	/** 广告数据源类型:在线加判别*/
	public static final String AD_DATA_SOURCE_TYPE_ONLINE = "1";
	
	/** 模块id*/
	private int mVirtualModuleId;
	/** 模块名*/
	private String mModuleName;
	/** 广告id*/
	private String mAdId;
	/** 宿主模块id*/
	private int mModuleId;
	/** 广告封装请求id */
	private String mRequestId; 
	/** 广告来源*/
	private int mAdSource;
	/** 显示类型:1.Banner 2.插屏 3.原生 4.视频 6.含图片文字的信息流 7.全屏广告*/
	private int mAdType;
	/** 排序*/
	private int mSequence;
	/**单次请求超时时长*/
	private long mSingleOvertime;
	/** 整个流程请求超时时长*/
	private long mTotalOvertime;
	/** 每日单个用户展示的限制条数*/
	private int mDailyLimit;
	/** 在线广告点击后间隔时间*/
	private long mAdInterval;
	/** 在线广告商业化组*/
	private String mAdGroup;
	/**竞价类型*/
	private int mBiddingType;
	/** 父模块类, 如果是子模块才有！！！！！*/
	private BaseModuleDataItemBean mParentModuleDataItemBean;
	/** 子模块数据类， 如果是父模块才有！！！！*/
	private List<BaseModuleDataItemBean> mChildModuleDataItemList;
	/** 数据存在到本地的时间*/
	private long mSaveDataTime;
	
	/**
	 * Sets only the virtual module id; every other field keeps its Java default (0 or null) until
	 * parseModuleJsonObject fills it.
	 */
	public BaseModuleDataItemBean(int virtualModuleId) {
		mVirtualModuleId = virtualModuleId;
	}
	
	/**
	 * Milliseconds since the epoch, taken from the cached JSON's "saveDataTime"; callers pass it
	 * to checkControlInfoValid.
	 */
	public void setSaveDataTime(long saveDataTime) {
		mSaveDataTime = saveDataTime;
	}
	
	public long getSaveDataTime() {
		return mSaveDataTime;
	}
	
	public String getModuleName() {
		return mModuleName;
	}
	
	public String getAdId() {
		return mAdId;
	}
	
	public int getModuleId() {
		return mModuleId;
	}
	
	public void setRequestId(String requestId) {
		mRequestId = requestId;
	}
	
	public String getRequestId() {
		return mRequestId;
	}
	
	public int getVirtualModuleId() {
		return mVirtualModuleId;
	}
	
	/**
	 * Changes only this bean; children made by parseMainModuleJsonObject keep the id they were
	 * built with.
	 */
	public void setVirtualModuleId(int virtualModuleId) {
		mVirtualModuleId = virtualModuleId;
	}
	
	/**
	 * Raw "ad_source" value, compared against the ADV_DATA_SOURCE_ and AD_DATA_SOURCE_ constants.
	 */
	public int getAdvDataSource() {
		return mAdSource;
	}

	/**
	 * For a child module this is the parent's ad type, because setParentModuleDataItemBean
	 * overwrites the child's own value.
	 */
	public int getOnlineAdvType() {
		return mAdType;
	}
	
	public int getSequence() {
		return mSequence;
	}
	
	/**
	 * 时间要算成毫秒级
	 * @return
	 */
	public long getSingleOvertime() {
		// Already converted at parse time, e.g. "single_request_overtime": 5 is stored as 5000.
		return mSingleOvertime;
	}
	
	/**
	 * 时间要算成毫秒级
	 * @return
	 */
	public long getTotalOvertime() {
		return mTotalOvertime;
	}
	
	public int getDailyLimit() {
		return mDailyLimit;
	}
	
	/**
	 * 获取广告间隔时间单位为毫秒
	 * @return
	 */
	public long getAdInterval() {
		// Converted from minutes at parse time, e.g. "custom_field": 30 gives 30 * 60 * 1000 =
		// 1800000.
		return mAdInterval;
	}
	
	public String getAdGroup() {
		return mAdGroup;
	}

	/**
	 * @return 整个流程请求超时时长,返回单位为毫秒
	 */
	public long getTimeOut() {
		// Returns the same field as getTotalOvertime.
		return mTotalOvertime;
	}

	public int getParentModuleId() {
		// A child reports its parent's module id; a bean with no parent link reports its own.
		return mParentModuleDataItemBean != null ? mParentModuleDataItemBean.getModuleId() : mModuleId;
	}
	
	/**
	 * 获取竞价类型
	 * @return
	 */
	public int getBiddingType() {
		return mBiddingType;
	}	
	
	/**
	 * 把父模块中相关字段同步到自己模块下
	 * @param parentModuleDataItemBean
	 */
	private void setParentModuleDataItemBean(BaseModuleDataItemBean parentModuleDataItemBean) {
		// Copies the parent's ad type, bidding type, interval, both timeouts and daily limit, so
		// these values in a child's JSON are replaced. The child's module id, name, ad id, source,
		// sort and group stay as parsed. Only parseMainModuleJsonObject calls this, after the
		// child has been parsed.
		mParentModuleDataItemBean = parentModuleDataItemBean;
		mAdType = parentModuleDataItemBean.mAdType;
		mBiddingType = parentModuleDataItemBean.mBiddingType;
		mAdInterval = parentModuleDataItemBean.mAdInterval;
		mSingleOvertime = parentModuleDataItemBean.mSingleOvertime;
		mTotalOvertime = parentModuleDataItemBean.mTotalOvertime;
		mDailyLimit = parentModuleDataItemBean.mDailyLimit;
	}
	
	public BaseModuleDataItemBean getParentModuleDataItemBean() {
		return mParentModuleDataItemBean;
	}
	
	public void setChildModuleDataItemList(List<BaseModuleDataItemBean> childModuleDataItemList) {
		// Stores the given list reference as is.
		mChildModuleDataItemList = childModuleDataItemList;
	}
	
	public List<BaseModuleDataItemBean> getChildModuleDataItemList() {
		return mChildModuleDataItemList;
	}
	
	/**
	 * Returns null when the JSON is null or empty, when "p_module" is missing or not an object
	 * (the JSONException is caught), or when it is empty. If "saveDataTime" is absent, the save
	 * time stays 0, which checkControlInfoValid treats as valid.
	 */
	public static BaseModuleDataItemBean parseMainModuleJsonObject(Context context, int virtualModuleId, JSONObject jsonObject) {
		BaseModuleDataItemBean baseModuleDataItemBean = null;
		if (null != jsonObject && jsonObject.length() > 0) {
			try {
				// 解析父模块
				JSONObject jsonParentModule = jsonObject.getJSONObject("p_module");
				baseModuleDataItemBean = parseModuleJsonObject(virtualModuleId, jsonParentModule, false);
				if (null != baseModuleDataItemBean) {
					if (jsonObject.has("saveDataTime")) {
						baseModuleDataItemBean.setSaveDataTime(jsonObject.optLong("saveDataTime"));
					}
					// 解析子模块
					List<BaseModuleDataItemBean> childAdDataItemList = new ArrayList<BaseModuleDataItemBean>();
					// A missing "c_module", or a non-object element read below, throws after the
					// parent is built. The catch then returns that parent with a null child list,
					// not an empty one.
					JSONArray jsonChildModuleArray = jsonObject.getJSONArray("c_module");
					for (int i = 0; i < jsonChildModuleArray.length(); i++) {
						// Children carry the parent's virtual module id; an empty child object
						// parses to null and is skipped, so the list can be shorter than the
						// array.
						BaseModuleDataItemBean childModuleDataItemBean = parseModuleJsonObject(virtualModuleId, jsonChildModuleArray.getJSONObject(i), true);
						if (null != childModuleDataItemBean) {
							childModuleDataItemBean.setParentModuleDataItemBean(baseModuleDataItemBean);
							childAdDataItemList.add(childModuleDataItemBean);
						}
					}
					baseModuleDataItemBean.setChildModuleDataItemList(childAdDataItemList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseModuleDataItemBean;
	}
	
	/**
	 * Every field is read with opt* and a default, so only a null or empty object makes this
	 * return null.
	 */
	public static BaseModuleDataItemBean parseModuleJsonObject(int virtualModuleId, JSONObject jsonObject, boolean isChildModule) {
		if (null != jsonObject && jsonObject.length() > 0) {
			BaseModuleDataItemBean baseModuleDataItemBean = new BaseModuleDataItemBean(virtualModuleId);
			baseModuleDataItemBean.mModuleId = jsonObject.optInt("module_id", DEFAULT_VALUE_INT);
			baseModuleDataItemBean.mModuleName = jsonObject.optString("name", DEFAULT_VALUE_STRING);
			baseModuleDataItemBean.mAdId = jsonObject.optString("ad_id", DEFAULT_VALUE_STRING);
			baseModuleDataItemBean.mAdSource = jsonObject.optInt("ad_source", DEFAULT_VALUE_INT);
			baseModuleDataItemBean.mAdType = jsonObject.optInt("ad_type", DEFAULT_VALUE_INT);
			baseModuleDataItemBean.mSequence = jsonObject.optInt("sort", DEFAULT_VALUE_INT);
			// Seconds to milliseconds; the product is computed as an int and then widened to long,
			// e.g. 8 becomes 8000.
			baseModuleDataItemBean.mSingleOvertime = jsonObject.optInt("single_request_overtime", DEFAULT_VALUE_INT) * 1000;
			baseModuleDataItemBean.mTotalOvertime = jsonObject.optInt("flow_request_overtime", DEFAULT_VALUE_INT) * 1000;
			baseModuleDataItemBean.mDailyLimit = jsonObject.optInt("daily_display_limit", DEFAULT_VALUE_INT);
			// Minutes to milliseconds, e.g. 2 becomes 120000.
			baseModuleDataItemBean.mAdInterval = jsonObject.optInt("custom_field", DEFAULT_VALUE_INT) * 60 * 1000;
			baseModuleDataItemBean.mAdGroup = jsonObject.optString("custom_field2", DEFAULT_VALUE_STRING);
			// A missing bidding type defaults to 1, unlike the other ints, which default to 0.
			baseModuleDataItemBean.mBiddingType = jsonObject.optInt("custom_field3", 1);
			return baseModuleDataItemBean;
		}
		return null;
	}
	
	
	/**
	 * Adds "saveDataTime" (current milliseconds) to the caller's object only when absent, so
	 * re-saving keeps the first stamp, then writes the whole JSON to the file from
	 * getCacheFileName. Returns false for null or empty input or on any exception, otherwise the
	 * result of FileCacheUtils.
	 */
	public static boolean saveAdDataToSdcard(int virtualModuleId, JSONObject jsonObject) {
		if (null != jsonObject && jsonObject.length() >= 1) {
			if (!jsonObject.has("saveDataTime")) {
				try {
					jsonObject.put("saveDataTime", System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				return FileCacheUtils.saveCacheDataToSdcard(getCacheFileName(virtualModuleId), StringUtils.toString(jsonObject), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 判断本地缓存数据是否仍在4小时有效期内
	 * @param saveDataTime
	 * @return
	 */
	public static boolean checkControlInfoValid(long saveDataTime) {
		// A save time of zero or less counts as valid, matching a bean parsed without
		// "saveDataTime".
		if (saveDataTime > 0) {
			long expireTime = saveDataTime;
			long currentTime = System.currentTimeMillis();
			long limitTime = 1000 * 60 * 60 * 4;
			// Valid while the save time is later than now minus four hours. Saved at T and checked
			// at T+3h gives T > T-1h, so true; at T+5h, T > T+1h is false; at exactly T+4h it is
			// also false.
			if (expireTime > currentTime - limitTime) {
				// 没超过时间限制，调用缓存
				return true;
			}
		} else {
			// 没有保存时间，视为有效
			return true;
		}
		return false;
	}
	
	public static String getCacheFileName(int controlCode) {
		// Maps the control code to the file name read and written by saveAdDataToSdcard, so the
		// same virtual module id always hits the same cache file.
		return StringUtils.toString(controlCode);
	}
	
	/**
	 * 判断是否为开屏广告
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isSplashAd(BaseModuleDataItemBean baseModuleDataItemBean) {
		// Each is* helper returns false for a null bean instead of throwing.
		return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_SPLASH == baseModuleDataItemBean.getOnlineAdvType();
	}
	
	/**
	 * 判断是否为Banner广告
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isBannerAd(BaseModuleDataItemBean baseModuleDataItemBean) {
		return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_BANNER == baseModuleDataItemBean.getOnlineAdvType();
	}

	/**
	 * 判断是否为BannerAd 300-250
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isBannerAd300_250(BaseModuleDataItemBean baseModuleDataItemBean) {
		return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_BANNER_300_250 == baseModuleDataItemBean.getOnlineAdvType();
	}
	
	/**
	 * 判断是否为插屏广告
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isInterstitialAd(BaseModuleDataItemBean baseModuleDataItemBean) {
		return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_INTERSTITIAL == baseModuleDataItemBean.getOnlineAdvType();
	}
	
	/**
	 * 判断是否为视频广告
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isVideoAd(BaseModuleDataItemBean baseModuleDataItemBean) {
        // Both plain video (4) and video template (12) count as video.
        if (null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_VIDEO == baseModuleDataItemBean.getOnlineAdvType()) {
            return true;
        }else {
            return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_EXPRESS_VIDEO == baseModuleDataItemBean.getOnlineAdvType();
        }
	}
	
	/**
	 * 判断是否为原生广告
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isNativeAd(BaseModuleDataItemBean baseModuleDataItemBean) {
		return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_NATIVE == baseModuleDataItemBean.getOnlineAdvType();
	}
	
	/**
	 * 判断是否为信息流广告
	 * @param baseModuleDataItemBean
	 * @return
	 */
	public static boolean isInfoFlowNativeAd(BaseModuleDataItemBean baseModuleDataItemBean) {
		return null != baseModuleDataItemBean && ONLINE_AD_SHOW_TYPE_INFO_FLOW == baseModuleDataItemBean.getOnlineAdvType();
	}
	
	/**
	 * 来自于本地adv的数据源
	 * @return
	 */
	@Deprecated
	public boolean isOfflineAdType() {
        // Returns false for every bean, whatever its data source.
        return false;
	}
	
	/**
	 * 是否使用sdk来影响在线广告
	 * @return
	 */
	@Deprecated
	public boolean isSdkOnlineAdType() {
	    // Returns false for every bean, whatever its data source.
	    return false;
	}
	

	@Override
	public int compareTo(BaseModuleDataItemBean another) {
		// Orders by mAdGroup lexicographically, then by mSequence ascending, with the result
		// reduced to -1, 0 or 1. For example, groups "a" and "b" give -1, and the same group with
		// sort 2 against 5 gives -1. Both beans need a non-null ad group; parsed beans always have
		// one, but a bean built only through the constructor does not.
		int ret = this.mAdGroup.compareTo(another.getAdGroup());
		if (ret > 0) {
			return 1;
		} else if (ret == 0) {
			if (mSequence > another.mSequence) {
				return 1;
			} else if (mSequence == another.mSequence) {
				return 0;
			}
		}
		return -1;
	}
	
	@Override
	public String toString() {
		// The child list is printed only when non-empty, and the parent link is never printed, so
		// a parent and its children do not print each other in a loop.
		if (mChildModuleDataItemList == null || mChildModuleDataItemList.size() == 0) {
			return "BaseModuleDataItemBean{" +
					"mVirtualModuleId=" + mVirtualModuleId +
					", mModuleName='" + mModuleName + '\'' +
					", mAdId='" + mAdId + '\'' +
					", mAdSource=" + mAdSource +
					", mAdType=" + mAdType +
					", mSequence=" + mSequence +
					", mSingleOvertime=" + mSingleOvertime +
					", mTotalOvertime=" + mTotalOvertime +
					", mDailyLimit=" + mDailyLimit +
					", mAdInterval=" + mAdInterval +
					", mAdGroup='" + mAdGroup + '\'' +
					", mBiddingType=" + mBiddingType +
					", mModuleId=" + mModuleId +
					", mRequestId='" + mRequestId + '\'' +
					'}';
		}
		// Each child is printed through the list's toString, which calls this method on each
		// child; children have no list of their own, so they take the shorter branch.
		return "BaseModuleDataItemBean{" +
				"mVirtualModuleId=" + mVirtualModuleId +
				", mModuleName='" + mModuleName + '\'' +
				", mAdId='" + mAdId + '\'' +
				", mAdSource=" + mAdSource +
				", mAdType=" + mAdType +
				", mSequence=" + mSequence +
				", mSingleOvertime=" + mSingleOvertime +
				", mTotalOvertime=" + mTotalOvertime +
				", mDailyLimit=" + mDailyLimit +
				", mAdInterval=" + mAdInterval +
				", mAdGroup='" + mAdGroup + '\'' +
				", mBiddingType=" + mBiddingType +
				", mModuleId=" + mModuleId +
				", mRequestId='" + mRequestId + '\'' +
				", mChildModuleDataItemList=" + mChildModuleDataItemList +
				'}';
	}
}
