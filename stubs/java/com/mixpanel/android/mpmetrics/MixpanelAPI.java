// Stand-in for Mixpanel (com.mixpanel.android:mixpanel-android), an analytics service: one
// instance per project token; events are neither recorded nor sent.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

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

    public void trackMap(String eventName, Map<String, Object> properties) {
    }
}
