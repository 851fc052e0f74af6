package app.events.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalvedex.clash.idle.gp.MainActivity;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.Rows;
import app.sdk.core.db.order.DbOrder;
import app.sdk.core.db.order.DbOrderType;
import app.sdk.core.runtime.AppCore;
import stubhost.Launcher;
import stubhost.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private StubServer server;

    @Before
    public void startApp() throws Exception {
        server = Launcher.startServer();
        Robolectric.buildActivity(MainActivity.class).create();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean rowsAre(int count) {
        try {
            return Rows.query(Rows.ALL).size() == count;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loggedEventsArePostedAndDeleted() throws Exception {
        ALYAnalysis.log("e1", "1");
        ALYAnalysis.log("e2", "2");
        ALYAnalysis.log("e3", "3");

        assertTrue(Launcher.await(() -> server.events.size() == 3));
        assertTrue(server.events.get(0).contains("\u0001e1\u00011\u0001"));
        assertTrue(Launcher.await(() -> rowsAre(0)));
    }

    @Test
    public void failedBatchIsMarkedAndHeldBackTwentySeconds() throws Exception {
        server.status = 500;
        ALYAnalysis.log("e1", "1");
        ALYAnalysis.log("e2", "2");
        assertTrue(Launcher.await(() -> {
            try {
                return Rows.query("SELECT * FROM events WHERE extra_int=1").size() == 2;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        List<Map<String, String>> failed = Rows.query(Rows.ALL);
        assertEquals("1", failed.get(0).get("sendState"));
        assertTrue(Long.parseLong(failed.get(0).get("failtime")) > 0);

        server.status = 200;
        ALYAnalysis.log("e3", "3");
        assertTrue(Launcher.await(() -> server.events.size() == 1 && rowsAre(2)));
        assertTrue(server.events.get(0).contains("\u0001e3\u0001"));

        // Twenty-one seconds pass for the failed rows.
        AppCore.getInstance().getDbQueue().add(exeSql("UPDATE events SET failtime=failtime-21000"));
        ALYAnalysis.log("e4", "4");
        assertTrue(Launcher.await(() -> server.events.size() == 4 && rowsAre(0)));
    }

    @Test
    public void tableIsCappedByLowestLevelThenOldest() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (ID INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, sendState INTEGER,"
                + " value TEXT, appId TEXT, level INTEGER, date INTEGER, failtime INTEGER DEFAULT 0,"
                + " extra_int INTEGER DEFAULT 0)");
        SQLiteStatement insert = db.compileStatement(
                "INSERT INTO events (key,sendState,value,level,date) VALUES (?,1,'v',?,?)");
        db.beginTransaction();
        for (int i = 0; i < 6010; i++) {
            insert.bindString(1, i < 20 ? "low" + i : "mid");
            insert.bindLong(2, i < 20 ? 1 : 2);
            insert.bindLong(3, i < 20 ? 1000 - i : 1000 + i);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        EventUploader uploader = new EventUploader();
        uploader.setDbSession(AppCore.getInstance());
        uploader.processPendingEvents(db);

        assertEquals(6000, count(db, "SELECT COUNT(*) FROM events"));
        assertEquals(10, count(db, "SELECT COUNT(*) FROM events WHERE level=1 AND date>990"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM events WHERE level=1 AND date<=990"));
    }

    private static DbOrder exeSql(String sql) {
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeExeSql;
        order.sql = sql;
        return order;
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
