/*
 * Each run moves the uploader from scheduled to running under its lock, so scheduleUpload posts no
 * second task while a run is in progress, then drains the queue one record at a time.
 */
package app.events.upload;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.LogUtils;

/**
 * Drains queued upload requests and starts a database query for each one,
 * once the user id is available.
 */
class UploadTask implements Runnable {
    final EventUploader uploader;

    UploadTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.lock();
        uploader.scheduled = false;
        uploader.running = true;
        uploader.unlock();
        boolean proceed = true;
        // ensureUserId is called only while no earlier run is waiting for a user id. Once
        // pendingUserId is set, later runs skip it and leave queued records in place until
        // retryPendingUpload clears the flag.
        if (uploader.dbSession != null && !uploader.userIdReady) {
            if (!uploader.pendingUserId) {
                uploader.userIdReady = uploader.dbSession.ensureUserId();
            }
            if (!uploader.userIdReady) {
                uploader.pendingUserId = true;
                proceed = false;
                if (ALYSDKConstant.DEBUG) {
                    LogUtils.debug("tryExeQueryRequest, userid，未获取");
                }
            }
        }
        EventRecord newRecord = null;
        while (proceed) {
            uploader.lock();
            // The lock covers only the removal, so the query itself runs unlocked.
            if (uploader.queue.size() > 0) {
                newRecord = uploader.queue.remove(0);
            } else {
                proceed = false;
                newRecord = null;
            }
            uploader.unlock();
            if (newRecord != null) {
                // Skip requests issued within 20 ms of the last query
                if (uploader.lastRequestTime > 0 && newRecord.requestTime > 0 && Math.abs(newRecord.requestTime - uploader.lastRequestTime) < 20L) {
                    // With lastRequestTime 1000 and requestTime 1015 the gap is 15, so the record
                    // is dropped without a query.
                    continue;
                }
                if (uploader.dbSession != null) {
                    uploader.lastRequestTime = System.currentTimeMillis();
                    uploader.dbSession.query(new QueryCallback(this), null);
                } else {
                    if (ALYSDKConstant.DEBUG) {
                        LogUtils.debug("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                    }
                }
            }
        }
        // Clearing running lets the next scheduleUpload post a fresh task.
        uploader.lock();
        uploader.running = false;
        uploader.unlock();
    }
}
