/*
 * Launcher activity that initializes the analytics SDK with the app's pid and token, then the ads
 * SDK with a listener that only logs success or the failure message. Both calls run on every
 * onCreate, so a configuration change that recreates the activity repeats them.
 */
package com.jalvedex.clash.idle.gp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ms.sdk.MsSDK;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.zaltavik.sdk.ALYAnalysis;

/**
 * The app's start: it brings up the analytics and the ads SDK.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    static final String PID = "clash_idle";
    static final String TOKEN = "c1a5h1d1e";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALYAnalysis.init(this, PID, TOKEN);
        MsSDK.init(this, new MsSdkInitializationListener() {
            @Override
            public void onInitializationSuccess() {
                Log.i(TAG, "ads SDK initialised");
            }

            @Override
            public void onInitializationFail(String message) {
                Log.w(TAG, "ads SDK init failed: " + message);
            }
        });
    }
}
