/*
 * Holds a goal's extra attributes as nullable strings covering savings, spending, college, account
 * and Social Security details. getJsonString builds a JSON object by reflection over the declared
 * fields, so a new non-static, non-final, non-private field becomes a key without further code.
 * collegeAccountSummary holds JSON text that getAccountSummaryFromJsonString parses with Gson into
 * an account summary. clone copies through ModelUtils with no delegate.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MyLifeGoalAdditionalAttributes implements Serializable, Cloneable, ModelUtils.JsonizableModel {

    /**
     * Each constant's value equals a field name below, and getJsonString uses field names as keys,
     * so renaming a field changes its key and leaves its constant stale.
     */
    public static final String SAVINGS_INCREASE_RATE = "savingsIncreaseRate";
    public static final String INVESTABLEASSET_PREFERENCE = "investibleAssetPreference";
    public static final String INVESTABLEASSET_AMOUNT = "investibleAssetAmount";

    public static final String SPENDING_DECREASE_RATE = "spendingDecreaseRate";
    public static final String MIN_ANNUAL_SPENDING_AMOUNT = "minAnnualSpendingAmount";
    public static final String SPOUSE_RETIREMENT_AGE = "spouseRetirementAge";

    public static final String STUDENT_BIRTH_YEAR = "studentBirthYear";
    public static final String STUDENT_SCHOOL_START_AGE = "studentSchoolStartAge";

    public String savingsIncreaseRate = null;
    public String investibleAssetPreference = null;
    public String investibleAssetAmount = null;
    public String savingsInPlanEmployeeContribution = null;
    public String savingsInPlanEmployerMatch = null;
    public String savingsOutsideValue = null;

    public String educationType;
    public String studentBirthYear = null;
    public String studentSchoolStartAge = null;
    public String collegeAccountSummary = null;
    public String collegeGoalDetail = null;

    public String personAccounts = null;
    public String version = null;
    public String isSsiPending = null;
    public String ssBenefitByStartAge = null;

    public String spendingDecreaseRate = null;
    public String minAnnualSpendingAmount = null;
    public String spouseRetirementAge = null;

    public String startDate = null;

    public Object clone() {
        MyLifeGoalAdditionalAttributes attributes = new MyLifeGoalAdditionalAttributes();
        ModelUtils.cloneModelFromFields(this, attributes, MyLifeGoalAdditionalAttributes.class.getDeclaredFields(), null);
        return attributes;
    }

    /**
     * Walks the declared fields, skipping static, final and private ones, which excludes the
     * constants. Empty strings are left out entirely, but null values are still written as "name":
     * null. Strings are passed through StringUtils.stringWithQuotesAndBackspaceEncoded and placed
     * inside double quotes. Example: with savingsIncreaseRate "3" and version "", the output holds
     * "savingsIncreaseRate":"3", has no version key, and has a null entry for every other field.
     * Key order follows getDeclaredFields, which the JVM does not guarantee.
     */
    public String getJsonString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        Field[] fields = getClass().getDeclaredFields();
        boolean firstTime = true;
        try {
            for (Field field : fields) {
                if (Modifier.isFinal(field.getModifiers())
                    || Modifier.isStatic(field.getModifiers())
                    || Modifier.isPrivate(field.getModifiers())) {
                    continue;
                }
                String fieldName = field.getName();
                Object fieldValue = field.get(this);
                if (fieldValue instanceof String) {
                    if (TextUtils.isEmpty((String) fieldValue)) {
                        continue;
                    }
                }
                // A comma goes before every written field except the first, so skipped fields
                // never leave a stray comma.
                if (firstTime) {
                    firstTime = false;
                } else {
                    builder.append(",");
                }
                if (fieldValue == null) {
                    builder.append("\"" + fieldName + "\": null");
                } else if (fieldValue instanceof ModelUtils.JsonizableModel) {
                    ModelUtils.JsonizableModel model = (ModelUtils.JsonizableModel) fieldValue;
                    builder.append("\"" + fieldName + "\":\"" + model.getJsonString() + "\"");
                } else {
                    builder.append("\"" + fieldName + "\":\"" + StringUtils.stringWithQuotesAndBackspaceEncoded((String) fieldValue) + "\"");
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        builder.append("}");

        return builder.toString();
    }

    /**
     * Gson returns null when collegeAccountSummary is null, and throws on malformed JSON.
     */
    public CollegePlannerProfile.CollegePlannerAccountSummary getAccountSummaryFromJsonString() {
        Gson gson = new Gson();
        return gson.fromJson(collegeAccountSummary, CollegePlannerProfile.CollegePlannerAccountSummary.class);
    }

    /**
     * educationType must be set, since equals is called on it. "PRE_COLLEGE" maps to
     * "PRE_COLLEGE_SAVING", and every other value maps to "COLLEGE_SAVING".
     */
    public String getCollegeRoleString() {
        return educationType.equals("PRE_COLLEGE") ? "PRE_COLLEGE_SAVING" : "COLLEGE_SAVING";
    }
}
