package com.bridezo.pcapandroid.core.model.profile;

import java.io.Serializable;

/**
 * A contact point of the user (the profile manager keeps the current phone contact).
 */
public class UserContact implements Serializable {

    public UserContact() {
    }
}
