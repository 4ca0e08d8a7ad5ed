/*
 * Describes one identity document by type, number, issuing country and state, with its expiry date
 * held as a DateInfo. Static helpers turn the three type ids into localized labels by building a
 * string resource name from each id and looking it up at run time. getTypeValues returns labels in
 * the same order as getTypeIds, so the two lists can be matched by index. getJsonString builds a
 * JSON object field by field and nests the date's own JSON output inside it.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentIdentification implements Serializable, Cloneable {
    public static final String TYPE = "type";
    public static final String NUMBER = "number";
    public static final String COUNTRY = "country";
    public static final String STATE = "state";
    public static final String EXPIRATION_DATE = "expirationDate";

    public static final String TYPE_DRIVER_LICENSE = "DRIVER_LICENSE";
    public static final String TYPE_STATE_ID = "STATE_ID";
    public static final String TYPE_PASSPORT = "PASSPORT";

    public String type = "";
    public String number = "";
    public String country = "";
    public String state = "";
    public DateInfo expirationDate = new DateInfo();

    public Object clone() {
        GovernmentIdentification cloneObj = new GovernmentIdentification();
        // Only non-empty strings are copied, so a null or empty field leaves the clone with its
        // default empty string.
        if (!TextUtils.isEmpty(type)) cloneObj.type = new String(type);
        if (!TextUtils.isEmpty(number)) cloneObj.number = new String(number);
        if (!TextUtils.isEmpty(country)) cloneObj.country = new String(country);
        if (!TextUtils.isEmpty(state)) cloneObj.state = new String(state);
        // Deep-copies the date through DateInfo.clone. When the source date is null, the clone
        // keeps its own new, empty DateInfo.
        if (expirationDate != null) cloneObj.expirationDate = (DateInfo) expirationDate.clone();
        return cloneObj;
    }

    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    /**
     * Looks up the string resource named govt_id_type_ plus the lowercased id; for example,
     * PASSPORT gives govt_id_type_passport. getIdentifier returns 0 when no such resource exists,
     * and then an empty string comes back.
     */
    public static String getTypeValue(Context context, String typeId) {
        String result = "";
        String key = "govt_id_type_" + typeId.toLowerCase(Locale.US);
        int stringId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (stringId > 0) {
            result = context.getString(stringId);
        }
        return result;
    }

    public static List<String> getTypeValues() {
        ArrayList<String> typeValues = new ArrayList<>();
        List<String> typeIds = getTypeIds();
        Context context = ApplicationUtils.getApplicationContext();
        for (String stateId : typeIds) {
            typeValues.add(getTypeValue(context, stateId));
        }
        return typeValues;
    }

    public static List<String> getTypeIds() {
        String[] typeIds = new String[] {
                TYPE_DRIVER_LICENSE, TYPE_STATE_ID, TYPE_PASSPORT
        };
        return Arrays.asList(typeIds);
    }

    /**
     * Counts every non-null type other than PASSPORT, compared without regard to case, as a US
     * document. An empty type therefore also counts.
     */
    public boolean isUS() {
        return this.type != null && !this.type.equalsIgnoreCase(TYPE_PASSPORT);
    }

    public String getJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(TYPE, type);
            obj.put(NUMBER, number);
            obj.put(COUNTRY, country);
            obj.put(STATE, state);
            // Parses the date's JSON text back into a JSONObject so that it nests as an object
            // rather than as a quoted string. A JSONException here drops to the catch block,
            // leaving out the date key while keeping the four keys already added.
            JSONObject dateObj = new JSONObject(expirationDate.getJsonString());
            obj.put(EXPIRATION_DATE, dateObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
