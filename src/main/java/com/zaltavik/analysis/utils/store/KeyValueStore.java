/*
 * Wraps one private shared-preferences file reached through AppCore's context. It stores strings
 * and ints, and returns "" and 0 for absent keys. AppCore must hold a context before any call.
 */
package com.zaltavik.analysis.utils.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.core.runtime.AppCore;

/**
 * The SDK's key-value store, on the shared preferences of the core's context.
 */
public class KeyValueStore {
    private static final String PREFS_NAME = "aly_store";

    private static SharedPreferences prefs() {
        // The file is looked up on every call rather than cached, so it always follows the context
        // AppCore currently holds.
        return AppCore.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns "" when the key is absent. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk later, yet reads in this process see the value at once.
        prefs().edit().putString(key, value).apply();
    }

    /** Returns 0 when the key is absent. */
    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
