/*
 * Holds a nine-character identifier as three public string groups of 3, 2 and 4 characters.
 * translateValue fills the groups from one string, and hasValue checks them as digit groups.
 * clone, equals and getJsonString copy, compare or serialize the same three fields.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSecurityNumber implements Serializable, Cloneable
{
    public final static String SSN1 = "ssn1";
    public final static String SSN2 = "ssn2";
    public final static String SSN3 = "ssn3";

    public String ssn1 = "";
    public String ssn2 = "";
    public String ssn3 = "";

    /**
     * Groups that are null or empty keep the copy's default "", so a null group in the source
     * becomes "" in the copy.
     */
    public Object clone()
    {
        SocialSecurityNumber copy = new SocialSecurityNumber();

        if (!TextUtils.isEmpty(this.ssn1))
        {
            copy.ssn1 = new String(this.ssn1);
        }

        if (!TextUtils.isEmpty(this.ssn2))
        {
            copy.ssn2 = new String(this.ssn2);
        }

        if (!TextUtils.isEmpty(this.ssn3))
        {
            copy.ssn3 = new String(this.ssn3);
        }

        return copy;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality is decided entirely by ModelUtils.isEqual.
        return ModelUtils.isEqual(this, obj);
    }

    public boolean hasValue()
    {
        // Only a 3-2-4 length split counts. After that, any group that parses to zero, such as
        // "00", also rejects the value. A group that Integer.valueOf cannot parse also rejects it.
        boolean hasValue = (ssn1 != null && ssn1.length() == 3 && ssn2 != null && ssn2.length() == 2 && ssn3 != null && ssn3.length() == 4);
        try
        {
            // Integer.valueOf runs only after the length check passes; its NumberFormatException
            // for non-digit text is caught below.
            if (hasValue && ((Integer.valueOf(ssn1) == 0 || Integer.valueOf(ssn2) == 0 || Integer.valueOf(ssn3)==0)))
            {
                hasValue = false;
            }
        }
        catch (NumberFormatException e)
        {
            hasValue = false;
        }
        return hasValue;
    }

    /**
     * "123456789" becomes "123", "45" and "6789". Characters are not checked here, so hasValue is
     * still needed. Any other length, or null, leaves the groups unchanged and returns false.
     */
    public boolean translateValue(String ssn)
    {
        if (ssn != null && ssn.length() == 9)
        {
            this.ssn1 = ssn.substring(0, 3);
            this.ssn2 = ssn.substring(3, 5);
            this.ssn3 = ssn.substring(5);
            return true;
        }
        return false;
    }

    /**
     * org.json's put with a null value removes the key, so a null group is left out of the output
     * instead of being written as null.
     */
    public String getJsonString()
    {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(SocialSecurityNumber.SSN1, this.ssn1);
            jObject.put(SocialSecurityNumber.SSN2, this.ssn2);
            jObject.put(SocialSecurityNumber.SSN3, this.ssn3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }
}
