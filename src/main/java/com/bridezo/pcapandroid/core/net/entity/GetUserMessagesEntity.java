/*
 * Holds a list of UserMessage objects plus an enabled flag, nested in SpData under the spData
 * field.
 */
package com.bridezo.pcapandroid.core.net.entity;

import com.bridezo.pcapandroid.core.model.messages.UserMessage;

import java.util.ArrayList;

public class GetUserMessagesEntity extends BaseWebEntity {
    public SpData spData;

    public static class SpData {
        public boolean enabled;
        public ArrayList<UserMessage> userMessages;
    }
}
