/*
 * Tests AfIdRequest against the stub server, with MainActivity created so AppCore is initialised.
 * One case checks that the afid goes out only in the first request carrying it, next to action,
 * pid, token and device info. The other checks that sending stops after three failed tries, and
 * that no request can send once AppCore is not ready.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvedex.clash.idle.gp.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.sdk.core.runtime.AppCore;
import stubhost.Launcher;
import stubhost.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AfIdRequestTest {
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

    @Test
    public void afIdIsSentOnceThenLeftOut() throws Exception {
        // Two requests with the same id and one with "" all post, but only the first body carries
        // afid; the empty id is left out as well.
        new AfIdRequest("af-1").send();
        new AfIdRequest("af-1").send();
        new AfIdRequest("").send();

        assertTrue(Launcher.await(() -> server.afIds.size() == 3));
        JSONObject first = new JSONObject(server.afIds.get(0));
        assertEquals("sendAFId", first.getString("action"));
        assertEquals("af-1", first.getString("afid"));
        assertEquals("clash_idle", first.getString("pid"));
        assertEquals("c1a5h1d1e", first.getString("token"));
        assertTrue(first.getString("deviceInfo").contains("\"pkg\":\"com.jalvedex.clash.idle.gp\""));
        assertFalse(new JSONObject(server.afIds.get(1)).has("afid"));
        assertFalse(new JSONObject(server.afIds.get(2)).has("afid"));
    }

    @Test
    public void sendingStopsAfterThreeTriesAndWaitsForTheCore() throws Exception {
        server.status = 500;
        AfIdRequest request = new AfIdRequest("af-2");
        request.send();
        // With status 500 every try fails, so retries stop at three and canSend then returns
        // false.
        assertTrue(Launcher.await(() -> request.getRetryCount() == 3));
        assertFalse(request.canSend());

        // Clearing AppCore's private ready flag by reflection makes even a fresh request refuse to
        // send.
        Field ready = AppCore.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(AppCore.getInstance(), false);
        assertFalse(new AfIdRequest("af-3").canSend());
    }
}
