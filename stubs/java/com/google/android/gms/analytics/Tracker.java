// Stand-in for Google (Universal) Analytics' Tracker (com.google.android.gms:play-services-analytics):
// holds its parameters ("&tid" tracking id, "&cid" client id) on the device and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private boolean advertisingIdCollection;

    Tracker(String trackingId, String clientId) {
        params.put("&tid", trackingId);
        params.put("&cid", clientId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** The value of a tracker parameter, e.g. "&cid", or null. */
    public String get(String key) {
        return params.get(key);
    }
}
