package com.bridezo.pcapandroid.core.model.profile;

import java.io.Serializable;

public class UserDevice implements Serializable {
    public long created;
    public boolean isTouchIdEnabled;
    public String deviceName;
    public String deviceId;
    public boolean isFaceIdEnabled;
    public boolean isTOTPEnrolled;
    public String lastLogin;
    public boolean removing;
}
