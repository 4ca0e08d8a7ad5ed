package com.bridezo.pcapandroid.util.broadcast;

import android.os.Handler;
import android.os.Looper;

/**
 * The app-wide broadcast channel registry, and the main-thread handler through which channel
 * values set off the main thread are delivered.
 */
public class PCBroadcastManager extends BasePCBroadcastManager {

    private static PCBroadcastManager instance;

    private Handler mainHandler;

    public static synchronized PCBroadcastManager getInstance() {
        if (instance == null) {
            instance = new PCBroadcastManager();
        }
        return instance;
    }

    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
