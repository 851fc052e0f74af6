/*
 * Holds the SDK's online settings in one shared instance; update copies the log flag from JSON and
 * isLogEnabled reads it from any thread.
 */
package com.ms.sdk.managerad.config;

import org.json.JSONObject;

/** The online config last loaded. */
public class OnlineConfig {
    private static final OnlineConfig INSTANCE = new OnlineConfig();
    private volatile boolean logEnabled;

    public static OnlineConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    void update(JSONObject json) {
        // optBoolean gives false when "log" is absent or not a boolean.
        logEnabled = json.optBoolean("log");
    }
}
