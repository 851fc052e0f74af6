/*
 * Reads a promotion config (a file path or an asset), saves its promotion flag and its campaign
 * and source IDs in the key-value store, and can start a referrer task that sends an install
 * report. getConfig parses the JSON and calls setApkPromotion, which stores the flag and calls
 * sendInstall when the flag is true. sendInstall creates one shared ReferrerTask, runs it when
 * online and registers taskListener with the scheduler. The static fields cache values read from
 * the store, and ReferrerTaskListener clears referrerTask when a result arrives.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.LogUtils;
import com.zaltavik.analysis.utils.store.KeyValueStore;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

import app.sdk.core.constants.SqlConstants;
import app.sdk.core.runtime.AppCore;
import app.analytics.sdk.scheduler.job.TaskListener;
import app.analytics.sdk.scheduler.job.TaskScheduler;

public class ConfigLoader {

    private static boolean isPromotion;
    private static String cachedPrimaryKey;
    private static String sourceId;
    private static String campaignId;
    /**
     * ReferrerTaskListener sets this back to null when a result arrives, so the next sendInstall
     * call builds a new task; both sides lock on ConfigLoader.class.
     */
    static ReferrerTask referrerTask;
    /**
     * Registered with the scheduler in sendInstall and unregistered by ReferrerTaskListener after
     * a 200 result.
     */
    static TaskListener taskListener = new DefaultTaskListener();

    public static void setInstallCount(int count) {
        KeyValueStore.putInt(SqlConstants.INSTALL_COUNT, count);
    }

    @Deprecated
    public static void getConfig() {
        Context context = AppCore.getInstance().getContext();
        if (context == null) return;
        String isSend = KeyValueStore.getString(SqlConstants.INSTALL_SENT);
        // Once the install is recorded as sent, the config is not parsed again, so later changes
        // to the promotion flag in the config have no effect.
        if (isSend != null && isSend.equals("1")) return;
        String config = readConfigFile(SqlConstants.CONFIG_FILE, context.getResources());
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject object = new JSONObject(config);
                // The promotion value is a JSON string nested inside the outer object, so it is
                // parsed a second time; a missing or empty value leaves every stored value
                // unchanged.
                String s = object.optString(SqlConstants.PROMOTION_JSON_KEY);
                if (!TextUtils.isEmpty(s)) {
                    object = new JSONObject(s);
                    // optBoolean yields false when the key is absent, and that false still
                    // overwrites a stored flag.
                    setApkPromotion(object.optBoolean(SqlConstants.APK_PROMOTION_JSON_KEY));
                    s = object.optString(SqlConstants.CAMPAIGN_ID_JSON_KEY);
                    // Empty IDs are skipped, so an ID stored earlier is kept.
                    if (!TextUtils.isEmpty(s))
                        setCampaignId(s);
                    s = object.optString(SqlConstants.SOURCE_ID_JSON_KEY);
                    if (!TextUtils.isEmpty(s))
                        setSourceId(s);
                }
            } catch (Exception e) {
                // Malformed JSON only prints the stack trace; values stored before the failing
                // step stay stored.
                e.printStackTrace();
            }
        }
    }

    public static boolean isApkPromotion() {
        // The store holds the flag as the text "1" or "0"; a missing or empty value counts as
        // false. The static field is refreshed on every call rather than used as a cache.
        String value = KeyValueStore.getString(SqlConstants.APK_PROMOTION_KEY);
        if (value != null && !value.isEmpty())
            isPromotion = value.equals("1");
        else
            isPromotion = false;
        return isPromotion;
    }

    public static String getPrimaryKey() {
        // An empty cached key counts as not loaded, so the store is queried on each call until it
        // returns a non-empty value.
        if (!TextUtils.isEmpty(cachedPrimaryKey))
            return cachedPrimaryKey;
        return cachedPrimaryKey = KeyValueStore.getString(SqlConstants.PRIMARY_KEY);
    }

    public static int getCount(Context context) {
        return KeyValueStore.getInt(SqlConstants.INSTALL_COUNT);
    }

    private static void setSourceId(String sourceId) {
        ConfigLoader.sourceId = sourceId;
        KeyValueStore.putString(SqlConstants.SOURCE_ID_KEY, sourceId);
    }

    private static void setCampaignId(String campaignId) {
        ConfigLoader.campaignId = campaignId;
        KeyValueStore.putString(SqlConstants.CAMPAIGN_ID_KEY, campaignId);
    }

    public static void sendInstall() {
        String isSend = KeyValueStore.getString(SqlConstants.INSTALL_SENT);
        // Only the exact text "1" counts as sent; null or any other value lets the send go ahead.
        boolean send = isSend != null && isSend.equals("1");
        if (ALYSDKConstant.DEBUG) LogUtils.log("====> will sendInstall,isSend: " + send);
        if (!send) {
            // An empty install URL in the core config stops the send before any task is created.
            if (TextUtils.isEmpty(AppCore.getInstance().getConfig().installUrl))
                return;
            // A task that is already running is left alone, so two requests are not issued at the
            // same time.
            if (referrerTask != null && referrerTask.isRunning())
                return;
            // Double-checked creation under the class lock, the same lock ReferrerTaskListener
            // takes when it clears the field.
            if (referrerTask == null) {
                synchronized (ConfigLoader.class) {
                    if (referrerTask == null)
                        referrerTask = new ReferrerTask();
                }
            }
            referrerTask.setListener(new ReferrerTaskListener());
            // When offline the task is not executed here, but the scheduler listener below is
            // still registered.
            if (AppCore.getInstance().isOnline()) {
                referrerTask.execute();
            }
            TaskScheduler.getInstance().register(taskListener);
        }
    }

    public static String getCampaignId() {
        // Cached the same way as the primary key; setCampaignId fills the store.
        if (!TextUtils.isEmpty(campaignId)) {
            return campaignId;
        }
        return campaignId = KeyValueStore.getString(SqlConstants.CAMPAIGN_ID_KEY);
    }

    public static String getSourceId() {
        if (!TextUtils.isEmpty(sourceId)) {
            return sourceId;
        }
        return sourceId = KeyValueStore.getString(SqlConstants.SOURCE_ID_KEY);
    }

    private static String getReferrer() {
        try {
            String referrer = KeyValueStore.getString(SqlConstants.REFERRER_KEY);
            if (!TextUtils.isEmpty(referrer)) {
                // A missing stored value or a decoding failure yields the placeholder "unknow".
                return URLDecoder.decode(referrer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknow";
    }

    private static void setApkPromotion(boolean promotion) {
        // Logs only when a stored true flag is turned to false. The second comma-separated field
        // of the referrer becomes the source: "a,b,c" gives "b", while "unknow" has one field, so
        // the source is empty and the logged value is the campaign ID followed by "_".
        if (isApkPromotion() && !promotion) {
            String referrer = getReferrer();
            String[] fields = referrer.split(",");
            String source = "";
            if (fields.length >= 2)
                source = fields[1];
            ALYAnalysis.log("D1", getCampaignId() + "_" + source);
        }
        isPromotion = promotion;
        // Stored as the same "1"/"0" text that isApkPromotion reads back.
        KeyValueStore.putString(SqlConstants.APK_PROMOTION_KEY, promotion ? "1" : "0");
        if (isPromotion){
            // sendInstall checks INSTALL_SENT itself, so turning promotion on after the install is
            // recorded does nothing more.
            sendInstall();
        }
    }

    static boolean isUnsetSource(String source) {
        // Matches the configured unset value and both the plain and plus-encoded forms of "(not
        // set)"; a null argument throws.
        return (source.equals(SqlConstants.UNSET_SOURCE) ||
                source.equals("(not set)") ||
                source.equals("(not+set)"));
    }

    static boolean isUnsetMedium(String medium) {
        return (medium.equals(SqlConstants.UNSET_MEDIUM) ||
                medium.equals("(not set)") ||
                medium.equals("(not+set)"));
    }

    private static String readConfigFile(String fileName, Resources resources) {
        try {
            // Absolute paths are read from the file system, everything else from assets
            boolean ext = fileName.startsWith("/")
                    || fileName.startsWith("\\")
                    || fileName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            InputStream inputStream = ext ? new FileInputStream(new File(fileName)) : resources.getAssets().open(fileName);
            return readStreamAsString(inputStream);
        } catch (Exception e) {
            // Any failure, including a missing file, returns null, which getConfig treats as an
            // empty config.
            Log.i("===>", "Configuration file does not exist.");
        }
        return null;
    }

    private static String readStreamAsString(InputStream inputStream) {
        String text = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int i;
            // Reads one byte at a time until end of stream.
            while ((i = inputStream.read()) != -1) {
                baos.write(i);
            }

            byte[] data = baos.toByteArray();
            // Decodes the whole content as UTF-8, then turns CRLF into LF; if reading fails, text
            // stays null and null is returned.
            text = new String(data, "UTF-8");
            text = text.replaceAll("\\r\\n", "\n");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The input stream is closed even after a failure, so callers must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
