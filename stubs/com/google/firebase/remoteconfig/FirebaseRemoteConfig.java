// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served by any registry): fetches
// the values as a JSON object of string keys to string values from the app's server
// (ServerConfig.baseUrl + "remoteconfig") and activates them at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import ee.quavodex.ServerConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "remote-config");
        thread.setDaemon(true);
        return thread;
    });

    private volatile Map<String, String> activated = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Takes the settings; the fetch interval is not applied: every fetchAndActivate fetches. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Fetches the values off the main thread; true when they differ from the active ones. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            Map<String, String> fetched = fetch();
            boolean changed = !fetched.equals(activated);
            activated = fetched;
            return changed;
        });
    }

    public String getString(String key) {
        String value = activated.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.baseUrl + "remoteconfig").openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("remote config fetch failed: HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
