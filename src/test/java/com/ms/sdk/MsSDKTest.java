/*
 * Tests MsSDK.init against a stub server. A listener records each success or failure message. The
 * cases cover init started from MainActivity, failure with no network, a second call being
 * ignored, waiting for an Activity when given another context, rejecting null, and privacy status
 * kept per name. The static init flags are reset before each case, since MsSDK keeps them across
 * cases.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jalvedex.clash.idle.gp.MainActivity;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubhost.Launcher;
import stubhost.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MsSDKTest {
    private StubServer server;
    /**
     * A copy-on-write list, since results may be reported from a thread other than the test's.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final MsSdkInitializationListener listener = new MsSdkInitializationListener() {
        @Override
        public void onInitializationSuccess() {
            heard.add("success");
        }

        @Override
        public void onInitializationFail(String message) {
            heard.add(message);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = Launcher.startServer();
        // Both static flags are cleared so that an init from an earlier case does not make this
        // one's call be ignored.
        MsSDK.initCalled = false;
        MsSDK.sInited.set(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainActivityInitialisesTheSdkFromTheOnlineConfig() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();

        // Init completes asynchronously, so the test polls isSdkInited before checking that
        // logging came out on.
        assertTrue(Launcher.await(MsSDK::isSdkInited));
        assertTrue(MsSDK.isLogOpened());
    }

    @Test
    public void offlineInitFailsAndASecondInitIsIgnored() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next init fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The failure is reported as "no network" before init returns, so the list can be checked
        // at once.
        MsSDK.init(activity, listener);
        assertEquals(List.of("no network"), heard);

        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        // Even with Wi-Fi back, the second call reports nothing and leaves the SDK uninitialised,
        // because the first call already counted.
        MsSDK.init(activity, listener);
        Thread.sleep(300);
        assertEquals(List.of("no network"), heard);
        assertFalse(MsSDK.isSdkInited());
    }

    @Test
    public void nonActivityContextWaitsForAnActivityAndNullThrows() throws Exception {
        // Null is rejected with IllegalArgumentException before anything is reported.
        assertThrows(IllegalArgumentException.class, () -> MsSDK.init(null, listener));
        // An Application context neither initialises nor reports failure; the sleep gives
        // asynchronous work time to show that nothing happened.
        MsSDK.init(RuntimeEnvironment.getApplication(), listener);
        Thread.sleep(300);
        assertFalse(MsSDK.isSdkInited());
        assertTrue(heard.isEmpty());

        // A call with a real Activity then completes the init.
        MsSDK.init(Robolectric.buildActivity(Activity.class).create().get(), listener);
        assertTrue(Launcher.await(MsSDK::isSdkInited));
    }

    @Test
    public void privacyStatusIsKeptPerName() {
        Context context = RuntimeEnvironment.getApplication();
        MsSDK.setAccessPrivacyInfoStatus(context, AccessPrivacyNameEnum.AccessPrivacyNameDeviceId,
                AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted);
        MsSDK.setAccessPrivacyInfoStatus(context, AccessPrivacyNameEnum.AccessPrivacyNameLocation,
                AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);

        assertEquals(AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted,
                MsSDK.getAccessPrivacyInfoStatus(context, AccessPrivacyNameEnum.AccessPrivacyNameDeviceId));
        assertEquals(AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied,
                MsSDK.getAccessPrivacyInfoStatus(context, AccessPrivacyNameEnum.AccessPrivacyNameLocation));
        // AppList was never set, so it reads as AccessPrivacyInfoStatusUnkown.
        assertEquals(AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown,
                MsSDK.getAccessPrivacyInfoStatus(context, AccessPrivacyNameEnum.AccessPrivacyNameAppList));
    }
}
