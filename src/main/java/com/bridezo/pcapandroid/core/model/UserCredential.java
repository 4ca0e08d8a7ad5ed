/*
 * Describes one of the user's login credentials by a type name and a status string, both empty by
 * default. The isType checks compare name against the type constants, ignoring case, and getStatus
 * turns the status text into an enum value.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

public class UserCredential implements Serializable {
    public static final String PASSWORD = "PASSWORD";
    /**
     * The phone and TOTP type names carry an OOB_ prefix, so name must hold that full form for
     * isTypePhone or isTypeTOTP to match.
     */
    public static final String PHONE = "OOB_PHONE";
    public static final String TOUCH_ID = "TOUCH_ID";
    public static final String FACE_ID = "FACE_ID";
    public static final String TOTP = "OOB_TOTP";
    public static final String TOTP_TOKEN = "TOTP_TOKEN";
    public static final String SECURE_DEVICE_TOKEN = "SECURE_DEVICE_TOKEN";
    public static final String PASSWORD_RESET = "PASSWORD_RESET";
    /**
     * Each status carries a numeric code in nativeInt, with LOCKED as -1 and UNKNOWN as 0.
     */
    public enum UserCredentialStatus {
        LOCKED(-1),
        UNKNOWN(0),
        ACTIVE(1),
        INACTIVE(2);

        public final int nativeInt;

        UserCredentialStatus(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public String name;
    public String status;

    public UserCredential() {
        name = "";
        status = "";
    }

    /**
     * Matching ignores case, so "active" gives ACTIVE; any other text, including the empty
     * default, gives UNKNOWN.
     */
    public UserCredentialStatus getStatus(){
        if (status.equalsIgnoreCase("INACTIVE")) {
            return UserCredentialStatus.INACTIVE;
        } else if (status.equalsIgnoreCase("ACTIVE")) {
            return UserCredentialStatus.ACTIVE;
        } else if (status.equalsIgnoreCase("LOCKED")) {
            return UserCredentialStatus.LOCKED;
        } else {
            return UserCredentialStatus.UNKNOWN;
        }
    }

    public boolean isTypePhone() {
        return name.equalsIgnoreCase(PHONE);
    }

    public boolean isTypePassword() {
        return name.equalsIgnoreCase(PASSWORD);
    }

    public boolean isTypeTouchId() {
        return name.equalsIgnoreCase(TOUCH_ID);
    }

    public boolean isTypeFaceId() {
        return name.equalsIgnoreCase(FACE_ID);
    }

    public boolean isTypeTOTP() {
        return name.equalsIgnoreCase(TOTP);
    }

    public boolean isTypeTOTPToken() {
        return name.equalsIgnoreCase(TOTP_TOKEN);
    }

    public boolean isTypeSecureDeviceToken() {
        return name.equalsIgnoreCase(SECURE_DEVICE_TOKEN);
    }

    public boolean isTypePasswordReset() {
        return name.equalsIgnoreCase(PASSWORD_RESET);
    }
}
