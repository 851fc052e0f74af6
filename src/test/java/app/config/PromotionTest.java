package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.jalvedex.clash.idle.gp.MainActivity;
import com.zaltavik.analysis.utils.store.KeyValueStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import app.Rows;
import app.sdk.core.constants.SqlConstants;
import stubhost.Launcher;
import stubhost.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Launcher.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startSendsTheInstallOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();

        assertTrue(Launcher.await(() -> "1".equals(KeyValueStore.getString(SqlConstants.INSTALL_SENT))));
        assertEquals(1, server.installs.size());
        assertTrue(server.installs.get(0).contains("\"campaignId\":\"spring_launch\""));
        assertTrue(server.installs.get(0).contains("\"sourceId\":\"store_page\""));
        assertTrue(ConfigLoader.isApkPromotion());

        ConfigLoader.sendInstall();
        Thread.sleep(300);
        assertEquals(1, server.installs.size());
    }

    @Test
    public void refusedInstallIsSentOnTheSchedulersNextTick() throws Exception {
        server.status = 500;
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(Launcher.await(() -> ConfigLoader.referrerTask == null));
        assertEquals("", KeyValueStore.getString(SqlConstants.INSTALL_SENT));

        server.status = 200;
        SystemClock.sleep(60_000);
        assertTrue(Launcher.await(() -> "1".equals(KeyValueStore.getString(SqlConstants.INSTALL_SENT))));
        assertEquals(1, server.installs.size());
    }

    @Test
    public void promotionTurningOffLogsD1WithTheReferrersSource() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        KeyValueStore.putString(SqlConstants.REFERRER_KEY, "utm%2Cads_page%2Cx");
        Method setApkPromotion = ConfigLoader.class.getDeclaredMethod("setApkPromotion", boolean.class);
        setApkPromotion.setAccessible(true);
        setApkPromotion.invoke(null, false);

        List<Map<String, String>> rows = Rows.query("SELECT * FROM events WHERE key='D1'");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).get("value").contains("\u0001spring_launch_ads_page\u0001"));
        assertEquals("0", KeyValueStore.getString(SqlConstants.APK_PROMOTION_KEY));
    }
}
