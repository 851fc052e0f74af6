package com.zaltavik.duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.jalvedex.clash.idle.gp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import app.Rows;

@RunWith(RobolectricTestRunner.class)
public class DurationTest {
    private static final String TA02 = "SELECT * FROM events WHERE key='TA02'";

    @Test
    public void pauseLogsTheSecondsSinceResume() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        SystemClock.sleep(42_000);
        activity.pause();

        List<Map<String, String>> rows = Rows.query(TA02);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).get("value").contains("\u0001TA02\u000142\u0001"));
    }

    @Test
    public void pauseWithinASecondLogsNothing() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        SystemClock.sleep(1000);
        activity.pause();

        assertEquals(0, Rows.query(TA02).size());
    }
}
