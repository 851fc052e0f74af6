/*
 * Test helper that runs a SELECT through AppCore's database queue and returns each row as a map
 * from column to string. The query goes in as an order on the same queue, so it sees the effects
 * of orders added before it. A latch blocks the caller until the callback has copied the rows.
 */
package app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.db.queue.CursorWrapper;
import app.sdk.core.db.order.DbOrder;
import app.sdk.core.db.order.DbOrderType;
import app.sdk.core.runtime.AppCore;

/** Reads the events table through the app's own database queue, after the orders before it. */
public class Rows {
    /**
     * Ordering by ID gives insertion order, so tests can index rows by when they were logged.
     */
    public static final String ALL = "SELECT * FROM events ORDER BY ID";

    public static List<Map<String, String>> query(String sql) throws InterruptedException {
        List<Map<String, String>> rows = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeQueryData;
        order.sql = sql;
        order.callback = new DbOrder.Callback() {
            @Override
            public void onQuery(DbOrder o, CursorWrapper cursor) {
                cursor.moveToFirst();
                while (cursor.hasNext()) {
                    Map<String, String> row = new HashMap<>();
                    // Each row keeps only these nine columns, all read as strings whatever their
                    // stored type.
                    for (String column : new String[]{"ID", "key", "value", "appId", "level", "date", "sendState", "failtime", "extra_int"}) {
                        row.put(column, cursor.getString(column));
                    }
                    rows.add(row);
                    cursor.moveToNext();
                }
                cursor.close();
                // Counting down only after the cursor is closed means the caller reads rows once
                // the cursor is released.
                done.countDown();
            }
        };
        AppCore.getInstance().getDbQueue().add(order);
        // The ten-second bound makes a stalled queue fail with the SQL in the message instead of
        // hanging.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("query did not run: " + sql);
        }
        return rows;
    }
}
