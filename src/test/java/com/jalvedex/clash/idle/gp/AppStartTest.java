/*
 * Checks that creating MainActivity under Robolectric initialises AppCore with the application
 * context, MainActivity's pid and token and a local install URL. It also checks that KeyValueStore
 * then gives defaults for absent keys.
 */
package com.jalvedex.clash.idle.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltavik.analysis.utils.store.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdk.core.runtime.AppCore;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsTheAnalyticsCore() {
        Robolectric.buildActivity(MainActivity.class).create();

        AppCore core = AppCore.getInstance();
        assertTrue(core.isReady());
        // assertSame shows the core keeps the application context, not the activity that started
        // it.
        assertSame(RuntimeEnvironment.getApplication(), core.getContext());
        assertEquals(MainActivity.PID, core.getConfig().pid);
        assertEquals(MainActivity.TOKEN, core.getConfig().token);
        assertEquals("http://127.0.0.1:18765/install", core.getConfig().installUrl);
    }

    @Test
    public void storeGivesDefaultsForAbsentKeys() {
        Robolectric.buildActivity(MainActivity.class).create();

        assertEquals("", KeyValueStore.getString("absent"));
        assertEquals(0, KeyValueStore.getInt("absent"));
        // A stored int reads back as stored, which tells it apart from the 0 default.
        KeyValueStore.putInt("count", 3);
        assertEquals(3, KeyValueStore.getInt("count"));
    }
}
