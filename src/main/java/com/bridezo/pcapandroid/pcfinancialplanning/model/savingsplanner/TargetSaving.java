/*
 * Holds a user's target savings values and turns them into form prompts and back into request
 * parameters. getPrompts chooses between one annual savings field and a set of contribution
 * fields, based on FlavorUtils.isPC() and the profile's DC status, and prefills each field from an
 * optional TargetSaving. After the user edits the form, updateRequest copies the part values into
 * a WebRequest under the ids the prompts used, inverts the checkbox into the syncWithRP parameter,
 * and checks the savings amount against the same 0 to 999999999 bounds the parts declare. The id
 * constants tie both sides together, so renaming one changes the parameter name sent.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TargetSaving
 */

public class TargetSaving implements Serializable {
    /**
     * These ids name the form parts, and updateRequest sends each copied part's value under its
     * id, so they also serve as request parameter names.
     */
    public final static String TARGET = "target";
    public final static String SYNC_WITH_RP = "syncWithRP";
    public final static String TARGET_SAVING_OUTSIDE_VALUE = "outsideValue";
    public final static String TARGET_SAVING_IN_PLAN_CONTRIBUTIONS_ID = "inPlanContributions";
    public final static String TARGET_SAVING_INPLAN_EMPLOYEE_CONTRIBUTION = "inPlanEmployeeContribution";
    public final static String TARGET_SAVING_EMPLOYER_CONTRIBUTIONS_ID = "employeerContributionsValue";
    public final static String TARGET_SAVING_INPLAN_EMPLOYER_MATCH = "inPlanEmployerMatch";
    public final static String TARGET_SAVING_EMPLOYEE_TOTAL_VALUE = "employeeTotalValue";
    public final static String TARGET_SAVING_EMPLOYER_TOTAL_ID = "employerTotalValue";
    /**
     * The default prompt shows this value when syncWithRP is false and annualSavings when it is
     * true.
     */
    public double currentYearTargetSavings;
    public double annualSavings;
    public boolean syncWithRP;

    /* Values used for DC customers */
    public double currentYearTargetSavingsOutsideValue;
    /**
     * Outside-contribution counterpart of annualSavings. The DC prompts choose between this value
     * and currentYearTargetSavingsOutsideValue by syncWithRP, in the same way as above.
     */
    public double annualSavingsOutsideValue;
    public double inPlanEmployeeContribution;
    public double inPlanEmployerMatch;

    /**
     * Method to get prompts based on user type.
     *
     * @param targetSaving current target saving, may be null
     * @return List of FormFields
     */
    public static List<FormField> getPrompts(@Nullable TargetSaving targetSaving) {
        // The DC prompt set is used only when FlavorUtils.isPC() is false and the profile is a DC
        // customer; every other case gets the single annual savings field.
        // Collections.singletonList returns a list that cannot be added to.
        boolean isDCCustomer = !FlavorUtils.isPC() && BaseProfileManager.getInstance().isDCCustomer();
        return isDCCustomer ? getPromptsForDCUser(targetSaving) : Collections.singletonList(getPrompt(targetSaving));
    }

    /**
     * Method to get form field prompts for EmpowerDC users.
     * @param targetSaving current target saving, may be null
     * @return List of FormFields
     */
    public static List<FormField> getPromptsForDCUser(@Nullable TargetSaving targetSaving) {
        // Collection to hold the prompts
        List<FormField> prompts = new ArrayList<>();
        // Introduce annual contributions on EP platforms
        FormField employeeFormField = new FormField();
        {
            // 1. Employee in-plan contribution
            FormFieldPart contributionPart = new FormFieldPart();
            // This read-only part shows the in-plan employee contribution. isEnabled is false and
            // updateRequest skips its id, so it is display only.
            contributionPart.id = TARGET_SAVING_IN_PLAN_CONTRIBUTIONS_ID;
            contributionPart.type = "TEXT";
            contributionPart.name = StringUtils.getResourceString(R.string.empower_form_in_plan_contributions);
            contributionPart.characterSet = "NUMERIC";
            contributionPart.minValue = 0.0;
            contributionPart.maxValue = 999999999.0;
            contributionPart.formatSymbol = "$";
            contributionPart.formatPrecision = 0;
            contributionPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            contributionPart.isEnabled = false;
            // With a null targetSaving, this part and the employer part below get no value, while
            // the outside part further down falls back to a formatted zero.
            if (targetSaving != null) {
                contributionPart.value = FormatNumberUtils.formatCurrency(targetSaving.inPlanEmployeeContribution, true, false, true, 0);
            }
            employeeFormField.parts.add(contributionPart);
            // 2. Employer match contribution
            FormFieldPart employerPart = new FormFieldPart();
            // The employer match part is disabled and skipped by updateRequest for the same reason
            // as the contribution part above.
            employerPart.id = TARGET_SAVING_EMPLOYER_CONTRIBUTIONS_ID;
            employerPart.name = StringUtils.getResourceString(R.string.empower_form_employer_contributions);
            employerPart.type = "TEXT";
            employerPart.characterSet = "NUMERIC";
            employerPart.minValue = 0.0;
            employerPart.maxValue = 999999999.0;
            employerPart.formatSymbol = "$";
            employerPart.formatPrecision = 0;
            employerPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            employerPart.isEnabled = false;
            if (targetSaving != null) {
                employerPart.value = FormatNumberUtils.formatCurrency(targetSaving.inPlanEmployerMatch, true, false, true, 0);
            }
            employeeFormField.parts.add(employerPart);
        }
        prompts.add(employeeFormField);

        // Text field to enter outside contributions
        FormField outsideFormField = new FormField();
        // Declared outside the block because the employee total below adds it, so the outside
        // block must run before the totals are built.
        double targetSavingsValue = 0d;
        {
            outsideFormField.label = StringUtils.getResourceString(R.string.empower_form_outside_contributions);
            FormFieldPart outsideContributions = new FormFieldPart();
            outsideContributions.id = TARGET_SAVING_OUTSIDE_VALUE;
            outsideContributions.type = "TEXT";
            outsideContributions.characterSet = "NUMERIC";
            outsideContributions.minValue = 0.0;
            outsideContributions.maxValue = 999999999.0;
            outsideContributions.formatSymbol = "$";
            outsideContributions.formatPrecision = 0;
            outsideContributions.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            // This is the only editable amount in the DC set, and its id is the one updateRequest
            // validates for DC customers.
            outsideContributions.isEnabled = true;
            if (targetSaving != null) {
                // syncWithRP chooses the annual outside value, otherwise the current-year one. For
                // example, syncWithRP true with annualSavingsOutsideValue 2000 prefills 2000.
                targetSavingsValue = targetSaving.syncWithRP ?
                        targetSaving.annualSavingsOutsideValue : targetSaving.currentYearTargetSavingsOutsideValue;
            }
            outsideContributions.value = FormatNumberUtils.formatCurrency(
                    targetSavingsValue, true, false, true, 0);
            outsideFormField.parts.add(outsideContributions);
        }
        prompts.add(outsideFormField);

        // If needed, add RP sync checkbox
        if (FlavorUtils.isPC()) {
            FormFieldPart checkBoxFieldPart = new FormFieldPart();
            checkBoxFieldPart.id = SYNC_WITH_RP;
            checkBoxFieldPart.type = "CHECKBOX";
            // Map the opposite value of sync with rp from TS output
            checkBoxFieldPart.value = (targetSaving != null && !targetSaving.syncWithRP) ? "true" : "false";
            // The description embeds the current year, formatted as yyyy.
            outsideFormField.checkboxDescription = StringUtils.getResourceString(R.string.form_no_rp_sync_annualsavings,
                    DateUtils.convertTodayToFormattedString("yyyy", false));
            outsideFormField.displayCheckbox = true;
            outsideFormField.parts.add(checkBoxFieldPart);
        }

        // Totals are added only when FlavorUtils.isPC() is false. Both parts are disabled and use
        // a different formatCurrency flag set from the prefilled editable amounts.
        if (!FlavorUtils.isPC()) {
            FormField totalsFormField = new FormField();
            {
                FormFieldPart employeeTotalContributions = new FormFieldPart();
                employeeTotalContributions.id = TARGET_SAVING_EMPLOYEE_TOTAL_VALUE;
                employeeTotalContributions.type = "TEXT";
                employeeTotalContributions.name = StringUtils.getResourceString(R.string.empower_form_employee_total_contributions);
                employeeTotalContributions.characterSet = "NUMERIC";
                employeeTotalContributions.minValue = 0.0;
                employeeTotalContributions.maxValue = 999999999.0;
                employeeTotalContributions.formatSymbol = "$";
                employeeTotalContributions.formatPrecision = 0;
                employeeTotalContributions.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                employeeTotalContributions.isEnabled = false;
                double employeeTotalContributionsValue = 0d;
                if (targetSaving != null) {
                    // The employee total is the in-plan contribution plus the outside amount
                    // chosen above, e.g. 5000 + 2000 = 7000. With no targetSaving it stays 0.
                    employeeTotalContributionsValue = targetSaving.inPlanEmployeeContribution + targetSavingsValue;

                }
                employeeTotalContributions.value = FormatNumberUtils.formatCurrency(employeeTotalContributionsValue, false, false, false, 0);
                totalsFormField.parts.add(employeeTotalContributions);
            }
            {
                FormFieldPart employerTotalContributions = new FormFieldPart();
                employerTotalContributions.id = TARGET_SAVING_EMPLOYER_TOTAL_ID;
                employerTotalContributions.name = StringUtils.getResourceString(R.string.empower_form_employer_total_contributions);
                employerTotalContributions.type = "TEXT";
                employerTotalContributions.characterSet = "NUMERIC";
                employerTotalContributions.minValue = 0.0;
                employerTotalContributions.maxValue = 999999999.0;
                employerTotalContributions.formatSymbol = "$";
                employerTotalContributions.formatPrecision = 0;
                employerTotalContributions.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                employerTotalContributions.isEnabled = false;
                double employerTotalContributionsValue = 0d;
                if (targetSaving != null) {
                    // The employer total is only the in-plan employer match, with no outside
                    // portion added.
                    employerTotalContributionsValue = targetSaving.inPlanEmployerMatch;
                }
                employerTotalContributions.value = FormatNumberUtils.formatCurrency(employerTotalContributionsValue, false, false, false, 0);
                totalsFormField.parts.add(employerTotalContributions);
            }
            prompts.add(totalsFormField);
        }

        return prompts;
    }

    /**
     * Method to get default form field prompt
     * @param targetSaving current target saving, may be null
     * @return the annual savings form field
     */
    public static FormField getPrompt(TargetSaving targetSaving) {
        // This is a required single-part field, and its part id TARGET is the one updateRequest
        // validates for users who are not DC customers.
        FormField prompt1 = new FormField();
        prompt1.isRequired = true;
        prompt1.label = StringUtils.getResourceString(R.string.form_question_annualsavings);
        FormFieldPart part1 = new FormFieldPart();
        part1.id = TARGET;
        part1.informationalText = StringUtils.getResourceString(R.string.form_info_annualsavings);
        part1.type = "TEXT";
        part1.characterSet = "NUMERIC";
        part1.minValue = 0.0;
        part1.maxValue = 999999999.0;
        part1.formatSymbol = "$";
        part1.formatPrecision = 0;
        part1.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        if (targetSaving != null) {
            // Same selection rule as the DC outside value: annualSavings when syncWithRP is true,
            // else currentYearTargetSavings. With a null targetSaving the part is left without a
            // value.
            double savings = targetSaving.syncWithRP ? targetSaving.annualSavings :
                    targetSaving.currentYearTargetSavings;
            part1.value = FormatNumberUtils.formatCurrency(savings, true, false, true, 0);
        }
        prompt1.parts.add(part1);
        // If needed, add RP sync checkbox
        if (FlavorUtils.isPC()) {
            FormFieldPart checkBoxFieldPart = new FormFieldPart();
            checkBoxFieldPart.id = SYNC_WITH_RP;
            checkBoxFieldPart.type = "CHECKBOX";
            // Map the opposite value of sync with rp from TS output
            checkBoxFieldPart.value = (targetSaving != null && !targetSaving.syncWithRP) ? "true" : "false";
            prompt1.checkboxDescription = StringUtils.getResourceString(R.string.form_no_rp_sync_annualsavings,
                    DateUtils.convertTodayToFormattedString("yyyy", false));
            prompt1.displayCheckbox = true;
            prompt1.parts.add(checkBoxFieldPart);
        }
        return prompt1;
    }

    /**
     * Method to update and validate web request based on user type
     *
     * @param formField form field with the entered values
     * @param request request to fill
     * @return whether the entered savings value is valid
     */
    public static boolean updateRequest(FormField formField, WebRequest request) {

        // Copies each part into the request under its id, skipping the in-plan contribution,
        // employer contribution and employer total ids, which hold read-only figures.
        for (FormFieldPart part : formField.parts) {
            if (TARGET_SAVING_IN_PLAN_CONTRIBUTIONS_ID.equals(part.id) ||
                    TARGET_SAVING_EMPLOYER_CONTRIBUTIONS_ID.equals(part.id) ||
                    TARGET_SAVING_EMPLOYER_TOTAL_ID.equals(part.id)) {
                continue;
            }
            request.setParameter(part.id, part.value);
        }
        // Set RP sync value
        String syncRP = request.getParameter(SYNC_WITH_RP);
        // A checkbox value of "true", in any case, becomes syncWithRP "false". "false", any other
        // text or an absent parameter becomes "true", so a form without the checkbox sends
        // syncWithRP "true".
        request.setParameter(SYNC_WITH_RP,
                (syncRP != null && syncRP.equalsIgnoreCase("true")) ? "false" : "true");

        // Validates the amount the user types in: the outside value for DC customers and the
        // TARGET part otherwise, using the same condition as getPrompts.
        String annualSavings = request.getParameter(!FlavorUtils.isPC() && BaseProfileManager.getInstance().isDCCustomer() ?
                TARGET_SAVING_OUTSIDE_VALUE : TARGET);
        // The parameters are already set on the request even when false is returned here or below.
        if (TextUtils.isEmpty(annualSavings)) {
            return false;   // Invalid value
        }
        double amount = FormatNumberUtils.getNumberFromString(annualSavings);
        // These bounds match the parts' minValue and maxValue. For example, 1000000000 fails,
        // while 0 and 999999999 pass.
        if (amount < 0 || amount > 999999999) {
            return false;   // Invalid value
        }
        return true;
    }
}
