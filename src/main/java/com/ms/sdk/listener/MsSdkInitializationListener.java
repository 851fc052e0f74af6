/*
 * Told by MsConfigManager whether the ads SDK's online config loaded, or why it did not.
 */
package com.ms.sdk.listener;

public interface MsSdkInitializationListener {
    void onInitializationSuccess();

    void onInitializationFail(String message);
}
