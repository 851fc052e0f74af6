/*
 * Replacement of the ads SDK's outside base library, which no registry here serves: only the
 * members the SDK calls, written from its calls.
 */
package com.openup.common.base.utils;

import android.content.Context;

public class BaseSpHelper {
    private static final String PREFS_NAME = "openup_base";

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
