/*
 * What the uploader needs from the core: a connectivity check, queued work on the database thread,
 * and a user id check.
 */
package app.events;

import app.sdk.core.db.order.DbOrder;

/** The database side the uploader works through. */
public interface DbSession {
    boolean isConnected();

    /** Queues a call of callback.onExec on the database thread; the order carries the ids. */
    void query(DbOrder.Callback callback, String ids);

    boolean ensureUserId();
}
