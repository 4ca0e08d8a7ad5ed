// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), a remote service:
// nothing is fetched from a server, so the values are the in-app defaults loaded from the XML
// resource given to setDefaultsAsync (<defaultsMap><entry><key>k</key><value>v</value></entry>…).
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Loads the defaults at once from the app's XML resource; the task is already complete. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> loaded = new HashMap<>();
        try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            loaded.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forResult(null);
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(loaded);
        }
        return Tasks.forResult(null);
    }

    /** No server: the fetch completes at once and brings nothing new. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so no new values are activated (false). */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** The default for the key as a long; 0 when the key is unknown or not a number. */
    public long getLong(String key) {
        String value = value(key);
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The default for the key as a double; 0 when the key is unknown or not a number. */
    public double getDouble(String key) {
        String value = value(key);
        try {
            return value == null ? 0.0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }

    /** The running app, whose resources hold the defaults (the real library is handed it at start). */
    private static Application application() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
