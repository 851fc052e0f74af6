/*
 * Database order callback that hands the open database to the task's uploader, which reads the
 * pending events for the pass.
 */
package app.events.upload;

import android.database.sqlite.SQLiteDatabase;

import app.sdk.core.db.order.DbOrder;

/** Reads the pending events for an upload pass, on the database thread. */
class QueryCallback implements DbOrder.Callback {
    final UploadTask task;

    QueryCallback(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onExec(DbOrder order, SQLiteDatabase db) {
        task.uploader.processPendingEvents(db);
    }
}
