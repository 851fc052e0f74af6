/*
 * Keeps the one listener that init results go to in a volatile static, and hands out a logging
 * fallback when none was set.
 */
package com.ms.sdk.managerad.init;

import android.util.Log;

import com.ms.sdk.listener.MsSdkInitializationListener;

public class InitHelper {
    private static final String LOG_TAG = "MsSDK";
    private static volatile MsSdkInitializationListener initListener;

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static void setInitListener(MsSdkInitializationListener listener) {
        initListener = listener;
    }

    /** The listener set, or one that only logs. */
    public static MsSdkInitializationListener getInitListener() {
        // Read once into a local so a concurrent setInitListener(null) cannot slip in between the
        // null check and the return.
        MsSdkInitializationListener listener = initListener;
        if (listener != null) {
            return listener;
        }
        // A new logging listener is made on each call and is not stored, so a later
        // setInitListener still takes effect.
        return new MsSdkInitializationListener() {
            @Override
            public void onInitializationSuccess() {
                Log.i(LOG_TAG, "init success");
            }

            @Override
            public void onInitializationFail(String message) {
                Log.w(LOG_TAG, "init fail: " + message);
            }
        };
    }
}
