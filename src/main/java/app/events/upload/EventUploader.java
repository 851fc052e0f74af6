/*
 * Drives upload of stored events. scheduleUpload queues a request and posts UploadTask, whose
 * database query leads to processPendingEvents. That method prunes and caps the event table,
 * claims up to 200 eligible rows by setting sendState, and passes them to BatchSender, which calls
 * back through sendBatch so each batch's ids go to the session. The running and scheduled flags
 * from EventQueue, guarded by lock and unlock, keep at most one upload task posted at a time.
 */
package app.events.upload;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.LogUtils;

import app.db.queue.CursorWrapper;
import app.events.DbSession;
import app.events.UploadListener;
import app.events.batch.BatchBuilder;
import app.events.batch.BatchSender;
import app.events.batch.UploadCallbackHolder;
import app.events.queue.EventQueue;
import app.sdk.core.constants.SqlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues upload requests and hands pending database events to the batch sender.
 */
public class EventUploader extends EventQueue<EventRecord> implements UploadListener, UploadCallbackHolder {

    // Session and network
    DbSession dbSession;
    /**
     * Receives rows from processPendingEvents and reports back to this object through sendBatch.
     */
    BatchSender sender;

    // State flags
    boolean userIdReady;
    /**
     * Set when a run stopped because no user id was available; retryPendingUpload clears it and
     * reschedules.
     */
    boolean pendingUserId;
    boolean hasPendingRecords;

    // Timing
    long lastRequestTime;

    // Tracking
    private int cycleCount;

    public EventUploader() {
        super();
        sender = new BatchSender();
        sender.setCallback(this);
    }

    /**
     * Schedule upload operation.
     */
    @Override
    public void scheduleUpload() {
        // Requests are dropped outright while the sender holds more than MAX_PENDING items, and
        // the queue is left untouched.
        if (sender != null && sender.getPendingCount() > BatchSender.MAX_PENDING) {
            return;
        }
        trimQueue();
        queue.add(EventRecord.create());
        // The flags are read before notifyQueueChanged, so the decision to post uses the state
        // from when the request was added. A task is posted only if none is running or waiting.
        boolean wasRunning = running;
        boolean wasScheduled = scheduled;
        notifyQueueChanged();
        if (!wasRunning && !wasScheduled) {
            scheduled = true;
            mHandler.postDelayed(uploadTask, 10L);
        }
    }

    @Override
    public boolean isConnected() {
        return dbSession.isConnected();
    }

    @Override
    public void sendBatch(BatchBuilder builder, boolean delivered) {
        if (dbSession != null) {
            dbSession.query(new SendCallback(this, builder, delivered), builder.getIds());
        }
    }

    @Override
    public void setDbSession(DbSession session) {
        dbSession = session;
    }

    @Override
    public void retryPendingUpload() {
        if (pendingUserId) {
            pendingUserId = false;
            scheduleUpload();
        }
    }

    /**
     * Mark events as failed in database.
     */
    final void markEventsFailed(SQLiteDatabase db, String ids) {
        // ids is appended verbatim after the time value, so it must already carry the clause the
        // constant expects. Strings shorter than three characters are ignored.
        if (ids != null && ids.length() >= 3) {
            long currentTime = System.currentTimeMillis();
            db.execSQL("UPDATE  " + SqlConstants.TABLE_NAME + SqlConstants.SET_FAIL_TIME + currentTime + ids);
        }
    }

    /**
     * Delete events from database.
     */
    final void deleteEvents(SQLiteDatabase db, String ids) {
        db.execSQL(SqlConstants.DELETE_FROM + SqlConstants.TABLE_NAME + ids);
    }

    /**
     * Process pending events from database.
     */
    void processPendingEvents(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // cycleCount is read before it is incremented. Pruning of rows with extra_int above 16
        // therefore runs on calls 1, 6 and 11, and the table cap on calls 1, 11 and 21.
        boolean capTable = cycleCount % 10 == 0;
        if (cycleCount % 5 == 0) {
            db.execSQL(SqlConstants.DELETE_FROM + SqlConstants.TABLE_NAME + " WHERE extra_int > 16");
        }
        long validTime = System.currentTimeMillis();
        // Only rows whose failtime is more than 20 seconds before now are counted and sent.
        String where = SqlConstants.WHERE_PREFIX + validTime + "-failtime>20*1000)";
        String countSql = SqlConstants.SELECT_COUNT_FROM + SqlConstants.TABLE_NAME + where;
        int total = 0;
        CursorWrapper cursor = new CursorWrapper();
        cursor.setCursor(db.rawQuery(countSql, null));
        if (cursor.hasNext()) {
            cursor.moveToFirst();
            total = cursor.getInt(0, 0);
        }
        cursor.close();
        cycleCount++;
        // Drops the rows of lowest level, oldest first, beyond 6000; with 6450 eligible rows, 450
        // are deleted. The recount that follows has no where clause, so total then counts every
        // row.
        if (capTable && total > 6000) {
            int excess = total - 6000;
            String deleteSql = SqlConstants.DELETE_FROM + SqlConstants.TABLE_NAME + " WHERE ID in (" + "SELECT id FROM " + SqlConstants.TABLE_NAME + where + " ORDER  BY level ASC, date ASC LIMIT " + excess + " OFFSET 0 " + ")";
            db.execSQL(deleteSql);
            cursor = new CursorWrapper();
            cursor.setCursor(db.rawQuery(SqlConstants.SELECT_COUNT_FROM + SqlConstants.TABLE_NAME, null));
            if (cursor.hasNext()) {
                cursor.moveToFirst();
                total = cursor.getInt(0, 0);
                cursor.close();
            }
        }
        if (total > 0) {
            String querySql = "SELECT ID,key,value FROM " + SqlConstants.TABLE_NAME + where + SqlConstants.ORDER_BY_LIMIT + "200  OFFSET 0 ";
            cursor = new CursorWrapper();
            cursor.setCursor(db.rawQuery(querySql, null));
            if (cursor.hasNext()) {
                cursor.moveToFirst();
                List<Map<String, Object>> events = new ArrayList<>();
                StringBuilder ids = new StringBuilder();
                ids.append(" ( ");
                while (cursor.hasNext()) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put(SqlConstants.COLUMN_ID, cursor.getInt(SqlConstants.COLUMN_ID));
                    eventMap.put(SqlConstants.COLUMN_KEY, cursor.getString(SqlConstants.COLUMN_KEY));
                    eventMap.put(SqlConstants.COLUMN_VALUE, cursor.getString(SqlConstants.COLUMN_VALUE));
                    events.add(eventMap);
                    ids.append(cursor.getInt(SqlConstants.COLUMN_ID));
                    ids.append(",");
                    cursor.moveToNext();
                }
                cursor.close();
                if (events.size() > 0) {
                    // Removes the trailing comma, giving for example " ( 4,7,9 ) ". The rows are
                    // marked sendState 2 before submit, so they are claimed while being sent.
                    ids.deleteCharAt(ids.length() - 1);
                    ids.append(" ) ");
                    db.execSQL("UPDATE " + SqlConstants.TABLE_NAME + " set sendState='2' WHERE ID IN " + ids);
                    total -= events.size();
                    sender.submit(events);
                } else {
                    if (ALYSDKConstant.DEBUG) {
                        LogUtils.debug("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
                    }
                }
                // With 350 eligible rows and 200 fetched, 150 remain, so another pass is posted in
                // 10 ms unless the sender is busy or the session is offline.
                if (total > 0) {
                    hasPendingRecords = true;
                    if (!sender.isBusy()) {
                        if (dbSession.isConnected()) {
                            mHandler.postDelayed(new RetryTask(this), 10L);
                        } else if (ALYSDKConstant.DEBUG) {
                            LogUtils.debug("网络未连接，放弃本次数据库轮循");
                        }
                    }
                } else {
                    hasPendingRecords = false;
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this task exists before
     * scheduleUpload can post it.
     */
    private Runnable uploadTask = new UploadTask(this);
}
