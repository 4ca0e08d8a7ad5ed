/*
 * Holds a person's expected Social Security inputs and builds the entry form for them. The four
 * public instance fields are the shared state: whether income is expected, the start age, the
 * amount and an annual-amount preference. clone, equals and getJsonString copy, compare or
 * serialize those fields. getPrompts reads an optional existing instance to prefill one or two
 * FormField objects. Each part id in those fields is the "socialSecurityIncome" prefix, a dot, and
 * one of the field key constants.
 */
package com.bridezo.pcapandroid.core.model.person;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SocialSecurityIncomeData implements Serializable, Cloneable
{
    /**
     * Inclusive range is not set here; these two values become the minValue and maxValue of the
     * start-age part built in getPrompts.
     */
    public static final int SOCIAL_SECURITY_AGE_MIN = 62;
    public static final int SOCIAL_SECURITY_AGE_MAX = 70;

    /**
     * Every part id in getPrompts starts with this prefix. The three keys below equal the instance
     * field names socialSecurityStartAge, socialSecurityAmount and annualAmountPreference, so an
     * id such as "socialSecurityIncome.socialSecurityAmount" ends with a field name.
     */
    public final static String SOCIAL_SECURITY_INCOME = "socialSecurityIncome";
    public final static String START_AGE = "socialSecurityStartAge";
    public final static String AMOUNT = "socialSecurityAmount";
    public final static String SOCIAL_SECURITY_ANNUAL_AMOUNT_PREFERENCE = "annualAmountPreference";
    /**
     * Each field may be null for an unset value; isSocialSecurityExpected is compared and
     * serialized but not shown in any prompt.
     */
    public Boolean isSocialSecurityExpected;
    public Integer socialSecurityStartAge;
    public Double socialSecurityAmount;
    public String annualAmountPreference;

    /**
     * Copies through ModelUtils.cloneModelFromFields over every declared field, the static
     * constants included, with a null last argument; how deep the copy is depends on that helper.
     */
    public Object clone()
    {
        SocialSecurityIncomeData copy = new SocialSecurityIncomeData();
        ModelUtils.cloneModelFromFields(this, copy, SocialSecurityIncomeData.class.getDeclaredFields(), null);
        return copy;
    }

    /**
     * Two instances are equal when each of the four fields is either null in both or equal by
     * equals. Double.equals treats NaN as equal to NaN but 0.0 as different from -0.0.
     */
    public boolean equals(Object query)
    {
        if (query == null) return false;
        if (!(query instanceof SocialSecurityIncomeData)) return false;
        SocialSecurityIncomeData that = (SocialSecurityIncomeData)query;

        // Both-null leaves the flag false; only one side null, or differing values, set it. The
        // same pattern repeats for the other three fields.
        boolean differentSocialSecurityAmounts = false;
        if ((this.socialSecurityAmount == null && that.socialSecurityAmount != null)
                || (this.socialSecurityAmount != null && !this.socialSecurityAmount.equals(that.socialSecurityAmount)))
        {
            differentSocialSecurityAmounts = true;
        }

        boolean differentSocialSecurityStartAge = false;
        if ((this.socialSecurityStartAge == null && that.socialSecurityStartAge != null)
                || (this.socialSecurityStartAge != null && !this.socialSecurityStartAge.equals(that.socialSecurityStartAge)))
        {
            differentSocialSecurityStartAge = true;
        }

        boolean differentIsSocialSecurityExpected = false;
        if ((this.isSocialSecurityExpected == null && that.isSocialSecurityExpected != null)
                || (this.isSocialSecurityExpected != null && !this.isSocialSecurityExpected.equals(that.isSocialSecurityExpected)))
        {
            differentIsSocialSecurityExpected = true;
        }

        boolean differentSocialSecurityAnnualAmountPreference = false;
        if ((this.annualAmountPreference == null && that.annualAmountPreference != null)
                || (this.annualAmountPreference != null && !this.annualAmountPreference.equals(that.annualAmountPreference)))
        {
            differentSocialSecurityAnnualAmountPreference = true;
        }

        // All four fields must match; a single differing field makes the result false.
        if (!differentSocialSecurityAmounts
                && !differentSocialSecurityStartAge
                && !differentIsSocialSecurityExpected
                && !differentSocialSecurityAnnualAmountPreference)
        {
            return true;
        }
        return false;
    }

    /**
     * Writes each instance field as "name": value in getDeclaredFields order, which reflection
     * does not fix. Strings are quoted; values are appended with their toString, without escaping. If an
     * exception is thrown, the partial output is still closed with "}".
     */
    public String getJsonString()
    {
        StringBuilder jsonString = new StringBuilder("{");
        Field[] fields = SocialSecurityIncomeData.class.getDeclaredFields();
        try
        {
            boolean isFirst = true;
            for(Field field : fields)
            {
                // The four key constants are static final, so only the four instance fields are
                // written.
                if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic((field.getModifiers())))
                {
                    continue;
                }
                // A comma goes before every entry except the first, so four fields give three
                // commas.
                if (isFirst) isFirst = false; else jsonString.append(",");
                if (field.get(this) == null)
                {
                    jsonString.append("\"" + field.getName() + "\": null");
                }
                else if (field.get(this) instanceof String)
                {
                    jsonString.append("\"" + field.getName() + "\": \"" + field.get(this) + "\"");
                }
                else
                {
                    // Numbers and Booleans use toString, so an amount of 1500.0 is written as
                    // 1500.0 and a start age of 67 as 67.
                    jsonString.append("\"" + field.getName() + "\": "+field.get(this));
                }
            }
        } catch (Exception e)
        {
            //should not get here
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
        jsonString.append("}");
        return jsonString.toString();
    }

    /**
     * ssIncome may be null, in which case every part is left empty except the checkbox. Without
     * the dashboard flag, one FormField holding the amount and start-age parts is returned. With
     * it, two are returned: the amount with a checkbox part, then a required start-age field.
     */
    public static List<FormField> getPrompts(SocialSecurityIncomeData ssIncome, boolean displayUseEstimateDashboard)
    {
        List<FormField> formFields = new ArrayList<>();

        FormField mainFormField = new FormField();

        FormFieldPart socialSecurityAmountFormFieldPart = new FormFieldPart();
        socialSecurityAmountFormFieldPart.id = SOCIAL_SECURITY_INCOME + "." + AMOUNT;
        socialSecurityAmountFormFieldPart.name = StringUtils.getResourceString(R.string.form_question_socialsecurityamount);
        socialSecurityAmountFormFieldPart.footer = StringUtils.getResourceString(R.string.before_taxes_in_todays_dollars);
        socialSecurityAmountFormFieldPart.type = "TEXT";
        socialSecurityAmountFormFieldPart.formatPrecision = 0;
        // A null instance or amount gives an empty string; otherwise the amount is formatted with
        // the part's precision of 0.
        socialSecurityAmountFormFieldPart.value = (ssIncome != null && ssIncome.socialSecurityAmount != null ?
                FormatNumberUtils.formatCurrency(ssIncome.socialSecurityAmount, false, false, false, socialSecurityAmountFormFieldPart.formatPrecision) : "");
        socialSecurityAmountFormFieldPart.characterSet = "NUMERIC";
        socialSecurityAmountFormFieldPart.minValue = 0.0;
        // The amount prompt is bounded from 0 to 50000.
        socialSecurityAmountFormFieldPart.maxValue = 50000.0;
        socialSecurityAmountFormFieldPart.formatSymbol = "$";
        socialSecurityAmountFormFieldPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;

        mainFormField.setDisplayUseDashboard(displayUseEstimateDashboard);

        mainFormField.parts.add(socialSecurityAmountFormFieldPart);

        if (!displayUseEstimateDashboard) {
            mainFormField.informationalText = StringUtils.getResourceString(R.string.form_info_socialsecurityamount);
        } else {
            mainFormField.informationalText = StringUtils.getResourceString(R.string.form_info_socialsecurityamount_estimate);
            mainFormField.checkboxDescription = StringUtils.getResourceString(R.string.form_question_socialsecurityamount_estimate);
            mainFormField.label = socialSecurityAmountFormFieldPart.name;
            FormFieldPart annualAmountPreferenceFormFieldPart = new FormFieldPart();
            annualAmountPreferenceFormFieldPart.id = SOCIAL_SECURITY_INCOME + "." + SOCIAL_SECURITY_ANNUAL_AMOUNT_PREFERENCE;
            annualAmountPreferenceFormFieldPart.type = "CHECKBOX";
            // Without a stored preference the checkbox part starts as "USER_INPUT".
            annualAmountPreferenceFormFieldPart.value = ssIncome != null && ssIncome.annualAmountPreference != null ? ssIncome.annualAmountPreference : "USER_INPUT";
            mainFormField.parts.add(annualAmountPreferenceFormFieldPart);

            // The first field is added before mainFormField is replaced, so the start-age part
            // below goes into a new, separate field.
            formFields.add(mainFormField);

            mainFormField = new FormField();
            mainFormField.isRequired = true;
            mainFormField.label = StringUtils.getResourceString(R.string.form_question_startage);
        }

        FormFieldPart socialSecurityStartAgeFormFieldPart = new FormFieldPart();
        socialSecurityStartAgeFormFieldPart.id = SOCIAL_SECURITY_INCOME + "." + START_AGE;
        socialSecurityStartAgeFormFieldPart.name = StringUtils.getResourceString(R.string.form_question_startage);
        socialSecurityStartAgeFormFieldPart.type = "TEXT";
        socialSecurityStartAgeFormFieldPart.characterSet = "NUMERIC";
        socialSecurityStartAgeFormFieldPart.minValue = SocialSecurityIncomeData.SOCIAL_SECURITY_AGE_MIN;
        socialSecurityStartAgeFormFieldPart.maxValue = SocialSecurityIncomeData.SOCIAL_SECURITY_AGE_MAX;
        socialSecurityStartAgeFormFieldPart.formatPrecision = 0;
        socialSecurityStartAgeFormFieldPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        // The empty-string concatenation turns the value into text: a start age of 67 gives "67",
        // and a missing one gives "".
        socialSecurityStartAgeFormFieldPart.value = "" + (ssIncome != null && ssIncome.socialSecurityStartAge != null ? ssIncome.socialSecurityStartAge : "");
        mainFormField.parts.add(socialSecurityStartAgeFormFieldPart);

        // In the non-dashboard case this is the only field added, holding both the amount and
        // start-age parts.
        formFields.add(mainFormField);

        return formFields;
    }
}
