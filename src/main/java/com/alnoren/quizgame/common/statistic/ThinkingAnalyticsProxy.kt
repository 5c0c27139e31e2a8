/*
 * Sends analytics events and user properties to the ThinkingAnalytics SDK, holding calls made
 * before the SDK instance exists in two in-memory queues. init checks a stored preference and the
 * app id and server URL resources. If either check fails it sets disabled, so later calls return
 * at once, but anything already queued stays in the lists. On success it builds the SDK, enables
 * auto-tracking, does a one-time first-run report, and then replays both queues in arrival order.
 * Each queue's lock also guards the null test of sdkInstance in the matching public method.
 */
package com.alnoren.quizgame.common.statistic

import android.content.Context
import android.os.Build
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.TDFirstEvent
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.cs.statistic.ta.TABean
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ChannelUtil
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.common.util.Logger
import org.json.JSONObject
import quizgame.common.R
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

object ThinkingAnalyticsProxy {

    private const val TAG = "TASdkProxy"

    /**
     * Stays null until init passes both checks; until then track and trackUserSet queue their
     * input instead of sending it.
     */
    private var sdkInstance: ThinkingAnalyticsSDK? = null
    /** Set when init leaves the SDK out: later events and user properties are dropped, not queued. */
    private var disabled = false
    /**
     * Events that arrive before the SDK exists, kept in arrival order; this list is also the lock
     * for the sdkInstance test in track.
     */
    private val pendingEvents = LinkedList<TABean>()

    /**
     * User properties that arrive before the SDK exists; this list is also the lock for the
     * sdkInstance test in trackUserSet.
     */
    private val pendingUserSets = LinkedList<JSONObject>()

    fun init(context: Context) {
        // The application stores the flag, true on a fresh install. Without it the SDK instance
        // stays null and later calls are dropped.
        val needInitTASdk = PrefManager.getInstance().get("key_need_init_ta_sdk", false)
        if (!needInitTASdk) {
            Logger.debug(TAG, "1.1.2版本及之前用户升级不初始化数数")
            disabled = true
            return
        }
        val appId = context.resources.getString(R.string.ta_app_id)
        val serverUrl = context.resources.getString(R.string.ta_url)
        // An empty app id or server URL disables the proxy instead of building an SDK with no
        // destination.
        if (appId.isEmpty() || serverUrl.isEmpty()) {
            Logger.warn(TAG, "appId或serverUrl为空，不初始化数数SDK")
            disabled = true
            return
        }
        Logger.warn(TAG, "初始化数数SDK")

        val config = TDConfig.getInstance(context, appId, serverUrl)
        config.setMode(TDConfig.ModeEnum.NORMAL)
        sdkInstance = ThinkingAnalyticsSDK.sharedInstance(config)

        // The !! cannot fail here, because sharedInstance was just assigned and nothing in this
        // object ever resets it to null.
        sdkInstance!!.run {
            val types: MutableList<ThinkingAnalyticsSDK.AutoTrackEventType> = ArrayList()
            types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL)
            types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START)
            types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END)
            enableAutoTrack(types)
            // The default of true makes a missing key count as a first run. The flag is cleared
            // before the report is sent, so the report is attempted at most once even if a later
            // step throws.
            if (PrefManager.getInstance().get("key_is_first_track_event", true)) {
                PrefManager.getInstance().put("key_is_first_track_event", false).apply()
                // 首次上报：以设备ID标识用户，并上报新设备事件与用户属性
                identify(DeviceIdUtil.getDeviceId(context))
                val propsMap = JSONObject()
                propsMap.put("device_id", DeviceIdUtil.getDeviceId(context))
                propsMap.put("phone_brand", Build.MANUFACTURER.lowercase(Locale.getDefault()))
                track(TDFirstEvent("new_device", propsMap))

                val userSetMap = JSONObject()
                // The product id is read as an integer resource and sent as a string.
                userSetMap.put("pro_id", context.resources.getInteger(R.integer.diff_config_statistic_19_product_id).toString())
                userSetMap.put("channel", ChannelUtil.getChannel(context))
                user_setOnce(userSetMap)
            }
        }

        // 处理缓存的事件
        synchronized(pendingEvents) {
            if (pendingEvents.isNotEmpty()) {
                // This calls the object's own track, which takes the same lock again (JVM monitors
                // are reentrant) and forwards directly because sdkInstance is now set.
                for (bean in pendingEvents) {
                    track(bean.eventName, bean.properties)
                }
                pendingEvents.clear()
            }
        }

        synchronized(pendingUserSets) {
            if (pendingUserSets.isNotEmpty()) {
                for (jsonObject in pendingUserSets) {
                    // As with events, this goes through trackUserSet, which now reaches user_set
                    // on the SDK.
                    trackUserSet(jsonObject)
                }
                pendingUserSets.clear()
            }
        }
    }

    /**
     * properties may be null; it is stored or forwarded unchanged.
     */
    fun track(eventName: String, properties: JSONObject?) {
        if (disabled) return
        // sdkInstance is read under the lock, so init's replay cannot pass between the test and the add.
        synchronized(pendingEvents) {
            if (sdkInstance == null) {
                Logger.warn(TAG, "[cache] track eventName = $eventName, properties = $properties")
                val bean = TABean()
                bean.eventName = eventName
                bean.properties = properties
                pendingEvents.add(bean)
                return
            }
        }
        Logger.warn(TAG, "track eventName = $eventName, properties = $properties")
        sdkInstance!!.track(eventName, properties)
    }


    fun trackUserSet(properties: JSONObject) {
        if (disabled) return
        synchronized(pendingUserSets) {
            if (sdkInstance == null) {
                Logger.warn(TAG, "[cache] track userSet properties = $properties")
                pendingUserSets.add(properties)
                return
            }
        }
        Logger.warn(TAG, "track userSet properties = $properties")
        sdkInstance!!.user_set(properties)
    }
}
