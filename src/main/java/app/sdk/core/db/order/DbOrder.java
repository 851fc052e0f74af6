/*
 * Mutable description of one database job: its type, an SQL string (or an id list for void calls),
 * the table and a callback. All callback methods default to no-ops, so a callback overrides only
 * the one its order type uses.
 */
package app.sdk.core.db.order;

import android.database.sqlite.SQLiteDatabase;

import app.db.queue.CursorWrapper;

/**
 * One piece of work for the event database queue.
 */
public class DbOrder {
    public DbOrderType type;
    public String sql;
    public String table;
    public Callback callback;

    /** Hears how an order ran; each order type calls one of these. */
    public interface Callback {
        default void onExec(DbOrder order, SQLiteDatabase db) {
        }

        default void onResult(DbOrder order, boolean success) {
        }

        default void onQuery(DbOrder order, CursorWrapper cursor) {
        }
    }
}
