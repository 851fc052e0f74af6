/*
 * Static base for the ads SDK entry class: an init flag, the list of waiting init listeners, and a
 * log line with the version from BuildConfig.
 */
package com.ms.sdk;

import com.ms.sdk.listener.MsSdkInitializationListener;
import com.openup.common.tool.LogHelper;

import java.util.List;

public class MsSDKBase {
    protected static boolean initCalled;
    protected static List<MsSdkInitializationListener> initListeners;

    /** Logs the SDK's version. */
    protected static void showLog() {
        LogHelper.cpLogI("ads sdk " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }
}
