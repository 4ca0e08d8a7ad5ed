/*
 * Holds optional extra account attributes: trust details, the joint account type, and the
 * current-employer value stored as a string. It turns them into a UI prompt and a wire form. clone
 * makes a deep copy, and getJointAccountPrompt builds a required single-choice FormField whose
 * option codes and display texts are paired by index. getJsonString writes only the non-null
 * attributes into one JSON object.
 */
package com.bridezo.pcapandroid.core.model;

import android.content.Context;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountAdditionalAttributes implements Serializable, Cloneable {
    /**
     * These keys are used as the prompt's FormFieldPart id and as the JSON member names in
     * getJsonString, so renaming one changes both.
     */
    public static final String JOINT_ACCOUNT_TYPE   = "jointAccountType";
    public static final String IS_CURRENT_EMPLOYER  = "isCurrentEmployer";

    public AccountTrustAttributes       trust;                       // For trust accounts
    public String                       jointAccountType;
    public String                       isCurrentEmployer;

    public AccountAdditionalAttributes() {
        trust = null;
        jointAccountType = null;
    }

    /**
     * Builds a fresh instance instead of calling super.clone. trust is copied through its own
     * clone and the strings are copied, while a null field stays null in the copy.
     */
    public Object clone() {
        AccountAdditionalAttributes cloneval = new AccountAdditionalAttributes();
        if (trust != null) {
            cloneval.trust = (AccountTrustAttributes)trust.clone();
        }
        if (jointAccountType != null) {
            cloneval.jointAccountType = new String(jointAccountType);
        }
        if (isCurrentEmployer != null) {
            cloneval.isCurrentEmployer = new String(isCurrentEmployer);
        }
        return cloneval;
    }

    /**
     * generate a FormField for prompting user to select the joint account type and optionally set its initial value.
     * @param   value             initial value for the OPTION. Pass null to leave the value unset
     * @return     @FormField
     */
    public static FormField getJointAccountPrompt(String value) {
        FormField result = new FormField();
        result.isRequired = true;
        result.label = StringUtils.getResourceString(R.string.form_title_joint_type);
        FormFieldPart part = new FormFieldPart();
        part.id = JOINT_ACCOUNT_TYPE;
        part.type = "OPTIONS";
        part.validIds = new ArrayList<>(Arrays.asList(
                "JOINT_TENANTS_WITH_RIGHT_OF_SURVIVORSHIP", "TENANTS_IN_COMMON", "COMMUNITY_PROPERTY", "COMMUNITY_PROPERTY_WITH_RIGHT_OF_SURVIVORSHIP", "TENANTS_BY_ENTIRETY", "USUFRUCT", "NOT_SURE"
        ));
        List<String> validValues = new ArrayList<String>();
        Context context = ApplicationUtils.getApplicationContext();
        for (int i = 0; i < part.validIds.size(); i++) {
            // The resource name is derived from the code, so TENANTS_IN_COMMON looks up
            // form_value_joint_type_TENANTS_IN_COMMON among the app's string resources. Adding a
            // code to validIds needs a matching string resource, and the texts are added in
            // validIds order so index i labels code i.
            int id = context.getResources().getIdentifier(String.format("form_value_joint_type_%s", part.validIds.get(i)), "string", context.getPackageName());
            validValues.add(StringUtils.getResourceString(id));
        }
        part.validValues = validValues;

        if (value != null) {
            part.value = value;
        }
        result.parts.add(part);
        return result;
    }

    /**
     * addComma records whether a member was already written, so a comma goes only between members.
     * Values are placed between quotes as they stand. With jointAccountType USUFRUCT and the rest
     * null the result is {"jointAccountType":"USUFRUCT"}, and with all three null it is {}.
     */
    public String getJsonString() {
        StringBuilder jsonString = new StringBuilder( "{" );

        boolean addComma = false;

        if (jointAccountType != null) {
            jsonString.append(String.format("\"%s\":\"%s\"", JOINT_ACCOUNT_TYPE, jointAccountType));
            addComma = true;
        }

        if (isCurrentEmployer != null) {
            if (addComma) {
                jsonString.append(",");
            }
            addComma = true;
            jsonString.append(String.format("\"%s\":\"%s\"", IS_CURRENT_EMPLOYER, isCurrentEmployer));
        }

        if (trust != null) {
            if (addComma) {
                jsonString.append(",");
            }
            jsonString.append(AccountTrustAttributes.getJsonString(trust));
        }
        jsonString.append( "}" );
        return jsonString.toString();
    }
}
