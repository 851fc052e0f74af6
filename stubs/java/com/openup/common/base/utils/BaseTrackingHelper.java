/*
 * Replacement of the ads SDK's outside base library, which no registry here serves: only the
 * members the SDK calls, written from its calls.
 */
package com.openup.common.base.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values sent along with the base library's tracking. */
public class BaseTrackingHelper {
    private static final Map<String, String> CONFIG = new ConcurrentHashMap<>();
    private static final Map<String, String> EXTRA_CONFIG = new ConcurrentHashMap<>();

    public static void addToConfigMap(String key, String value) {
        CONFIG.put(key, value);
    }

    public static void addToExtraConfigMap(String key, String value) {
        EXTRA_CONFIG.put(key, value);
    }
}
