package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

/**
 * One push notification setting of the user (the profile manager keeps a list of them).
 */
public class PushNotificationPreference implements Serializable {

    public PushNotificationPreference() {
    }
}
