/*
 * Drains a DbQueue in one pass: it opens the writable database on first use, then repeatedly takes
 * work from the owner's shared queue under its lock and runs it after unlocking. Consecutive
 * insert orders at the head are committed together in one transaction, after which observers
 * registered for the touched tables are told of the change. Any other head order is removed and
 * handled alone by its type: raw SQL reported through onResult, a callback given the database, or
 * a query whose cursor goes to the callback. The run sets the owner's running flag while it loops
 * and clears it once the queue is empty.
 */
package app.db.queue;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import app.sdk.core.db.observer.DbObserver;
import app.sdk.core.db.order.DbOrder;
import app.sdk.core.db.order.DbOrderType;

class DbQueueWorker implements Runnable {
    final DbQueue owner;

    DbQueueWorker(DbQueue queue) {
        owner = queue;
    }


    @Override
    public void run() {
        owner.pending = false;
        // The database is opened once and kept on the owner. If opening throws or yields a closed
        // database, the run returns and leaves the queue untouched.
        if (!owner.opened) {
            try {
                owner.database = owner.dbHelper.getWritableDatabase();
                owner.opened = owner.database != null && owner.database.isOpen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!owner.opened) {
            return;
        }
        ArrayList<DbOrder> orders = new ArrayList<>();
        owner.running = true;
        boolean next = true;
        while (next) {
            orders.clear();
            DbOrder voidTx = null;
            // Only reading and removing queue entries happens under the lock. SQL and callbacks
            // run after unlock, so adding orders is never held up by database work.
            owner.lock.lock();
            if (owner.queue.size() > 0) {
                // 连续的插入任务合并到一个事务中; 若队首不是插入任务, 则单独取出执行
                DbOrder first = owner.queue.get(0);
                boolean empty = false;
                // Example: with queue [insert, insert, delete], both inserts move into orders and
                // the delete stays at the head. voidTx points to it, but because orders is
                // non-empty only the batch runs, and the delete is handled on the next pass.
                while (first.type == DbOrderType.ALYDBOrderTypeInsertData) {
                    orders.add(first);
                    owner.queue.remove(first);
                    if (owner.queue.size() <= 0) {
                        empty = true;
                        break;
                    }
                    first = owner.queue.get(0);
                }
                if (!empty) {
                    // When no insert was taken, the head order is removed here and becomes the
                    // single order for this pass.
                    if (orders.size() == 0) {
                        owner.queue.remove(first);
                    }
                    voidTx = first;
                }
            } else {
                next = false;
            }
            owner.lock.unlock();
            if (!next) {
                break;
            }
            try {
                if (orders.size() > 0) {
                    // 记录变更的表, 事务提交后通知观察者
                    ArrayList<String> tables = null;
                    if (owner.mObservers != null) {
                        tables = new ArrayList<>();
                    }
                    owner.database.beginTransaction();
                    boolean inTransaction = true;
                    try {
                        for (DbOrder order : orders) {
                            if (!TextUtils.isEmpty(order.sql)) {
                                owner.database.execSQL(order.sql);
                            }
                            // Each table is recorded once, so a batch of 50 inserts into one table
                            // gives one notification.
                            if (owner.mObservers != null
                                    && !TextUtils.isEmpty(order.table)
                                    && tables != null
                                    && !tables.contains(order.table)) {
                                tables.add(order.table);
                            }
                        }
                        // endTransaction is called here so inTransaction turns false before
                        // observers run. An observer exception then reaches the catch without a
                        // second endTransaction.
                        owner.database.setTransactionSuccessful();
                        owner.database.endTransaction();
                        inTransaction = false;
                        if (owner.mObservers != null
                                && tables.size() > 0) {
                            // notify observers
                            for (String table : tables) {
                                DbObserver observer = owner.mObservers.get(table);
                                if (observer != null) {
                                    observer.onTableChanged(table);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // If a failure comes before commit, the transaction ends without being
                        // marked successful, so the whole batch is rolled back. The orders have
                        // already left the queue and are not put back.
                        if (inTransaction) {
                            try {
                                owner.database.endTransaction();
                            } catch (Throwable ignore) {
                            }
                        }
                        e.printStackTrace();
                    } finally {
                        orders.clear();
                    }
                } else if (voidTx != null) {
                    // A query order with non-empty SQL goes to the cursor branch. Every other
                    // order is matched by type, and types that match no case are dropped.
                    if (TextUtils.isEmpty(voidTx.sql)
                            || voidTx.type != DbOrderType.ALYDBOrderTypeQueryData) {
                        if (voidTx.type == DbOrderType.ALYDBOrderTypeExeVoidCall) {
                            if (voidTx.callback != null) {
                                voidTx.callback.onExec(voidTx, owner.database);
                            }
                        } else if (!TextUtils.isEmpty(voidTx.sql)
                                && (voidTx.type == DbOrderType.ALYDBOrderTypeExeSql || voidTx.type == DbOrderType.ALYDBOrderTypeResetSendState || voidTx.type == DbOrderType.ALYDBOrderTypeDeleteData)) {
                            // execSQL errors are swallowed and surface only as success false in
                            // onResult.
                            boolean success = false;
                            try {
                                owner.database.execSQL(voidTx.sql);
                                success = true;
                            } catch (Exception ignore) {
                            }
                            if (voidTx.callback != null) {
                                voidTx.callback.onResult(voidTx, success);
                            }
                        }
                    } else {
                        Cursor cursor = null;
                        try {
                            // The wrapper goes to the callback, which then owns closing it.
                            // Without a callback, the cursor is closed here.
                            cursor = owner.database.rawQuery(voidTx.sql, null);
                            CursorWrapper wrapper = new CursorWrapper();
                            wrapper.setCursor(cursor);
                            if (voidTx.callback != null) {
                                voidTx.callback.onQuery(voidTx, wrapper);
                            } else if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Errors from any branch are caught here, so one failing order does not end the
                // loop.
                e.printStackTrace();
            }
        }
        owner.running = false;
    }
}
