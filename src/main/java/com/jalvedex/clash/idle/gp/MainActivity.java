package com.jalvedex.clash.idle.gp;

import android.app.Activity;
import android.os.Bundle;

import com.zaltavik.sdk.ALYAnalysis;

/**
 * The app's start: it brings up the analytics SDK.
 */
public class MainActivity extends Activity {
    static final String PID = "clash_idle";
    static final String TOKEN = "c1a5h1d1e";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALYAnalysis.init(this, PID, TOKEN);
    }
}
