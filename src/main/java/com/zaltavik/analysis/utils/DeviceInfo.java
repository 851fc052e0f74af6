/*
 * Gathers device and app identity for the analytics code. The advertising id comes back through a
 * callback from a worker thread. The rest are synchronous reads: the Android id, a UUID kept in
 * KeyValueStore, a phone or tablet guess from the screen-size bucket, display pixels and the app
 * id. getOpenId and getAppId go through AppCore, so the core must be initialised first.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltavik.analysis.utils.store.KeyValueStore;

import java.util.UUID;

import app.sdk.core.constants.SqlConstants;
import app.sdk.core.runtime.AppCore;

/**
 * Device and app identity: ids, screen and package.
 */
public class DeviceInfo {

    /** Hears the advertising id, or "" when it could not be had. */
    public interface DeviceInfoKeys {
        void onResult(String gaid);
    }

    /** Fetches the advertising id on a worker thread. */
    public static void fetchGaid(Context context, DeviceInfoKeys callback) {
        // Each call starts its own thread, so repeated calls run separate fetches side by side.
        new Thread(new GaidFetchTask(context, callback), "GaidFetchTask").start();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null; this maps it to "" so callers always get a string.
        return id == null ? "" : id;
    }

    /** A UUID made on the first call and kept in the store. */
    public static synchronized String getOpenId() {
        // The method is synchronized on the class, so two racing first calls cannot each make and
        // store a different UUID.
        String openId = KeyValueStore.getString(SqlConstants.KEY_OPEN_ID);
        // KeyValueStore returns "" for an absent key, which is what triggers making the id.
        if (TextUtils.isEmpty(openId)) {
            openId = UUID.randomUUID().toString();
            KeyValueStore.putString(SqlConstants.KEY_OPEN_ID, openId);
        }
        return openId;
    }

    /** "tablet" from large screens up, else "phone". */
    public static String getDeviceType(Context context) {
        // The mask keeps only the size bucket. For example, SCREENLAYOUT_SIZE_XLARGE (4) is at
        // least LARGE (3) and gives "tablet", while NORMAL (2) gives "phone".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils.getDisplayMetrics(context).heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppId() {
        return AppCore.getInstance().getConfig().pid;
    }
}
