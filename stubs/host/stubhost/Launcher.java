/*
 * The host's part: Robolectric stands in for the phone. It starts the stub server on the port of
 * the manifest's aly_server_url, runs MainActivity through create, resume and pause, waits for the
 * uploads and prints what the server received. README's start command runs it.
 */
package stubhost;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.jalvedex.clash.idle.gp.MainActivity;
import com.ms.sdk.MsSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.sdk.core.runtime.AppConfig;
import app.sdk.core.runtime.AppCore;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = startServer();
        try {
            ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
            AppConfig config = AppCore.getInstance().getConfig();
            System.out.println("app started: " + activity.get().getPackageName());
            System.out.println("analytics core ready: " + AppCore.getInstance().isReady()
                    + ", pid " + config.pid + ", token " + config.token);
            activity.start().resume();
            SystemClock.sleep(42_000);
            activity.pause();
            await(() -> !server.events.isEmpty() && !server.installs.isEmpty() && MsSDK.isSdkInited());
            System.out.println("ads SDK initialised: " + MsSDK.isSdkInited() + ", log opened: " + MsSDK.isLogOpened());
            System.out.println("server received " + server.installs.size() + " install(s): " + server.installs);
            System.out.println("server received " + server.events.size() + " event(s):");
            for (String event : server.events) {
                System.out.println("  " + event.replace('\u0001', '|'));
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the stub server on the port the manifest names. */
    public static StubServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("aly_server_url");
        return new StubServer(StubServer.portOf(url));
    }

    /** Waits up to 10 s for the condition, moving the fake clock so delayed posts run. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(100);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
