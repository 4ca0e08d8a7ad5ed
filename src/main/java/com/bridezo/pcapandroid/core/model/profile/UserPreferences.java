package com.bridezo.pcapandroid.core.model.profile;

import java.io.Serializable;

/**
 * The user's profile preferences as held by the profile manager.
 */
public class UserPreferences implements Serializable {

    public UserPreferences() {
    }
}
