/*
 * Builds the shared parameter bundle attached to Firebase events, and keeps one lazily created
 * Google Analytics Tracker whose client id goes into it. getTrackingID picks one of two fixed
 * tracking IDs by whether the server environment is production, and caches it. getGATracker
 * creates the tracker with that ID and enables advertising-id collection. createDefaultBundle
 * calls getGATracker before reading the client id.
 */
package com.bridezo.pcapandroid.core.analytics;

import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.Date;

public class GAManagerUtils {
    public static Tracker GATracker;
    /**
     * "" means no ID has been chosen yet; once set, the environment is not checked again for the
     * rest of the process.
     */
    public static String trackingId = "";

    public static void getGATracker()
    {
        if (GATracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(ApplicationUtils.getApplicationContext());
            if (googleAnalytics != null) {
                getTrackingID();
                GATracker = googleAnalytics.newTracker(trackingId);
                GATracker.enableAdvertisingIdCollection(true);
            }
        }
    }

    public static String getTrackingID()
    {
        if (trackingId.isEmpty()){
            if (PCServerEnvironmentUtils.isProduction(ApplicationUtils.getApplicationContext())) {
                trackingId = "UA-00000000-1";
            }
            else {
                trackingId = "UA-00000000-2";
            }
        }
        return trackingId;
    }

    public static Bundle createDefaultBundle()
    {
        Bundle bundle = new Bundle();
        getGATracker();
        // A null client id is stored as "", so ga_cid is always present in the bundle.
        String cid = GATracker.get("&cid");
        if (cid == null) {
            cid = "";
        }
        bundle.putString("ga_cid", cid);
        bundle.putString("api_client", HttpUtils.getApiClient());
        // Milliseconds since the epoch, written as a decimal string.
        bundle.putString("timestamp", Long.toString(new Date().getTime()));
        bundle.putString("ga_tracking_id", getTrackingID());
        return bundle;
    }
}
