/*
 * Sends the analysis SDK's messages to logcat under one tag at info, debug or error level;
 * logError and logInnerError log alike.
 */
package com.zaltavik.analysis.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ALYAnalysis";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logInnerError(String msg) {
        Log.e(TAG, msg);
    }
}
