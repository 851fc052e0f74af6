/*
 * Replacement of the ads SDK's outside base library, which no registry here serves: only the
 * members the SDK calls, written from its calls.
 */
package com.openup.common.tool;

import android.util.Log;

public class LogHelper {
    private static volatile String tag = "OpenUp";
    private static volatile boolean debugMode;

    public static void setTAG(String newTag) {
        tag = newTag;
    }

    public static void enableDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void cpLogE(String msg) {
        Log.e(tag, msg);
    }

    /** Only in debug mode. */
    public static void cpLogI(String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }
}
