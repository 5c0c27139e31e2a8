// Stand-in for the commerce SDK's background-service starter (com.cs.bd.commerce.util.bgs), which no
// registry serves. There is no SDK service here to start: the call is only noted in the log.
package com.cs.bd.commerce.util.bgs;

import android.app.Activity;
import android.util.Log;

public class a_2 {
    public static void a(Activity activity) {
        Log.i("bgs", "background service start asked by " + activity.getClass().getSimpleName());
    }
}
