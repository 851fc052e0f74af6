/*
 * Static entry point that starts the ad SDK once from an Activity, keeps a weak reference to the
 * current Activity, and exposes log, debug and privacy switches. init guards repeat calls with
 * initCalled, records the log tag and listener, and hands off to initInternal. initInternal starts
 * the base SDK, refreshes the string table on a worker thread and registers tracking config. It
 * then either reports "no network" to the init listener or asks MsConfigManager to load the
 * config. Privacy calls pass through to PrivacyManager, and a null context makes them no-ops or
 * yields Unkown.
 */
package com.ms.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ms.sdk.helper.AdUnionCheckHelper;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.MsConfigManager;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.init.InitHelper;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.OpenUpBaseSDK;
import com.openup.common.RunWrapper;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.base.utils.BaseSpHelper;
import com.openup.common.base.utils.BaseTrackingHelper;
import com.openup.common.tool.LogHelper;
import com.openup.network.NetworkProxy;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsSDK extends MsSDKBase {

    private static Context appContext;
    private static String tag;
    private static WeakReference<Activity> currentActivityRef;
    public static String impressData;


    private static final String globalZoneKey = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();

    /**
     * Prefers the Activity while its weak reference still holds one and falls back to the
     * application context. Before a successful init with an Activity, both are unset and this
     * returns null.
     */
    public static Context getContext() {
        if (null != currentActivityRef && currentActivityRef.get() != null) {
            return currentActivityRef.get();
        } else {
            return appContext;
        }
    }

    /**
     * set current activity
     * @param activity
     */
    protected static void setCurrentActivity(Activity activity){
        // A null activity is ignored, so the previous reference stays in place.
        if(activity!=null){
            if(currentActivityRef!=null) {
                // Clears the old reference before replacing it, so it no longer points at the
                // earlier Activity.
                currentActivityRef.clear();
            }
            currentActivityRef = new WeakReference<>(activity);
        }
    }

    public static AtomicBoolean sInited  = new AtomicBoolean(false);

    public static boolean isSdkInited() {
        return sInited.get();
    }
    /**
     * initialize.
     * 
     * @param context The context that to handle callback.
     * 
     * @param listener The initialization listener for adsdk.
     */
    public static void init(Context context, MsSdkInitializationListener listener
                            ) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // A second call is only logged and returns, so the listener and context from the first
        // call stay in effect.
        if (initCalled) {
            Log.w(tag, "");
            return;
        }
        initCalled = true;
        tag = InitHelper.getLogTag();
        if (listener != null) {
            InitHelper.setInitListener(listener);
        }

        LogHelper.setTAG(tag);


        // Only an Activity is accepted. Otherwise initCalled is reset so a later call with an
        // Activity can still run, but a listener passed here stays registered.
        if (context instanceof Activity) {
            setCurrentActivity((Activity) context);
            // Keeps the application context so getContext still has a fallback once the Activity
            // is collected.
            appContext = context.getApplicationContext();
            BaseSpHelper.putBoolean(context, globalZoneKey, true);

            initInternal(context);

        } else {
            initCalled = false;
            Log.w(tag, "Please init SDK with activity ", null);
        }
    }

    private static void initInternal(Context context) {

        OpenUpBaseSDK.init(context,true);

        // The string-table refresh runs off the caller's thread, so init returns before it
        // finishes, and a failed refresh is only logged.
        BaseHelper.runOnWorkThread(new RunWrapper("") {
            @Override
            public void run() {
                showLog();
                if (!AdsStrTable.freshValues()) {
                    LogHelper.cpLogE("AdsStrTable exist empty string!");
                }
            }
        });


        BaseTrackingHelper.addToConfigMap("", String.valueOf(BuildConfig.VERSION_CODE));
        BaseTrackingHelper.addToConfigMap("", BuildConfig.VERSION_NAME);
        BaseTrackingHelper.addToConfigMap("__sdk_platform", "");
        BaseTrackingHelper.addToExtraConfigMap("__env", "1");

        // Replaces initListeners with a fresh list each time this path runs.
        initListeners = new CopyOnWriteArrayList<>();
        LogHelper.cpLogI("" + AdUnionCheckHelper.getInnerMediation());
        // Without network the listener gets onInitializationFail("no network") and loadConfig is
        // never called.
        if (!NetworkProxy.isNetworkAvailable(context)) {
            InitHelper.getInitListener().onInitializationFail("no network");
            return ;
        }
        // start get cfg
        MsConfigManager.getInstance().loadConfig();
    }

    /**
     * 是否开启日志
     * @return
     */
    public static boolean isLogOpened() {
        return OnlineConfig.getInstance().isLogEnabled();
    }


    /**
     * 是否开启 DEBUG 模式
     * @param enabled
     */
    public static void setDebuggable(boolean enabled) {
        OpenUpBaseSDK.setDebuggable(enabled);
        LogHelper.enableDebugMode(false);
    }

    // 隐私信息
    /**
     * 用来标记应用是否访问了某个信息集合。
     * @param accessPrivacyName
     * @param accessPrivacyInfoStatusEnum
     */
    public static void setAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum accessPrivacyName, PrivacyManager.AccessPrivacyInfoStatusEnum accessPrivacyInfoStatusEnum) {
        // A null context means nothing is stored.
        if (context != null) {
            PrivacyManager.putPrivacyInfo(context, accessPrivacyName, accessPrivacyInfoStatusEnum);
        }
    }

    /**
     * 查看信息集合是否被允许访问
     *
     * @param accessPrivacyName
     * @return
     */
    public static PrivacyManager.AccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum accessPrivacyName) {
        if (context != null) {
            return PrivacyManager.getPrivacyInfo(context, accessPrivacyName);
        }
        // A null context cannot be read from, so the status is reported as unknown.
        return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
    }

}
