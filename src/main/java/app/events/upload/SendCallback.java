/*
 * Holds one batch's outcome and runs as a database order. It builds an ID IN clause and has the
 * uploader delete those rows or mark them failed.
 */
package app.events.upload;

import android.database.sqlite.SQLiteDatabase;

import app.events.batch.BatchBuilder;
import app.sdk.core.db.order.DbOrder;

/**
 * Settles a batch's rows on the database thread: a delivered batch's rows are deleted, otherwise
 * the batch's and the not yet sent rows are marked failed.
 */
class SendCallback implements DbOrder.Callback {
    final EventUploader uploader;
    final BatchBuilder builder;
    final boolean delivered;

    SendCallback(EventUploader uploader, BatchBuilder builder, boolean delivered) {
        this.uploader = uploader;
        this.builder = builder;
        this.delivered = delivered;
    }

    @Override
    public void onExec(DbOrder order, SQLiteDatabase db) {
        // A delivered batch's ids come from the order's sql field, where AppCore.query stores
        // them.
        String ids = delivered ? order.sql : builder.getRemainingIds();
        // Strips trailing commas, so an id list of 4,5,6, becomes ID IN (4,5,6).
        while (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        String where = " WHERE ID IN (" + ids + ")";
        if (delivered) {
            uploader.deleteEvents(db, where);
        } else {
            uploader.markEventsFailed(db, where);
        }
    }
}
