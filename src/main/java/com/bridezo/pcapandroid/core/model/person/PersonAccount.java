/*
 * Links a person to a user account with a role and a percentage, and converts single records and
 * lists to and from JSON with Gson. Two helpers build JSON arrays of role names: one for the
 * primary and secondary pair, one for the two education saving roles. List output joins each
 * record's Gson text inside brackets. Parsing goes the other way through a TypeToken for
 * ArrayList<PersonAccount>.
 */
package com.bridezo.pcapandroid.core.model.person;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonAccount implements Serializable, Cloneable, ModelUtils.JsonizableModel {
    public static final String PERSON_ROLES = "personRoles";
    public static final String PERSON_ROLE_PRIMARY = "PRIMARY";
    public static final String PERSON_ROLE_SECONDARY = "SECONDARY";
    public static final String PERSON_ROLE_COLLEGE = "COLLEGE_SAVING";
    public static final String PERSON_ROLE_PRE_COLLEGE = "PRE_COLLEGE_SAVING";

    /**
     * The three ids start at -1 until they are assigned.
     */
    public long userId = -1L;
    public long personId = -1L;
    public NameInfo personName = null;
    public long userAccountId = -1L;
    public String role = "";
    public double percentage = 0.0;

    /**
     * Deep-copies the name through NameInfo.clone. A null name stays null in the clone, while a
     * null role leaves the clone with its default empty string.
     */
    @NonNull
    @Override
    public Object clone() {
        PersonAccount cloneObj = new PersonAccount();
        cloneObj.userId = this.userId;
        cloneObj.personId = this.personId;
        if (this.personName != null) {
            cloneObj.personName = (NameInfo) this.personName.clone();
        }
        cloneObj.userAccountId = this.userAccountId;
        if (this.role != null) {
            cloneObj.role = new String(this.role);
        }
        cloneObj.percentage = this.percentage;

        return cloneObj;
    }

    /**
     * Returns the literal ["PRIMARY", "SECONDARY"]. queryParamEducationRoles below uses the same
     * shape for the two saving roles.
     */
    public static String queryParamAllRoles() {
        return String.format("[\"%s\", \"%s\"]", PERSON_ROLE_PRIMARY, PERSON_ROLE_SECONDARY);
    }

    public static String queryParamEducationRoles() {
        return String.format("[\"%s\", \"%s\"]", PERSON_ROLE_COLLEGE, PERSON_ROLE_PRE_COLLEGE);
    }

    /**
     * Gson writes each instance field, including the nested name object. With default settings it
     * skips static constants and leaves out null fields.
     */
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Joins each record's JSON with commas between them; an empty list gives [].
     */
    public static String getPersonAccountsJsonString(List<PersonAccount> personAccounts) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean firstObj = true;
        for (PersonAccount pa : personAccounts) {
            if (firstObj) {
                firstObj = false;
            } else {
                sb.append(",");
            }
            sb.append(pa.getJsonString());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * PersonAccount objects. Gson returns null for null or empty input.
     */
    public static List<PersonAccount> getPersonAccountsFromJsonString(String jsonStr) {
        Gson gson = new Gson();
        Type typeClass = new TypeToken<ArrayList<PersonAccount>>(){}.getType();
        return gson.fromJson(jsonStr, typeClass);
    }
}
