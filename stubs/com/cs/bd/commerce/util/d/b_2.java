// Stand-in for the commerce SDK's obfuscated statistic base com.cs.bd.commerce.util.d.b_2: the 104 upload
// (a(...)), its flag enum a_2, and the field append a(StringBuffer, String); records go to the
// StatisticsManager stand-in.
package com.cs.bd.commerce.util.d;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

import java.util.Arrays;

public class b_2 {

    public enum a_2 {
        immediately_always
    }

    public static void a(Context context, int module, int funId, StringBuffer sbCsv, a_2... flags) {
        boolean immediately = flags != null && Arrays.asList(flags).contains(a_2.immediately_always);
        StatisticsManager.record(module, funId, sbCsv == null ? null : sbCsv.toString(), immediately);
    }

    /** Appends one field; a null field is left empty. */
    protected static void a(StringBuffer sbCsv, String field) {
        if (field != null) {
            sbCsv.append(field);
        }
    }
}
