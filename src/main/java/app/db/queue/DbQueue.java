/*
 * Collects DbOrder objects in a list guarded by a lock and hands processing to DbQueueWorker on a
 * single-thread executor. The pending flag lets add submit a worker only when none is already
 * submitted, so a burst of orders shares one submission. The fields are package-visible for the
 * worker. Observers are kept per table name, and a second observer for the same table replaces the
 * first.
 */
package app.db.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import app.sdk.core.db.observer.DbObserver;
import app.sdk.core.db.order.DbOrder;

/**
 * Runs database orders in turn on one background thread; see DbQueueWorker.
 */
public class DbQueue {
    final SQLiteOpenHelper dbHelper;
    final ReentrantLock lock = new ReentrantLock();
    final List<DbOrder> queue = new ArrayList<>();
    volatile Map<String, DbObserver> mObservers;
    volatile SQLiteDatabase database;
    volatile boolean opened;
    volatile boolean pending;
    volatile boolean running;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DbQueue(Context context) {
        dbHelper = new EventDbHelper(context);
    }

    public void add(DbOrder order) {
        lock.lock();
        try {
            queue.add(order);
            // A worker is already submitted, so this order is only appended.
            if (pending) {
                return;
            }
            pending = true;
        } finally {
            lock.unlock();
        }
        // Submitted after the lock is released, so the caller does not hold the lock while the
        // executor takes the task.
        executor.execute(new DbQueueWorker(this));
    }

    public void registerObserver(String table, DbObserver observer) {
        if (mObservers == null) {
            mObservers = new ConcurrentHashMap<>();
        }
        mObservers.put(table, observer);
    }
}
