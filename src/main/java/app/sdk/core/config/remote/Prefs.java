/*
 * Builds the afid endpoint by appending /afid to the collector's base address.
 */
package app.sdk.core.config.remote;

import app.sdk.core.runtime.AppCore;

/** Collector addresses, from the manifest's aly_server_url. */
public class Prefs {
    public static String getAfIdUrl() {
        return AppCore.getInstance().getServerUrl() + "/afid";
    }
}
