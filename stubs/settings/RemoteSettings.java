// Stand-in for the remote-config service, which can't be had here. fetchAndActivate reads the server's
// answer, a JSON object of key -> value, from the URL in the system property remote.config.url
// (a file: URL or one on loopback); no property, or a read that fails, fails the operation.
package settings;

import android.content.Context;

import async.Operation;
import async.Operations;

import configstore.ConfigCache;
import configstore.ConfigSnapshot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class RemoteSettings {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;
    public final ConfigCache defaultsCache = new ConfigCache();

    private volatile JSONObject active = new JSONObject();
    /**
     * Until settings arrive, this is 0, so every call fetches, whereas the remote-config service's
     * default minimum fetch interval is twelve hours.
     */
    private volatile long fetchIntervalMillis;
    private long lastFetchTime = -1;

    RemoteSettings(Context context) {
        this.context = context;
    }

    public void setConfigSettings(ConfigSettings settings) {
        fetchIntervalMillis = settings.fetchIntervalSeconds * 1000;
    }

    /** Fetches the server's values and makes them the active ones; true when new values were activated. */
    public Operation<Boolean> fetchAndActivate() {
        return Operations.call(executor, () -> {
            long now = System.currentTimeMillis();
            if (lastFetchTime >= 0 && now - lastFetchTime < fetchIntervalMillis) {
                return false;
            }
            String url = System.getProperty("remote.config.url");
            if (url == null) {
                throw new IOException("remote.config.url is not set");
            }
            try (InputStream in = new URL(url).openStream()) {
                active = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            lastFetchTime = now;
            return true;
        });
    }

    /** The active value, else the default, else 0. */
    public long getLong(String key) {
        String value = active.optString(key, null);
        ConfigSnapshot defaults = defaultsCache.get();
        if (value == null && defaults != null) {
            value = defaults.configs.optString(key, null);
        }
        return value == null ? 0 : Long.parseLong(value);
    }
}
