// Stand-in for the statistics SDK's StatisticsManager (com.cs.statistic): takes each CSV record, logs it
// and keeps the last ones for reading. Nothing is sent anywhere.
package com.cs.statistic;

import android.content.Context;
import android.util.Log;

import com.cs.statistic.beans.OptionBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static final int KEEP = 200;
    private static final LinkedList<Record> RECORDS = new LinkedList<>();
    private static StatisticsManager sInstance;

    /** One record handed to the SDK. */
    public static final class Record {
        public final int module;
        public final int funId;
        public final String data;
        public final boolean immediately;

        Record(int module, int funId, String data, boolean immediately) {
            this.module = module;
            this.funId = funId;
            this.data = data;
            this.immediately = immediately;
        }
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    public void uploadStaticDataImmediately(int module, int funId, String data, OptionBean option) {
        record(module, funId, data, true);
    }

    /** Takes a record from the SDK's buffered upload paths. */
    public static void record(int module, int funId, String data, boolean immediately) {
        Log.i(TAG, "module " + module + ", funId " + funId + (immediately ? ", immediately: " : ": ") + data);
        synchronized (RECORDS) {
            RECORDS.add(new Record(module, funId, data, immediately));
            if (RECORDS.size() > KEEP) {
                RECORDS.removeFirst();
            }
        }
    }

    /** The last records taken, oldest first. */
    public static List<Record> lastRecords() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }
}
