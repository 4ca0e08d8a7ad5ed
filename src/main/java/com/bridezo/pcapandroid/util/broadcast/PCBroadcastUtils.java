/*
 * Static entry points that send values to named channels and register observers on them, using
 * pcBroadcastManager when it is set and the PCBroadcastManager singleton otherwise. Channels stamp
 * observers and values with a sequence, so an observer receives only values sent after it
 * registered, on the main thread.
 */
package com.bridezo.pcapandroid.util.broadcast;

import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import com.bridezo.pcapandroid.util.broadcast.wrappers.ChannelWrapper;

public class PCBroadcastUtils {

    public static BasePCBroadcastManager pcBroadcastManager;

    public static BasePCBroadcastManager getPCBroadcastManager() {
        return pcBroadcastManager == null ? PCBroadcastManager.getInstance() : pcBroadcastManager;
    }

    public static void sendBroadcast(Intent intent) {
        // The intent's action names the channel, and the whole intent is sent as the value.
        sendBroadcast(intent.getAction(), intent);
    }

    public static <T> void sendBroadcast(String channelId, T value) {
        ChannelWrapper<Object> channel = getPCBroadcastManager().getChannel(channelId);
        channel.setValue(value);
    }

    public static <T> void observe(String channelId, PCObserver<T> observer) {
        observe(null, channelId, observer);
    }

    public static <T> void observe(LifecycleOwner owner, String channelId, PCObserver<T> observer) {
        ChannelWrapper<Object> channel = getPCBroadcastManager().getChannel(channelId);
        if (owner != null) {
            channel.observe(owner, observer.wrapper);
        } else {
            // Without an owner, the observer stays registered until removeObserver is called with
            // the same PCObserver instance.
            channel.observeForever(observer.wrapper);
        }
    }

    public static <T> void removeObserver(String channelId, PCObserver<T> observer) {
        ChannelWrapper<Object> channel = getPCBroadcastManager().getChannel(channelId);
        channel.removeObserver(observer.wrapper);
    }
}
