/*
 * On a worker thread, reads ms_config_url from the manifest meta-data, fetches it, and parses the
 * body as JSON into OnlineConfig. It then sets MsSDK.sInited and reports success to InitHelper's
 * listener. Any exception on the way, such as missing meta-data, a status other than 200 or bad
 * JSON, is reported as a failure with its text and leaves sInited untouched.
 */
package com.ms.sdk.managerad.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ms.sdk.MsSDK;
import com.ms.sdk.managerad.init.InitHelper;
import com.openup.common.RunWrapper;
import com.openup.common.base.utils.BaseHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the online config from the manifest's ms_config_url, on a worker thread.
 */
public class MsConfigManager {
    private static final MsConfigManager INSTANCE = new MsConfigManager();

    public static MsConfigManager getInstance() {
        return INSTANCE;
    }

    public void loadConfig() {
        BaseHelper.runOnWorkThread(new RunWrapper("loadConfig") {
            @Override
            public void run() {
                try {
                    OnlineConfig.getInstance().update(new JSONObject(fetch(configUrl())));
                    // Set only after OnlineConfig.update returns, so the flag comes after a
                    // complete config.
                    MsSDK.sInited.set(true);
                    InitHelper.getInitListener().onInitializationSuccess();
                } catch (Exception e) {
                    InitHelper.getInitListener().onInitializationFail("config load failed: " + e);
                }
            }
        });
    }

    private static String configUrl() throws PackageManager.NameNotFoundException {
        Context context = MsSDK.getContext();
        // metaData is null when the manifest has none. The resulting NullPointerException reaches
        // loadConfig's catch and is reported as a failure.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("ms_config_url");
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any other status, such as 204 or 404, fails the load with HTTP and the code.
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever the response's declared charset.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
