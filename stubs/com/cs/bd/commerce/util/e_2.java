// Stand-in for the commerce SDK's obfuscated log helper com.cs.bd.commerce.util.e_2: b() tells whether debug
// logging is on, b/d/e(tag, msg) write to android.util.Log.
package com.cs.bd.commerce.util;

import android.util.Log;

public class e_2 {

    private static final String TAG = "commerce";

    public static boolean b() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
