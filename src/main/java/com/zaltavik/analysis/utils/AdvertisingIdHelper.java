/*
 * Wraps the Play services lookup of the advertising id, which must not run on the main thread and
 * may throw.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** Reads the advertising id from Google Play services. */
class AdvertisingIdHelper {
    static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
}
