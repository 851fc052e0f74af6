package app.db.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvedex.clash.idle.gp.MainActivity;
import com.zaltavik.analysis.utils.crypto.StringCipher;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.Rows;
import app.sdk.core.db.order.DbOrder;
import app.sdk.core.db.order.DbOrderType;
import app.sdk.core.runtime.AppCore;

@RunWith(RobolectricTestRunner.class)
public class EventStorageTest {
    private DbQueue queue;
    private final List<String> changed = new ArrayList<>();

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).create();
        queue = AppCore.getInstance().getDbQueue();
    }

    @Test
    public void loggedEventsAreStored() throws Exception {
        AppCore.getInstance().getConfig().extras.put("world", "2");
        ALYAnalysis.log("level_up", "it's \"big\", really");
        ALYAnalysis.log("empty", "");

        List<Map<String, String>> rows = Rows.query(Rows.ALL);
        assertEquals(2, rows.size());
        Map<String, String> first = rows.get(0);
        assertEquals("level_up", first.get("key"));
        assertTrue(first.get("value").contains("\u0001level_up\u0001it's \"big\", really\u0001"));
        assertEquals("[world:2]", StringCipher.decrypt(first.get("value").split("\u0001")[5]));
        assertEquals("clash_idle", first.get("appId"));
        assertEquals("2", first.get("level"));
        assertTrue(Long.parseLong(first.get("date")) > 0);
        assertEquals("empty", rows.get(1).get("key"));
    }

    @Test
    public void consecutiveInsertsShareOneTransactionAndOneNotice() throws Exception {
        queue.registerObserver("events", changed::add);
        queue.lock.lock();
        try {
            queue.add(insert("a"));
            queue.add(insert("b"));
            queue.add(insert("c"));
        } finally {
            queue.lock.unlock();
        }
        assertEquals(3, Rows.query(Rows.ALL).size());
        assertEquals(List.of("events"), changed);
    }

    @Test
    public void failingBatchIsRolledBackAndDropped() throws Exception {
        DbOrder bad = insert("x");
        bad.sql = "INSERT INTO nowhere VALUES (1)";
        queue.lock.lock();
        try {
            queue.add(insert("kept_out"));
            queue.add(bad);
        } finally {
            queue.lock.unlock();
        }
        assertEquals(0, Rows.query(Rows.ALL).size());
        queue.add(insert("after"));

        List<Map<String, String>> rows = Rows.query(Rows.ALL);
        assertEquals(1, rows.size());
        assertEquals("after", rows.get(0).get("key"));
    }

    @Test
    public void exeSqlReportsFailureOfBadSql() throws Exception {
        assertTrue(exeSql("UPDATE events SET level=3"));
        assertFalse(exeSql("UPDATE nowhere SET level=3"));
    }

    @Test
    public void wrapperWithoutCursorHasNoNext() {
        assertFalse(new CursorWrapper().hasNext());
    }

    private boolean exeSql(String sql) throws InterruptedException {
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeExeSql;
        order.sql = sql;
        order.callback = new DbOrder.Callback() {
            @Override
            public void onResult(DbOrder o, boolean success) {
                result[0] = success;
                done.countDown();
            }
        };
        queue.add(order);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    private static DbOrder insert(String key) {
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeInsertData;
        order.table = "events";
        order.sql = "INSERT INTO events (key,sendState,value,appId,level,date) VALUES ('" + key + "',1,'v','a',2,1)";
        return order;
    }
}
