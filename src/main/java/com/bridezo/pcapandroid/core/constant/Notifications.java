/*
 * Sends milestone broadcasts through PCBroadcastUtils. Each one is an Intent whose action string
 * names the event and whose extras carry the milestone id. Receivers must match these exact action
 * and extra key strings to pick them up.
 */
package com.bridezo.pcapandroid.core.constant;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

public class Notifications {
    public static void broadcastUserMilestoneUpdate(String userMilestoneId) {
        broadcastUserMilestoneUpdate(userMilestoneId, null);
    }

    public static void broadcastUserMilestoneUpdate(String userMilestoneId, @Nullable String userMilestoneStatus) {
        Intent userMilestoneUpdateIntent = new Intent("UPDATE_USER_MILESTONE_NOTIFICATION");
        userMilestoneUpdateIntent.putExtra("userMilestoneId", userMilestoneId);
        // The status extra is added only when a status is given. Receivers of the one-argument
        // form therefore find no "userMilestoneStatus" key at all, not a key holding null.
        if (userMilestoneStatus != null) {
            userMilestoneUpdateIntent.putExtra("userMilestoneStatus", userMilestoneStatus);
        }
        PCBroadcastUtils.sendBroadcast(userMilestoneUpdateIntent);
    }
    
    public static void broadcastGetUserMilestoneHistory(String userMilestoneId) {
        Intent getUserMilestoneHistoryIntent = new Intent("GET_USER_MILESTONE_HISTORY_NOTIFICATION");
        getUserMilestoneHistoryIntent.putExtra("userMilestoneId", userMilestoneId);
        PCBroadcastUtils.sendBroadcast(getUserMilestoneHistoryIntent);
    }

}
