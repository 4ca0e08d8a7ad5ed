/*
 * Stores a phone number split into country code, calling code and the number itself, each a string
 * that starts empty. equals and hashCode use the same three fields, so equal instances hash alike
 * in sets and maps. clone copies the three references, and getJsonString writes them into a flat
 * JSON object.
 */
package com.bridezo.pcapandroid.core.model.person;

import androidx.annotation.NonNull;

import java.util.Objects;

public class InternationalPhone {
    public static final String INTERNATIONAL_COUNTRY_CODE = "countryCode";
    public static final String INTERNATIONAL_CALLING_CODE = "callingCode";
    public static final String INTERNATIONAL_PHONE_NUMBER = "phoneNumber";

    public String countryCode = "";
    public String callingCode = "";
    public String phoneNumber = "";

    @NonNull
    @Override
    public String toString() {
        return "InternationalPhone{" +
            "countryCode='" + countryCode + '\'' +
            ", callingCode='" + callingCode + '\'' +
            ", phoneNumber='" + phoneNumber + '\'' +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InternationalPhone that = (InternationalPhone) o;
        return Objects.equals(countryCode, that.countryCode) && Objects.equals(callingCode, that.callingCode) && Objects.equals(phoneNumber, that.phoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(countryCode, callingCode, phoneNumber);
    }

    @NonNull
    @Override
    public Object clone() {
        InternationalPhone cloneObj = new InternationalPhone();
        cloneObj.countryCode = this.countryCode;
        cloneObj.callingCode = this.callingCode;
        cloneObj.phoneNumber = this.phoneNumber;

        return cloneObj;
    }

    /**
     * Places each value between quotes as it stands, with no escaping. For example, "US", "1" and
     * "5551234" give {"countryCode":"US", "callingCode":"1", "phoneNumber":"5551234"}.
     */
    public String getJsonString() {
        return String.format("{\"%s\":\"%s\", \"%s\":\"%s\", \"%s\":\"%s\"}",
                INTERNATIONAL_COUNTRY_CODE, this.countryCode,
                INTERNATIONAL_CALLING_CODE, this.callingCode,
                INTERNATIONAL_PHONE_NUMBER, this.phoneNumber);
    }

}
