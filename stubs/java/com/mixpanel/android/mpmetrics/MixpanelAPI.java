// Stand-in for Mixpanel (com.mixpanel.android:mixpanel-android), an analytics service: events
// are recorded in memory, one instance per project token, and nothing is sent.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    /** Recorded events in order: each holds the event name under "event" and its properties. */
    private final List<Map<String, Object>> events = new ArrayList<>();

    private MixpanelAPI() {
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    public void track(String eventName) {
        trackMap(eventName, null);
    }

    public synchronized void trackMap(String eventName, Map<String, Object> properties) {
        Map<String, Object> event = new LinkedHashMap<>();
        if (properties != null) {
            event.putAll(properties);
        }
        event.put("event", eventName);
        events.add(event);
    }
}
