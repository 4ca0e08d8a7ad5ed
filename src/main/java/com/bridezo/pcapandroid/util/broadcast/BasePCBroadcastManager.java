/*
 * Keeps one channel for each channel id and creates it on the first request, so senders and
 * observers that name the same id share one channel.
 */
package com.bridezo.pcapandroid.util.broadcast;

import com.bridezo.pcapandroid.util.broadcast.wrappers.ChannelWrapper;

import java.util.HashMap;

public abstract class BasePCBroadcastManager {

    public final HashMap<String, ChannelWrapper<Object>> mChannelMap = new HashMap<>();

    /**
     * Synchronized so that two first requests for one id cannot create two channels.
     */
    public synchronized ChannelWrapper<Object> getChannel(String channelId) {
        ChannelWrapper<Object> channelWrapper;
        if (mChannelMap.containsKey(channelId)) {
            channelWrapper = mChannelMap.get(channelId);
        } else {
            channelWrapper = new ChannelWrapper<>();
            mChannelMap.put(channelId, channelWrapper);
        }
        return channelWrapper;
    }
}
