/*
 * Records one association by relationship, country and title strings, each starting empty. copy
 * builds a field-by-field copy, equality goes through ModelUtils.isEqual, and getJsonString writes
 * the fields with org.json under the three key constants.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatriotActAssociation implements Serializable {
    public static final String RELATIONSHIP = "relationship";
    public static final String COUNTRY = "country";
    public static final String TITLE = "title";

    public String relationship = "";
    public String country = "";
    public String title = "";

    /**
     * Copies only non-empty values, so a null field in the source becomes an empty string in the
     * copy.
     */
    public PatriotActAssociation copy() {
        PatriotActAssociation association = new PatriotActAssociation();
        if (!TextUtils.isEmpty(this.relationship)) association.relationship = this.relationship;
        if (!TextUtils.isEmpty(this.country)) association.country = this.country;
        if (!TextUtils.isEmpty(this.title)) association.title = this.title;
        return association;
    }

    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    /**
     * org.json handles the quoting and escaping of values. Putting a null value removes that key
     * rather than writing null.
     */
    public String getJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(RELATIONSHIP, this.relationship);
            obj.put(COUNTRY, this.country);
            obj.put(TITLE, this.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
