/*
 * Models a trust account's two classification codes and provides the choice lists a form needs to
 * pick them, plus a JSON fragment for sending them. The id lists are fixed code sets built lazily.
 * Each display-value list is built once from string resources named after its ids, so index i of a
 * values list labels index i of its ids list. The static lists are cached, and every call returns
 * the same mutable instance.
 */
package com.bridezo.pcapandroid.core.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountTrustAttributes implements Serializable, Cloneable {
    public String kindOfTrust;
    public String kindOfTrustSecondary;

    public static final String KIND_OF_TRUST = "kindOfTrust";
    public static final String KIND_OF_TRUST_SECONDARY = "kindOfTrustSecondary";

    /**
     * Filled lazily by getTrustIds; because the field is public, assigning it directly replaces
     * what the getter returns.
     */
    public static List<String> trustIds;

    public static List<String> trustValues;

    public static List<String> secondaryTrustIds;

    public static List<String> secondaryTrustValues;

    @NonNull
    @Override
    public Object clone() {
        AccountTrustAttributes clone = new AccountTrustAttributes();
        // Field copying is delegated to ModelUtils over every field this class declares.
        ModelUtils.cloneModelFromFields(this, clone, AccountTrustAttributes.class.getDeclaredFields(), null);
        return clone;
    }

    public static List<String> getTrustIds() {
        if (trustIds == null) {
            trustIds = new ArrayList<>(Arrays.asList("REVOCABLE", "IRREVOCABLE"));
        }

        return trustIds;
    }

    public static List<String> getTrustValues(){
        if (trustValues == null) {
            List<String> ids = getTrustIds();
            trustValues = new ArrayList<>(ids.size());

            Context context = ApplicationUtils.getApplicationContext();
            int resourceId;
            for (String id : ids) {
                // getIdentifier resolves the resource name at run time; for example, id REVOCABLE
                // looks up form_value_trust_type_REVOCABLE, and the call yields 0 when no such
                // resource exists.
                resourceId = context.getResources().getIdentifier(String.format("form_value_trust_type_%s", id), "string", context.getPackageName());
                trustValues.add(StringUtils.getResourceString(resourceId));
            }
        }

        return trustValues;
    }

    public static List<String> getSecondaryTrustIds() {
        if (secondaryTrustIds == null) {
            secondaryTrustIds = new ArrayList<>(Arrays.asList("LIVING", "FAMILY", "TESTAMENTARY", "CHARITABLE", "OTHER"));
        }

        return secondaryTrustIds;
    }

    public static List<String> getSecondaryTrustValues(){
        if (secondaryTrustValues == null) {
            List<String> ids = getSecondaryTrustIds();
            secondaryTrustValues = new ArrayList<>(ids.size());

            Context context = ApplicationUtils.getApplicationContext();
            int resourceId;
            for (String id : ids) {
                // Uses the same resource-name prefix as the primary list, so LIVING maps to
                // form_value_trust_type_LIVING.
                resourceId = context.getResources().getIdentifier(String.format("form_value_trust_type_%s", id), "string", context.getPackageName());
                secondaryTrustValues.add(StringUtils.getResourceString(resourceId));
            }
        }

        return secondaryTrustValues;
    }

    /**
     * Returns a "trust" key and its object without enclosing braces, so the caller must splice the
     * result into a larger object. A null argument or a null field becomes an empty string. For
     * example, kindOfTrust REVOCABLE with no secondary value gives
     * "trust":{"kindOfTrust":"REVOCABLE","kindOfTrustSecondary":""}.
     */
    public static String getJsonString(AccountTrustAttributes attributes) {
        String kindOfTrust = "";
        String kindOfTrustSecondary = "";
        if (attributes != null) {
            kindOfTrust = attributes.kindOfTrust != null ? attributes.kindOfTrust : kindOfTrust;
            kindOfTrustSecondary = attributes.kindOfTrustSecondary != null ? attributes.kindOfTrustSecondary : kindOfTrustSecondary;
        }

        return String.format("\"trust\":{\"kindOfTrust\":\"%s\",\"kindOfTrustSecondary\":\"%s\"}", kindOfTrust, kindOfTrustSecondary);
    }
}
