/*
 * Builds a map of device fields, adds the campaign and source ids from ConfigLoader, and posts it
 * as JSON to the configured install URL on a new thread per execute. running is volatile so other
 * threads polling isRunning see the change. setListener must run before execute, because both
 * outcomes call the listener without a check.
 */
package app.config;

import com.zaltavik.analysis.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.Map;

import app.analytics.sdk.task.ResultListener;
import app.sdk.core.net.HttpHelper;
import app.sdk.core.runtime.AppCore;

/**
 * Posts the install, with the device info and the promotion's campaign and source ids, on a
 * worker thread.
 */
class ReferrerTask {
    private volatile boolean running;
    private ResultListener listener;

    void setListener(ResultListener listener) {
        this.listener = listener;
    }

    boolean isRunning() {
        return running;
    }

    void execute() {
        running = true;
        new Thread(() -> {
            try {
                Map<String, String> install = DeviceUtils.buildDeviceMap(AppCore.getInstance().getContext());
                install.put("campaignId", ConfigLoader.getCampaignId());
                install.put("sourceId", ConfigLoader.getSourceId());
                HttpHelper.Response response = HttpHelper.post(AppCore.getInstance().getConfig().installUrl,
                        new JSONObject(install).toString());
                // Cleared before the callback, so a listener that checks isRunning already sees
                // the task as finished.
                running = false;
                listener.onResult(response.body, response.code);
            } catch (Exception e) {
                // Any exception, including a failed map build or URL, is reported with code -1 in
                // place of an HTTP status.
                running = false;
                listener.onError(e.getMessage(), -1);
            }
        }, "ReferrerTask").start();
    }
}
