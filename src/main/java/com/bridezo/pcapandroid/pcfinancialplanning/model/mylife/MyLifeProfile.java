/*
 * Holds one person's retirement-planning inputs and turns them into form prompts and back, and
 * into JSON. getEditAssumptionPrompts builds slider prompts whose part ids (taxRate,
 * inflationRate, lifeExpectancy) are the same keys that updateValuesWithPrompts matches when it
 * writes edited values back onto the fields. updateValuesWithPrompts also handles other prompt ids
 * such as birthday, asset, savings, spending, marital status and social security amounts.
 * getJsonString uses reflection over the declared fields and delegates the goals list and the
 * birthday to their own JSON methods. clone copies fields through ModelUtils and rebuilds the
 * goals list so the copy can be edited on its own.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.DateInfo;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MyLifeProfile implements Serializable, Cloneable {
    public static final String INFLATION_RATE = "inflationRate";
    public static final String TAX_RATE = "taxRate";
    public static final String SOCIAL_SECURITY_AMOUNT = "socialSecurityAmount";
    public static final String SPOUSE_SOCIAL_SECURITY_AMOUNT = "spouseSocialSecurityAmount";
    public static final String RISK_TOLERANCE = "riskTolerance";
    public DateInfo birthday = null;
    /**
     * Integer fields use -1 as "not set" while boxed fields use null; getJsonString skips only
     * nulls, so an unset int is still written, for example "age":-1.
     */
    public int age = -1;
    public int retirementAge = -1;
    public int lifeExpectancy = -1;
    public Double annualSavings = null;
    public Double annualIncome = null;
    public Double socialSecurityAmount = null;
    public int socialSecurityStartAge = -1;
    public String maritalStatus = null;

    public DateInfo spouseBirthday = null;
    public int spouseAge = -1;
    public int spouseRetirementAge = -1;
    public Double spouseSocialSecurityAmount = null;
    public int spouseSocialSecurityStartAge = -1;
    public Double annualRetirementSpending = null;
    public Double otherRetirementIncome = null;
    /**
     * Unlike the other int fields, this one defaults to 0 rather than -1.
     */
    public int otherRetirementIncomeStartAge = 0;
    public Float taxRate = null;
    public Float inflationRate = null;
    public Float savingsIncreaseRate = null;
    public Float safeWithdrawRate = null;
    public String riskTolerance = null;
    public Double expectedReturn = null;
    public Double expectedStandardDeviation = null;
    public String expectedReturnType = null;
    public String portfolioType = null;
    public String targetPortfolioName = null;
    public Double investibleAsset = null;
    public String requestSource = null;
    /**
     * Starts as an empty list rather than null, so getGoalsJsonString returns "[]" for a new
     * profile and loops over goals need no null check.
     */
    public List<MyLifeGoal> goals = new ArrayList<>();

    @Override
    public Object clone() {
        MyLifeProfile clonedObj = new MyLifeProfile();
        // Field copying is handed to ModelUtils; the delegate below only acts when a field's value
        // is the source's goals list, and it leaves every other field it receives as it is.
        ModelUtils.cloneModelFromFields(this, clonedObj, MyLifeProfile.class.getDeclaredFields(), new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
            @Override
            public void onCloneModelFromUnhandledField(Object sourceObject, Object clonedObject, Field field) {
                Object value = null;
                try {
                    // If reading the field fails, the stack trace is printed and value stays null,
                    // so the field is skipped below.
                    value = field.get(sourceObject);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (value == null) {
                    return;
                }

                // Deep-copy the goals list
                if (value == ((MyLifeProfile) sourceObject).goals) {
                    ArrayList<MyLifeGoal> newGoals = new ArrayList<MyLifeGoal>(((MyLifeProfile) sourceObject).goals.size());
                    for (MyLifeGoal goal : ((MyLifeProfile) sourceObject).goals) {
                        newGoals.add((MyLifeGoal) goal.clone());
                    }
                    ((MyLifeProfile) clonedObject).goals = newGoals;
                }
            }
        });
        return clonedObj;
    }

    /**
     * The comparison is exact and case-sensitive, so "married" or "Married" returns false.
     */
    public boolean isMarried() {
        if (ModelUtils.isStringValid(maritalStatus, false)) {
            return maritalStatus.equals("MARRIED");
        }
        return false;
    }

    public double getRetirementSpending() {
        // Returns 0 when no spending has been set, so callers get a number even before the profile
        // is filled in.
        if (annualRetirementSpending != null && annualRetirementSpending instanceof Double) {
            return annualRetirementSpending;
        }
        return 0;
    }

    /**
     * Builds three prompts in a fixed order (tax rate, inflation rate, life expectancy), each with
     * one slider part tagged with the user id. The part ids are the category keys that
     * updateValuesWithPrompts reads back.
     */
    public List<FormField> getEditAssumptionPrompts(long userId) {
        List<FormField> prompts = new ArrayList<>();

        FormField taxRateFormField = new FormField();
        taxRateFormField.personId = userId;
        taxRateFormField.label = StringUtils.getResourceString(R.string.form_question_taxrate);
        FormFieldPart formFieldPart = new FormFieldPart();
        formFieldPart.id = TAX_RATE;
        formFieldPart.informationalText = StringUtils.getResourceString(R.string.form_info_taxrate);
        formFieldPart.type = "SLIDER";
        // A null rate is shown as "0"; a set rate uses Float.toString, so 25f becomes "25.0".
        formFieldPart.value = taxRate != null && taxRate instanceof Float ? Float.toString(taxRate) : "0";
        formFieldPart.characterSet = "NUMERIC";
        formFieldPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        formFieldPart.minValue = 0;
        // Tax rate slider runs from 0 to 40 in steps of 1 and is shown with no decimals.
        formFieldPart.maxValue = 40;
        formFieldPart.incrementValue = 1f;
        formFieldPart.formatSymbol = "%";
        formFieldPart.formatPrecision = 0;
        taxRateFormField.parts.add(formFieldPart);
        prompts.add(taxRateFormField);

        FormField inflationRateFormField = new FormField();
        inflationRateFormField.personId = userId;
        inflationRateFormField.label = StringUtils.getResourceString(R.string.form_question_inflationrate);
        formFieldPart = new FormFieldPart();
        formFieldPart.informationalText = StringUtils.getResourceString(R.string.form_info_inflationrate);
        formFieldPart.id = INFLATION_RATE;
        formFieldPart.type = "SLIDER";
        formFieldPart.value = inflationRate != null && inflationRate instanceof Float ? Float.toString(inflationRate) : "0";
        formFieldPart.characterSet = "NUMERIC";
        // minValue and the auto-capitalization type are not set here, so they keep FormFieldPart's
        // defaults; the slider tops out at 7 in steps of 0.5 and is shown with one decimal.
        formFieldPart.maxValue = 7d;
        formFieldPart.incrementValue = 0.5f;
        formFieldPart.formatSymbol = "%";
        formFieldPart.formatPrecision = 1;
        inflationRateFormField.parts.add(formFieldPart);
        prompts.add(inflationRateFormField);

        FormField lifeExpectancyFormField = new FormField();
        lifeExpectancyFormField.personId = userId;
        lifeExpectancyFormField.label = StringUtils.getResourceString(R.string.form_question_lifeexpectancy);
        formFieldPart = new FormFieldPart();
        formFieldPart.id = "lifeExpectancy";
        formFieldPart.type = "SLIDER";
        formFieldPart.characterSet = "NUMERIC";
        formFieldPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        // The lower bound is the current age, and the upper bound is 125 unless the age is higher.
        // Example: age 40 and lifeExpectancy 90 give a 40–125 slider preset to "90"; if
        // lifeExpectancy is still -1 the preset is "" because -1 is below 40. An unset age of -1
        // gives a -1–125 range.
        formFieldPart.minValue = age;
        formFieldPart.maxValue = Math.max(125, formFieldPart.minValue);
        double maxAge = formFieldPart.maxValue;
        formFieldPart.value = lifeExpectancy >= formFieldPart.minValue && lifeExpectancy <= maxAge ? Integer.toString(lifeExpectancy) : "";
        formFieldPart.incrementValue = 1f;
        formFieldPart.formatPrecision = 0;
        lifeExpectancyFormField.parts.add(formFieldPart);
        prompts.add(lifeExpectancyFormField);

        return prompts;
    }

    /**
     * Writes edited prompt values onto this profile and returns the first error message found, or
     * null when all parts pass. Fields set before an error stay changed, so a failed call can
     * leave a partly updated profile. Text that is not a number where a number is parsed throws
     * NumberFormatException out of this method.
     */
    public String updateValuesWithPrompts(List<FormField> prompts) {
        for (FormField prompt : prompts) {
            // Prompts with isRequired false are skipped entirely, none of their parts are read.
            if (!prompt.isRequired) {
                continue;
            }
            for (FormFieldPart part : prompt.parts) {
                // Ids are split on a literal dot. For example, "birthday.year" gives category
                // "birthday" and suffix "year", and "annualSavings.USER_INPUT" gives
                // "annualSavings" and "USER_INPUT".
                String[] idParts = part.id.split(Pattern.quote("."));
                String categoryId = idParts[0];
                if (categoryId.equals("birthday")) {
                    if (idParts.length > 1) {
                        if (TextUtils.isEmpty(part.value)) {
                            return StringUtils.getResourceString(R.string.form_error_dob);
                        }
                        // The birthday part's text must parse as an integer within the part's
                        // minValue..maxValue. For example, with bounds 1900 to 2000, "1975" passes
                        // and "1850" returns the date-of-birth error.
                        int age = Integer.valueOf(part.value);
                        if (age < part.minValue) {
                            return StringUtils.getResourceString(R.string.form_error_dob);
                        }
                        if (age > part.maxValue) {
                            return StringUtils.getResourceString(R.string.form_error_dob);
                        }
                        String suffixId = idParts[1];
                        if (birthday == null) {
                            birthday = new DateInfo();
                        }
                        try {
                            // Sets the DateInfo field whose name equals the suffix to the raw
                            // string value. A suffix with no such field, or a field that cannot
                            // take a String, only prints a stack trace, and the loop continues.
                            Field field = DateInfo.class.getDeclaredField(suffixId);
                            field.set(birthday, part.value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (categoryId.equals("investableAssets")) {
                    if (idParts.length > 1) {
                        if (idParts[1].equals("USER_INPUT")) {
                            // Only the USER_INPUT sub-id updates the value; other sub-ids under
                            // this category are ignored.
                            investibleAsset = Double.valueOf(part.value);
                        }
                    }
                } else if (categoryId.equals("annualSavings")) {
                    if (idParts.length > 1) {
                        if (idParts[1].equals("USER_INPUT")) {
                            annualSavings = Double.valueOf(part.value);
                        }
                    }
                } else if (categoryId.equals("annualSpendingGoal")) {
                    if (idParts.length > 1) {
                        if (idParts[1].equals("USER_INPUT")) {
                            annualRetirementSpending = Double.valueOf(part.value);
                        }
                    }
                } else if (categoryId.equals(TAX_RATE)) {
                    // Tax rate, inflation rate, life expectancy and retirement age are parsed with
                    // no range check, unlike the social security amounts below.
                    taxRate = Float.valueOf(part.value);
                } else if (categoryId.equals(INFLATION_RATE)) {
                    inflationRate = Float.valueOf(part.value);
                } else if (categoryId.equals("lifeExpectancy")) {
                    lifeExpectancy = Integer.valueOf(part.value);
                } else if (categoryId.equals(RISK_TOLERANCE)) {
                    if (TextUtils.isEmpty(part.value)) {
                        return StringUtils.getResourceString(R.string.form_error_risktolerance);
                    } else {
                        riskTolerance = part.value;
                    }
                } else if (categoryId.equals("maritalStatus")) {
                    if (TextUtils.isEmpty(part.value)) {
                        return StringUtils.getResourceString(R.string.form_error_maritalstatus);
                    } else {
                        maritalStatus = part.value;
                    }
                } else if (categoryId.equals("retirementAge")) {
                    retirementAge = Integer.valueOf(part.value);
                } else if (categoryId.equals(SOCIAL_SECURITY_AMOUNT)) {
                    // The error message names the allowed range as whole-currency text, so it is
                    // built before the checks. An empty value, or one below minValue or above
                    // maxValue, returns it; otherwise the amount is stored.
                    String minString = FormatNumberUtils.formatCurrency(part.minValue, true, false, 0);
                    String maxString = FormatNumberUtils.formatCurrency(part.maxValue, true, false, 0);
                    String errorMessage = StringUtils.getResourceString(R.string.form_error_socialsecurityamount, minString, maxString);
                    if (TextUtils.isEmpty(part.value)) {
                        return errorMessage;
                    }
                    Double value = Double.valueOf(part.value);
                    if (value < part.minValue) {
                        return errorMessage;
                    } else if (value > part.maxValue) {
                        return errorMessage;
                    } else {
                        socialSecurityAmount = value;
                    }
                } else if (categoryId.equals(SPOUSE_SOCIAL_SECURITY_AMOUNT)) {
                    // Same bounds check as the primary amount, but the result is stored in the
                    // spouse's field.
                    String minString = FormatNumberUtils.formatCurrency(part.minValue, true, false, 0);
                    String maxString = FormatNumberUtils.formatCurrency(part.maxValue, true, false, 0);
                    String errorMessage = StringUtils.getResourceString(R.string.form_error_socialsecurityamount, minString, maxString);
                    if (TextUtils.isEmpty(part.value)) {
                        return errorMessage;
                    }
                    Double value = Double.valueOf(part.value);
                    if (value < part.minValue) {
                        return errorMessage;
                    } else if (value > part.maxValue) {
                        return errorMessage;
                    } else {
                        spouseSocialSecurityAmount = value;
                    }
                }
            }
        }
        // null means every required part was accepted.
        return null;
    }

    /**
     * Joins each goal's JSON with commas inside brackets; a comma goes before every goal except
     * the first, so no trailing comma is left.
     */
    public String getGoalsJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean isFirst = true;
        for (MyLifeGoal goal : goals) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(",");
            }
            sb.append(goal.getJsonString());
        }
        sb.append("]");
        return sb.toString();
    }

    public String getJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Reflection over this class's own declared fields; Java does not guarantee the order
        // getDeclaredFields returns, so key order in the output can vary.
        Field[] fields = getClass().getDeclaredFields();
        boolean isFirst = true;
        try {
            // Serialize every non-static, non-final field that has a value
            for (Field field : fields) {
                // Skipping static and final fields keeps the key constants such as TAX_RATE out of
                // the output.
                if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = field.getName();
                Object value = field.get(this);
                if (value == null) {
                    continue;
                }

                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(",");
                }

                // String values are wrapped in quotes as they are; all other values are written
                // with their string form, so a Double prints like 50000.0 and an int like 65.
                if (field.getType().equals(String.class)) {
                    sb.append("\"" + key + "\":\"" + value + "\"");
                } else {
                    // Identity check against this profile's goals list; it is replaced by the
                    // bracketed array from getGoalsJsonString, and a birthday is replaced by
                    // DateInfo's own JSON.
                    if (value == goals) {
                        value = getGoalsJsonString();
                    } else if (field.getType().equals(DateInfo.class)) {
                        value = ((DateInfo) value).getJsonString();
                    }
                    sb.append("\"" + key + "\":" + value);
                }
            }
        } catch (Exception e) {
            // If a field cannot be read partway through, the entries written so far are kept and
            // the object is still closed with "}".
            e.printStackTrace();
        }
        sb.append("}");
        return sb.toString();
    }
}
