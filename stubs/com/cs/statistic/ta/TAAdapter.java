// Stand-in for the statistics SDK's ThinkingData adapters (com.cs.statistic.ta): turns a 103/104 record
// into a TABean (event name = operation code, the other fields as properties), logs it and keeps the
// last ones for reading.
package com.cs.statistic.ta;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TAAdapter {

    private static final int KEEP = 200;
    private static final LinkedList<TABean> EVENTS = new LinkedList<>();

    static void upload(String tag, String optionCode, String obj, String entrance, String tab,
                       String position, String associatedObj, String aId, String remark) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("obj", obj);
            properties.put("entrance", entrance);
            properties.put("tab", tab);
            properties.put("position", position);
            properties.put("associated_obj", associatedObj);
            properties.put("aid", aId);
            properties.put("remark", remark);
        } catch (JSONException e) {
            Log.w(tag, e);
        }
        TABean bean = new TABean();
        bean.setEventName(optionCode);
        bean.setProperties(properties);
        Log.i(tag, optionCode + " " + properties);
        synchronized (EVENTS) {
            EVENTS.add(bean);
            if (EVENTS.size() > KEEP) {
                EVENTS.removeFirst();
            }
        }
    }

    /** The last events taken by TA103Adapter and TA104Adapter, oldest first. */
    public static List<TABean> lastEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
