/*
 * Subclasses supply the URL, params, action, device info, encryption choice and the canSend rule.
 * send builds one JSON object from the params plus action and deviceInfo, encrypts its text with
 * StringCipher when asked, then posts it. All requests share one executor thread, so a long retry
 * loop delays every request queued after it.
 */
package app.sdk.core.net;

import com.zaltavik.analysis.utils.LogUtils;
import com.zaltavik.analysis.utils.crypto.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the collector: its action, params and the device info, posted as one JSON object.
 */
public abstract class BaseRequest {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected Map<String, String> params;
    private int retryCount;

    public abstract String getDeviceInfo();

    public abstract String getUrl();

    public abstract boolean canSend();

    public abstract Map getParams();

    public abstract String getAction();

    public abstract boolean isEncrypted();

    public int getRetryCount() {
        return retryCount;
    }

    protected void initParams() {
        params = new HashMap<>();
    }

    protected void put(String key, String value) {
        params.put(key, value);
    }

    /** Posts on a worker thread, trying again while canSend() allows, until a 200. */
    public void send() {
        EXECUTOR.execute(() -> {
            String text;
            try {
                // A body that cannot be built is logged and dropped without any post.
                JSONObject body = new JSONObject(getParams());
                body.put("action", getAction());
                body.put("deviceInfo", getDeviceInfo());
                text = isEncrypted() ? StringCipher.encrypt(body.toString()) : body.toString();
            } catch (JSONException e) {
                LogUtils.logError(getAction() + " not sent: " + e.getMessage());
                return;
            }
            // canSend is the only bound on retries, and there is no pause between tries. It can
            // read getRetryCount, which rises before each post: it reads 3 during the third try.
            while (canSend()) {
                retryCount++;
                try {
                    if (HttpHelper.post(getUrl(), text).code == 200) {
                        return;
                    }
                } catch (IOException e) {
                    LogUtils.logError(getAction() + " failed: " + e.getMessage());
                }
            }
        });
    }
}
