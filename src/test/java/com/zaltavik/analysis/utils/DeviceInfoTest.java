/*
 * Starts MainActivity before each test so the app's startup runs, then checks DeviceUtils' maps
 * against this app's package, version and fixed ids, that reading the DRM id leaves nothing
 * unclosed, and that the advertising id fetched at start reaches KeyValueStore, the AppCore config
 * and the device map.
 */
package com.zaltavik.analysis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvedex.clash.idle.gp.MainActivity;
import com.zaltavik.analysis.utils.store.KeyValueStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;
import java.util.Map;

import app.sdk.core.constants.SqlConstants;
import app.sdk.core.runtime.AppCore;
import stubhost.Launcher;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).create();
    }

    @Test
    public void deviceMapsHoldThisAppAndDevice() {
        Map<String, String> device = DeviceUtils.buildDeviceMap(RuntimeEnvironment.getApplication());
        assertEquals("com.jalvedex.clash.idle.gp", device.get("pkg"));
        assertEquals("1.0.5", device.get("appVersion"));
        assertEquals("clash_idle", device.get("pid"));
        assertEquals("c1a5h1d1e", device.get("token"));
        // The open id must be the same value DeviceInfo hands out, not a fresh one per map.
        assertEquals(DeviceInfo.getOpenId(), device.get("openId"));
        assertTrue(Integer.parseInt(device.get("width")) > 0);

        Map<String, String> info = DeviceUtils.buildInfoMap(RuntimeEnvironment.getApplication());
        assertEquals("5", info.get(SqlConstants.KEY_VERSION_CODE));
        assertEquals("phone", info.get(SqlConstants.KEY_DEVICE_TYPE));
        // 0 matches the AdvertisingIdClient stub, which always reports ad tracking as not limited.
        assertEquals(0, DeviceUtils.getAdTrackingLimited(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void drmIdReleasesItsDrm() {
        // Clears errors left from startup so only what getDrmId leaves unclosed is counted.
        ShadowCloseGuard.reset();
        DeviceUtils.getDrmId();
        assertEquals(List.of(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void advertisingIdIsFetchedAtStart() throws Exception {
        // await gives false after 200 rounds if the id never arrives, so the test fails here
        // instead of hanging.
        assertTrue(Launcher.await(() -> !KeyValueStore.getString(SqlConstants.KEY_GAID).isEmpty()));
        String gaid = KeyValueStore.getString(SqlConstants.KEY_GAID);
        // Awaited too, so the test passes whichever of the store and the config is written first.
        assertTrue(Launcher.await(() -> gaid.equals(AppCore.getInstance().getConfig().gaid)));
        assertEquals(gaid, DeviceUtils.buildDeviceMap(RuntimeEnvironment.getApplication()).get("gaid"));
    }
}
