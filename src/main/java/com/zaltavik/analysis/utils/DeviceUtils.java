/*
 * Gathers device, app, locale, storage, memory, display and identifier details through Android
 * system services and static Build fields, and packages them for reporting. Many getters catch
 * every Throwable and fall back to an empty string, zero or -1, so a caller gets a value instead
 * of an exception. buildInfoMap and buildDeviceMap call these getters, along with DeviceInfo,
 * KeyValueStore and AppCore config values, to fill string maps under two different key sets.
 * getDeviceInfo serializes the second map as JSON.
 */
package com.zaltavik.analysis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import com.zaltavik.analysis.utils.store.KeyValueStore;

import app.sdk.core.constants.SqlConstants;
import app.sdk.core.runtime.AppCore;

public class DeviceUtils {

    /**
     * Column requested from the attribution provider; getAdvertisingAid reads the first row's
     * value under this name.
     */
    private static final String AID_COLUMN = "aid";
    private static final Uri ATTRIBUTION_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");


    private static boolean sMounted;

    private static String sUserAgent = "";

    /**
     * Divides by 2^30 in floating point and rounds to the nearest whole gibibyte, so
     * 34,896,609,280 bytes (32.5 GiB) becomes 33, and anything under half a gibibyte becomes 0.
     */
    private static long roundGigabytes(double bytes) {
        return Math.round(bytes / (1024 * 1024 * 1024));
    }

    /**
     * The result is the default Locale's toString form, such as en_US; any Throwable yields an
     * empty string.
     */
    public static String getLocaleString(Context context) {
        try {
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            final Locale locale = configuration.locale;
            Locale def = Locale.getDefault();
            return def.toString();
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Formats total RAM in gibibytes to one decimal using the default format locale, so
     * 8,589,934,592 bytes gives "8.0" (or "8,0" where the decimal separator is a comma); on
     * failure the text stays "0".
     */
    public static String getTotalMemoryText(Context context) {
        String totalMemText = "0";
        try {
            totalMemText = String.format("%.1f", toGigabytes(getMemoryInfo(context).totalMem));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return totalMemText;
    }


    /**
     * Fills a fresh MemoryInfo from ActivityManager with no exception handling of its own, so the
     * two memory-text methods rely on their own catch blocks.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * A null context returns 0. Newer APIs read the capacity property directly. Older ones read
     * the sticky ACTION_BATTERY_CHANGED broadcast: registering a null receiver returns the last
     * broadcast intent without subscribing. The level is then scaled to a percentage, so level 45
     * with scale 50 gives 45*100/50 = 90.
     */
    public static int getBatteryLevel(Context context) {
        if (null == context) {
            return 0;
        }
        int batteryLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = new ContextWrapper(context.getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = batteryLevel * 100 / scale;
        }
        return batteryLevel;
    }

    /**
     * Both checks delegate to isPackageInstalled with package names held in SqlConstants.
     */
    public static boolean isFirstKnownPackageInstalled(Context context) {
        return isPackageInstalled(SqlConstants.FIRST_KNOWN_PACKAGE, context);
    }

    public static boolean isSecondKnownPackageInstalled(Context context) {
        return isPackageInstalled(SqlConstants.SECOND_KNOWN_PACKAGE, context);
    }

    public static String getAvailableMemoryText(Context context) {
        String availableMemText = "0";
        try {
            availableMemText = String.format("%.1f", toGigabytes(getMemoryInfo(context).availMem));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return availableMemText;
    }


    public static String getUserAgent(Context context) {
        return buildUserAgent(context);
    }


    /**
     * Reads versionName for the calling app's own package; a failed lookup returns "".
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.versionName;
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * Reads the int versionCode field for the app's own package; 0 if the lookup throws.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Throwable e) {

        }
        return 0;
    }

    /**
     * Country part of the default locale, such as "US"; getLocale below returns the full form,
     * such as "en_US".
     */
    public static String getCountry() {
        try {
            Locale locale = Locale.getDefault();
            return locale.getCountry();
        } catch (Throwable throwable) {

        }
        return "";
    }

    public static String getLocale() {
        try {
            Locale locale = Locale.getDefault();
            return locale.toString();
        } catch (Throwable e) {

        }
        return "";
    }



    /**
     * Opens a MediaDrm for the scheme UUID below and reads its device-unique-ID property. Each
     * byte is appended as a signed decimal with no separator, so bytes 0x0A, 0xF0 become "10-16".
     * Any failure, including an unsupported scheme, is logged and returns "". The finally block
     * releases the MediaDrm on both paths so the native session is not left open.
     */
    public static String getDrmId() {
        // Widevine DRM scheme UUID
        UUID wideVineUuid = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm wvDrm = null;
        try {
            wvDrm = new MediaDrm(wideVineUuid);
            byte[] widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < widevineId.length; i++) {
                buffer.append(widevineId[i]);
            }
            return buffer.toString();
        } catch (Throwable e) {
            LogUtils.logError("get DRMID Has error " + e.getMessage());
            return "";
        } finally {
            if (wvDrm != null) {
                wvDrm.release();
            }
        }
    }

    /**
     * Total size of the primary external storage volume in whole gibibytes; when it is not mounted
     * the byte count stays 0 and so does the result.
     */
    public static long getTotalStorageGb() {
        long totalSpace = 0;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // Both operands are long, so the product does not overflow for volumes above 2
                // GiB.
                totalSpace = totalBlocks * blockSize;
            }
            totalSpace = DeviceUtils.roundGigabytes(totalSpace);
        } catch (Throwable e) {
        }
        return totalSpace;
    }


    public static int getSdkInt() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
        }
        return version;
    }

    public static String getOsRelease() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Throwable e) {
        }
        return version;
    }

    /**
     * Clamped to at least 1; 0 is returned only if the runtime call throws.
     */
    public static int getCpuCount() {
        int cpuCount = 0;
        try {
            cpuCount =
                    Math.max(Runtime.getRuntime().availableProcessors(), 1);
        } catch (Throwable e) {
        }
        return cpuCount;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Spaces in the manufacturer name become underscores, e.g. "Some Brand" becomes "Some_Brand".
     */
    public static String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
            manufacturer = manufacturer.replace(" ", "_");
        } catch (Throwable e) {
        }
        return manufacturer;
    }

    public static String getBuildId() {
        return "Build/" + Build.ID;
    }

    public static String getTimeZoneId() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            return timeZone.getID();
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Short display name, picked as daylight or standard according to whether the current instant
     * falls in daylight saving time.
     */
    public static String getTimeZoneName() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT);
        } catch (Throwable e) {
        }
        return "";
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Same computation as getTotalStorageGb, but counts only the blocks available to apps, so it
     * reports usable free space rounded to whole gibibytes.
     */
    public static long getAvailableStorageGb() {
        long externalAvailableStorage = 0;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                externalAvailableStorage = availableBlocks * blockSize;
            }
            externalAvailableStorage = DeviceUtils.roundGigabytes(externalAvailableStorage);
        } catch (Throwable e) {
        }
        return externalAvailableStorage;
    }

    /**
     * Network operator name; an empty or null name, or any failure, maps to "NoCarrier".
     */
    public static String getCarrierName(Context context) {
        String carrierName = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = tm.getNetworkOperatorName();
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(carrierName)) {
            carrierName = "NoCarrier";
        }
        return carrierName;
    }

    /**
     * Builds the SqlConstants-keyed map; numeric and object values become strings through "" +
     * concatenation. Values come straight from the getters, so failure defaults such as 0, "" or
     * "NoCarrier" land in the map unchanged.
     */
    public static Map<String, String> buildInfoMap(Context context) {
        Map<String, String> result = new HashMap<>();
        result.put(SqlConstants.KEY_ANDROID_ID, DeviceInfo.getAndroidId(context));
        result.put(SqlConstants.KEY_OPEN_ID, DeviceInfo.getOpenId());
        result.put(SqlConstants.KEY_OS_RELEASE, getOsRelease());
        result.put(SqlConstants.KEY_OS_VERSION, "" + DeviceUtils.getSdkInt());
        result.put(SqlConstants.KEY_BRAND, getManufacturer());
        result.put(SqlConstants.KEY_DEVICE_TYPE, "" + DeviceInfo.getDeviceType(context));
        result.put(SqlConstants.KEY_MODEL, DeviceUtils.getModel());
        result.put(SqlConstants.KEY_VERSION_CODE, "" + DeviceUtils.getVersionCode(context));
        result.put(SqlConstants.KEY_VERSION_NAME, "" + DeviceUtils.getVersionName(context));
        result.put(SqlConstants.KEY_SCREEN_WIDTH, "" + DeviceInfo.getScreenWidth(context));
        result.put(SqlConstants.KEY_SCREEN_HEIGHT, "" + DeviceInfo.getScreenHeight(context));
        result.put(SqlConstants.KEY_PACKAGE_NAME, "" + DeviceInfo.getPackageName(context));
        result.put(SqlConstants.KEY_LOCALE_STRING, DeviceUtils.getLocaleString(context));
        result.put(SqlConstants.KEY_BUNDLE_ID, "" + DeviceInfo.getPackageName(context));
        // getAdvertisingAid does not catch exceptions from its content query, so such an exception
        // propagates out of buildInfoMap.
        result.put(SqlConstants.KEY_ADVERTISING_AID, "" + DeviceUtils.getAdvertisingAid(context));
        result.put(SqlConstants.KEY_LOCALE, "" + getLocale());
        result.put(SqlConstants.KEY_TIME_ZONE_NAME, "" + getTimeZoneName());
        result.put(SqlConstants.KEY_TIME_ZONE_ID, "" + getTimeZoneId());
        result.put(SqlConstants.KEY_CARRIER, "" + getCarrierName(context));
        result.put(SqlConstants.KEY_DENSITY, "" + getDensity(context));
        result.put(SqlConstants.KEY_CPU_COUNT, "" + getCpuCount());
        result.put(SqlConstants.KEY_TOTAL_STORAGE, "" + getTotalStorageGb());
        result.put(SqlConstants.KEY_AVAILABLE_STORAGE, "" + getAvailableStorageGb());
        result.put(SqlConstants.KEY_BUILD_ID, "" + getBuildId());
        result.put(SqlConstants.KEY_RESERVED_1, "");
        // The same literal appears as sdkVer in buildDeviceMap; the two must change together.
        result.put(SqlConstants.KEY_SDK_VERSION, "4209");
        return result;
    }

    /**
     * Returns 1 when limit-ad-tracking is on, 0 when it is off, and -1 when the lookup throws.
     */
    public static int getAdTrackingLimited(Context context) {
        try {
            return AdvertisingIdHelper.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled() ? 1 : 0;
        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * Queries the attribution content provider for one column and returns the first row's value.
     * It returns "" when the query yields a null cursor or the cursor has no rows. The cursor is
     * closed on both paths that read it.
     */
    private static String getAdvertisingAid(Context context) {
        String[] projection = new String[]{AID_COLUMN};
        Cursor c = context.getContentResolver().query(ATTRIBUTION_URI, projection, null, null, null);
        if (c == null) {
            return "";
        }
        if (!c.moveToFirst()) {
            c.close();
            return "";
        }
        String attributionId = c.getString(c.getColumnIndex(AID_COLUMN));
        c.close();
        return attributionId;
    }

    /**
     * Density scale factor from the display metrics, such as 2.0 on an xhdpi screen; 0 when the
     * metrics could not be filled.
     */
    public static double getDensity(Context context) {
        double density = 0;
        try {
            final DisplayMetrics metrics = DeviceUtils.getDisplayMetrics(context);
            density = metrics.density;
        } catch (Throwable e) {
        }
        return density;
    }


    /**
     * Builds the map that getDeviceInfo serializes. Unlike buildInfoMap, it adds the stored gaid,
     * pid and token from the AppCore config, and the DRM ID. The orientation entry is written only
     * for landscape ("l") or portrait ("p"); any other orientation leaves that key absent.
     */
    public static HashMap<String, String> buildDeviceMap(Context context) {
        HashMap<String, String> result = new HashMap<>();
        result.put("os", "android");
        result.put("androidId", DeviceInfo.getAndroidId(context));
        result.put("systemName", DeviceUtils.getOsRelease());
        result.put("systemVersion", "" + DeviceUtils.getSdkInt());
        result.put("brand", DeviceUtils.getManufacturer());
        result.put("model", DeviceUtils.getModel());
        result.put("appVersion", "" + DeviceUtils.getVersionName(context));
        result.put("width", "" + DeviceInfo.getScreenWidth(context));
        result.put("height", "" + DeviceInfo.getScreenHeight(context));
        result.put("pkg", "" + DeviceInfo.getPackageName(context));
        result.put("language", DeviceUtils.getLocaleString(context));
        result.put("country", "" + DeviceUtils.getCountry());
        result.put("sdkVer", "4209");
        // Holds whatever KeyValueStore has under the GAID key, which GaidFetchTask writes once it
        // resolves a non-empty ID.
        result.put("gaid", KeyValueStore.getString(SqlConstants.KEY_GAID));
        result.put("pid", AppCore.getInstance().getConfig().pid);
        result.put("token", AppCore.getInstance().getConfig().token);
        result.put("openId", DeviceInfo.getOpenId());
        result.put("platform", "android");
        // getDrmId opens and releases a MediaDrm on every call, so each map build pays that cost.
        result.put("drmid", DeviceUtils.getDrmId());
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            result.put("orieatation", "l");
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            result.put("orieatation", "p");
        }
        return result;
    }

    public static String getDeviceInfo(Context context) {
        return new JSONObject(buildDeviceMap(context)).toString();
    }

    /**
     * On failure it returns a new DisplayMetrics with all fields left at zero, never null, so
     * getDensity then reports 0.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(metrics);
        } catch (Throwable e) {

        }
        return metrics;
    }

    /**
     * Floating-point counterpart of roundGigabytes that keeps the fraction for the one-decimal
     * memory text, e.g. 6,442,450,944 bytes gives 6.0.
     */
    private static double toGigabytes(long bytes) {
        return bytes / (1024.D * 1024.D * 1024.D);
    }

    // Always reports a fixed user agent, regardless of the device.
    private static String buildUserAgent(Context context) {

        StringBuilder ua = new StringBuilder();

        ua.append("Dalvik/2.1.0 (Linux; U; Android 6.0.1; Nexus 5 Build/M4B30Z)");

        return ua.toString();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and the
     * catch turns that, or any other Throwable, into false.
     */
    private static boolean isPackageInstalled(final String packageName, final Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
