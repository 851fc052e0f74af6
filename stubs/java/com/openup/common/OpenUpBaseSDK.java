/*
 * Replacement of the ads SDK's outside base library, which no registry here serves: only the
 * members the SDK calls, written from its calls.
 */
package com.openup.common;

import android.content.Context;

public class OpenUpBaseSDK {
    private static volatile Context context;
    private static volatile boolean debuggable;

    /** Keeps the application context; the flag turns on the base library's info logs. */
    public static void init(Context appContext, boolean logEnabled) {
        context = appContext.getApplicationContext();
        com.openup.common.tool.LogHelper.enableDebugMode(logEnabled);
    }

    public static void setDebuggable(boolean enabled) {
        debuggable = enabled;
    }
}
