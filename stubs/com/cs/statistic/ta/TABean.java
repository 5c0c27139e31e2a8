// Stand-in for the statistics SDK's TABean (com.cs.statistic.ta): one ThinkingData event (name, properties).
package com.cs.statistic.ta;

import org.json.JSONObject;

public class TABean {
    private String eventName;
    private JSONObject properties;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }
}
