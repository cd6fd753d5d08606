/*
 * Writes info and error messages to the Android log under the tag SHLog.
 */
package com.dornebex.util;

import android.util.Log;

public class SHLog {
    private static final String TAG = "SHLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
