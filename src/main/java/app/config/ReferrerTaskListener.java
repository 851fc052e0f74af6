/*
 * Handles the referrer task's result. Any result clears ConfigLoader's shared task so a later
 * sendInstall can create a new one. A 200 code also records the install as sent, resets the
 * pending and retry flags, and unregisters the scheduler listener.
 */
package app.config;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.LogUtils;
import com.zaltavik.analysis.utils.store.KeyValueStore;

import app.sdk.core.constants.SqlConstants;
import app.analytics.sdk.scheduler.job.TaskScheduler;
import app.analytics.sdk.task.ResultListener;

class ReferrerTaskListener implements ResultListener {
    ReferrerTaskListener() {

    }

    @Override
    public void onResult(String result, int code) {
        try {
            if (ALYSDKConstant.DEBUG) LogUtils.log("===> Reffer GetterTask result: " + result);
            synchronized (ConfigLoader.class) {
                ConfigLoader.referrerTask = null;
            }
            if (code == 200) {
                // Any other code leaves INSTALL_SENT unset and the scheduler listener registered.
                KeyValueStore.putString(SqlConstants.REFERRER_PENDING, "0");
                KeyValueStore.putString(SqlConstants.REFERRER_RETRY, "0");
                KeyValueStore.putString(SqlConstants.INSTALL_SENT, "1");
                TaskScheduler.getInstance().unregister(ConfigLoader.taskListener);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void onError(String message, int code) {
    }
}
