/*
 * Eager singleton that holds the application context, config, the manifest's server URL and the
 * event DbQueue, and serves as the uploader's DbSession. init reads aly_server_url, queues a reset
 * of rows stuck in state 2, links a new EventUploader to changes in the events table, starts the
 * GAID lookup, hooks activity lifecycle callbacks for duration timing, and loads ConfigLoader's
 * config. ready stays false throughout, so isReady turns true only after every step. The getters
 * return null before the first init.
 */
package app.sdk.core.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.LogUtils;
import com.zaltavik.duration.DurationSEServiceImpl;

import app.config.ConfigLoader;
import app.db.queue.DbQueue;
import app.events.DbSession;
import app.events.upload.EventUploader;
import app.sdk.core.constants.SqlConstants;
import app.sdk.core.db.order.DbOrder;
import app.sdk.core.db.order.DbOrderType;

/**
 * The analytics SDK's core: its context, config, event database and uploader.
 */
public class AppCore implements DbSession {
    private static final AppCore INSTANCE = new AppCore();

    private Context context;
    private AppConfig config;
    private String serverUrl;
    private DbQueue dbQueue;
    private volatile boolean ready;

    public static AppCore getInstance() {
        return INSTANCE;
    }

    /**
     * Once per application: a later call with the same application does nothing.
     */
    public synchronized void init(Context context, String pid, String token) {
        Context appContext = context.getApplicationContext();
        // Compares application contexts by identity. A different application, or a call after an
        // init that threw, runs every step again and replaces the queue, config and uploader.
        if (ready && appContext == this.context) {
            return;
        }
        // Cleared first, so a repeated init counts as not ready until it finishes.
        ready = false;
        this.context = appContext;
        config = new AppConfig(pid, token);
        // readMetaData gives null when the meta-data or the key is absent.
        serverUrl = readMetaData(appContext, "aly_server_url");
        config.installUrl = serverUrl + "/install";

        dbQueue = new DbQueue(appContext);
        DbOrder reset = new DbOrder();
        reset.type = DbOrderType.ALYDBOrderTypeResetSendState;
        // Rows left in state 2 by an earlier process go back to 1, so the WHERE_PREFIX filter,
        // which skips only state 2, selects them again.
        reset.sql = "UPDATE " + SqlConstants.TABLE_NAME + " SET sendState=1 WHERE sendState=2";
        dbQueue.add(reset);

        final EventUploader uploader = new EventUploader();
        uploader.setDbSession(this);
        // Any change reported for the events table starts an upload pass.
        dbQueue.registerObserver(SqlConstants.TABLE_NAME, table -> uploader.scheduleUpload());

        DeviceInfo.fetchGaid(appContext, gaid -> LogUtils.log("gaid: " + gaid));
        // Lifecycle callbacks can be registered only on an Application, hence the type check.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new DurationHook());
        }
        ConfigLoader.getConfig();
        ready = true;
    }

    private static String readMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    public AppConfig getConfig() {
        return config;
    }

    /** The collector's base address, from the manifest's aly_server_url. */
    public String getServerUrl() {
        return serverUrl;
    }

    public DbQueue getDbQueue() {
        return dbQueue;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isOnline() {
        // Only the active network counts. A missing ConnectivityManager or no active network reads
        // as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean isConnected() {
        return isOnline();
    }

    @Override
    public void query(DbOrder.Callback callback, String ids) {
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeExeVoidCall;
        // The id list travels in the sql field. SendCallback reads it back from there for
        // delivered batches.
        order.sql = ids;
        order.callback = callback;
        dbQueue.add(order);
    }

    @Override
    public boolean ensureUserId() {
        // True when DeviceInfo reports a non-empty open id.
        return !TextUtils.isEmpty(DeviceInfo.getOpenId());
    }

    /** Times each resumed stretch of the app's activities. */
    private static class DurationHook implements Application.ActivityLifecycleCallbacks {
        private final DurationSEServiceImpl duration = new DurationSEServiceImpl();

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause bracket each timed stretch. The other lifecycle events are ignored.
            duration.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            duration.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
