// Stand-in for the ad/statistics SDK's obfuscated base com.cs.bd.b.a_2: the buffered 103 statistic upload,
// handing each CSV record to the StatisticsManager stand-in.
package com.cs.bd.b;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

public class a_2 {

    public static void a(Context context, int module, int funId, StringBuffer sbCsv, Object... flags) {
        StatisticsManager.record(module, funId, sbCsv == null ? null : sbCsv.toString(), false);
    }
}
