// Stand-in for Google (Universal) Analytics (com.google.android.gms:play-services-analytics),
// an analytics service: it hands out trackers that record on the device and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** One anonymous client id for this app install (process), as every tracker reports it. */
    private final String clientId = UUID.randomUUID().toString();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, clientId);
    }
}
