// Stand-in for the ThinkingData SDK's ThinkingAnalyticsSDK (cn.thinkingdata.android): one instance per app id
// that takes events and user properties, logs them and keeps the last events and the user properties for
// reading. Nothing is sent to the configured server.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END
    }

    /** One event taken: name, properties, the distinct id it was tracked under. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        public final String distinctId;

        Event(String name, JSONObject properties, String distinctId) {
            this.name = name;
            this.properties = properties;
            this.distinctId = distinctId;
        }
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final int KEEP = 200;
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private final TDConfig config;
    private final EnumSet<AutoTrackEventType> autoTrack = EnumSet.noneOf(AutoTrackEventType.class);
    private final LinkedList<Event> events = new LinkedList<>();
    private final JSONObject userProperties = new JSONObject();
    private String distinctId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    /**
     * This stub only records and logs the types; the SDK also tracks those events itself, such as
     * app start and end.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.addAll(types);
        Log.i(TAG, "autoTrack " + autoTrack);
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    /**
     * This stub tracks a first event as a plain event, while the SDK tags it so that the server
     * counts it once per device.
     */
    public void track(TDFirstEvent event) {
        track(event.eventName, event.properties);
    }

    /**
     * The SDK adds the time and preset properties to each event and queues it for upload; this
     * stub keeps only the name, the given properties and the distinct id.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        Log.i(TAG, "[" + config.mode + "] track " + eventName + " " + properties + " distinctId " + distinctId);
        events.add(new Event(eventName, properties, distinctId));
        if (events.size() > KEEP) {
            events.removeFirst();
        }
    }

    public synchronized void user_set(JSONObject properties) {
        putUserProperties(properties, true);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        putUserProperties(properties, false);
    }

    private void putUserProperties(JSONObject properties, boolean overwrite) {
        Log.i(TAG, (overwrite ? "user_set " : "user_setOnce ") + properties);
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (overwrite || !userProperties.has(key)) {
                try {
                    userProperties.put(key, properties.opt(key));
                } catch (JSONException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /** The last events taken, oldest first. */
    public synchronized List<Event> lastEvents() {
        return new ArrayList<>(events);
    }

    /** The user properties set so far. */
    public synchronized JSONObject userProperties() {
        try {
            return new JSONObject(userProperties.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
