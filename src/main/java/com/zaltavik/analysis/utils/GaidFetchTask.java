/*
 * Runnable that resolves the advertising ID. It tries the SessionHolder cache first and falls back
 * to AdvertisingIdHelper when the cache is empty. The callback gets exactly one result per run on
 * every path, including the catch.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

import com.zaltavik.analysis.utils.store.KeyValueStore;

import app.sdk.core.constants.SqlConstants;
import app.sdk.core.runtime.AppCore;

/**
 * Resolves the advertising ID, stores a non-empty result in KeyValueStore and the config, and
 * reports it through the callback, or "" on failure.
 */
class GaidFetchTask implements Runnable {

    final Context context;

    final DeviceInfo.DeviceInfoKeys callback;

    GaidFetchTask(Context context, DeviceInfo.DeviceInfoKeys callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Class.forName throws rather than returning null when the ads identifier class is
            // absent, so control jumps to the catch and the callback gets "" without trying
            // AdvertisingIdHelper.
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            LogUtils.log("====>xxx，getGaid, AdvertisingIdClient exist:" + (clientClass != null));
            String gaid = "";
            if (clientClass != null) {
                gaid = SessionHolder.fetchCachedGaid(context);
            }
            if (TextUtils.isEmpty(gaid)) {
                if (ALYSDKConstant.DEBUG) {
                    LogUtils.log("====>xxx, getGaid, try to bind google player service");
                }
                gaid = AdvertisingIdHelper.getAdvertisingIdInfo(context).getId();
            }
            if (!TextUtils.isEmpty(gaid)) {
                // The ID is stored and put into the config before the callback fires, so code run
                // from the callback already sees it in KeyValueStore.
                KeyValueStore.putString(SqlConstants.KEY_GAID, gaid);
                AppCore.getInstance().getConfig().gaid = gaid;
                callback.onResult(gaid);
            } else {
                callback.onResult("");
            }
        } catch (Throwable e) {
            LogUtils.log("get gaid error:" + e.getMessage());
            callback.onResult("");
        }
    }
}
