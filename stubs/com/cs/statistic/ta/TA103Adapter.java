// Stand-in for the statistics SDK's TA103Adapter (com.cs.statistic.ta): the 103 record as a ThinkingData
// event, see TAAdapter.
package com.cs.statistic.ta;

import android.content.Context;

public class TA103Adapter {

    public static void uploadTAData(Context context, String optionCode, String obj, String entrance, String tab,
                                    String position, String associatedObj, String aId, String remark) {
        TAAdapter.upload("TA103Adapter", optionCode, obj, entrance, tab, position, associatedObj, aId, remark);
    }
}
