/*
 * Builds the sendAFId request that posts the AF id together with the configured pid and token to a
 * URL read from Prefs. The id is added, and saved in KeyValueStore, only when it is non-empty and
 * differs from the saved value. Sending is allowed while fewer than three retries have been made
 * and AppCore reports ready.
 */
package app.tracking;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.store.KeyValueStore;

import java.util.Map;

import app.sdk.core.config.remote.Prefs;
import app.sdk.core.constants.SqlConstants;
import app.sdk.core.net.BaseRequest;
import app.sdk.core.runtime.AppCore;

public class AfIdRequest extends BaseRequest {

    private static String TOKEN_KEY = "token";
    private static String AF_ID_KEY = "afid";
    private static String PID_KEY = "pid";

    private String afId = "";

    public AfIdRequest(String afId) {
        this.afId = afId;
    }

    @Override
    public String getDeviceInfo() {
        return DeviceUtils.getDeviceInfo(AppCore.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return Prefs.getAfIdUrl();
    }

    @Override
    public boolean canSend() {
        // With a limit of 3, the request may be sent on retry counts 0, 1 and 2.
        return getRetryCount() < 3 && AppCore.getInstance().isReady();
    }

    @Override
    public Map getParams() {
        // The params are filled anew on each call, starting from initParams.
        initParams();
        if (isNewAfId(afId)) {
            put(AF_ID_KEY, afId);
            // The id is saved while the params are built, before any send. A later call with the
            // same id therefore omits it, whatever this request's outcome.
            KeyValueStore.putString(SqlConstants.KEY_AF_ID, afId);
        }
        put(PID_KEY, AppCore.getInstance().getConfig().pid);
        put(TOKEN_KEY, AppCore.getInstance().getConfig().token);
        return params;
    }

    // afId is only sent when it is non-empty and differs from the stored one
    private boolean isNewAfId(String afId) {
        if (TextUtils.isEmpty(afId)) {
            return false;
        }
        String oldAfId = KeyValueStore.getString(SqlConstants.KEY_AF_ID);
        return !oldAfId.equals(afId);
    }

    @Override
    public String getAction() {
        return "sendAFId";
    }

    @Override
    public boolean isEncrypted() {
        // Params go out unencrypted.
        return false;
    }
}
