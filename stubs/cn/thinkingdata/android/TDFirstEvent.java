// Stand-in for the ThinkingData SDK's TDFirstEvent (cn.thinkingdata.android): an event reported once per
// device (name, properties).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent {

    final String eventName;
    final JSONObject properties;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
