/*
 * Holds the pid and token fixed at construction, plus installUrl and gaid that other code sets
 * later. Only classes in this package can construct it.
 */
package app.sdk.core.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app handed to the SDK at init, and what the SDK learned since.
 */
public class AppConfig {
    public final String pid;
    public final String token;
    public final Map<String, String> extras = new HashMap<>();
    public String installUrl;
    public String gaid;

    AppConfig(String pid, String token) {
        this.pid = pid;
        this.token = token;
    }
}
