/*
 * Builds the profile form prompts for income, salary, investable assets and employer sponsor
 * choice, and writes a submitted form part back onto a Person. Each prompt builder gives its
 * FormFieldPart an id such as "income.salary". getUpdatePerson later splits that id on dots to
 * decide which Person field to check and set, so the ids the builders write and the strings
 * getUpdatePerson matches must stay in step. getUpdateParams, and parts whose first segment is
 * neither "income" nor "relationship", are passed to a PCBManagerDelegate when one is registered.
 * Labels and help text depend on FlavorUtils.isPC() and on whether the person is a spouse.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.UserStage;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCBManagerDelegate;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The class has only static methods and keeps no state between calls.
 */
public class PersonFlavorUtils {

    /**
     * Checks one submitted part and, if it passes, writes its value onto the given Person in
     * place. Returns the error text to show, or null when the input is accepted or no branch
     * applies. A failed range check or an empty required entry leaves the Person unchanged.
     */
    public static String getUpdatePerson(Person person, FormField field, FormFieldPart part) {
        String errorMsg = null;
        // Pattern.quote makes the dot literal, because split takes a regex; "income.salary"
        // becomes ["income", "salary"].
        String [] partIds = part.id.split(Pattern.quote("."));
        String category = partIds[0];

        if (category.equals("income")) {
            String subCategory;

            if (partIds.length > 1) {
                subCategory = partIds[1];
            } else {
                // An id of just "income" has no subcategory, so nothing is checked or stored and
                // null is returned.
                return errorMsg;
            }

            if (subCategory.equals("salary")) {
                String error;
                // The message is built before the value is checked. A spouse with a first name is
                // named in it, a spouse without one is called by the lowercased your_spouse text,
                // and the main person gets the version with no name.
                if (person.isSpouse() && person.name != null && !TextUtils.isEmpty(person.name.firstName)) {
                    error = StringUtils.getResourceString(R.string.form_error_income_salary_with_person,
                            person.name.firstName,
                            FormatNumberUtils.formatCurrency(part.minValue, true, false,
                                    true, 0),
                            FormatNumberUtils.formatCurrency(part.maxValue, true, false,
                                    true, 0));
                } else if (person.isSpouse()) {
                    error = StringUtils.getResourceString(R.string.form_error_income_salary_with_person,
                            StringUtils.getResourceString(R.string.your_spouse).toLowerCase(),
                            FormatNumberUtils.formatCurrency(part.minValue, true, false,
                                    true, 0),
                            FormatNumberUtils.formatCurrency(part.maxValue, true, false,
                                    true, 0));
                } else {
                    error = StringUtils.getResourceString(R.string.form_error_income_salary,
                            FormatNumberUtils.formatCurrency(part.minValue, true, false,
                                    true, 0),
                            FormatNumberUtils.formatCurrency(part.maxValue, true, false,
                                    true, 0));
                }
                // An empty entry is an error only when the field is required and the part is not
                // optional; otherwise it leaves the stored salary as it was.
                if (field.isRequired && !part.isOptional && TextUtils.isEmpty(part.value)) {
                    errorMsg = error;
                } else if (!TextUtils.isEmpty(part.value)) {
                    // Text that Double.parseDouble cannot read throws NumberFormatException out of
                    // this method instead of producing an error message.
                    double value = Double.parseDouble(part.value);
                    // A maxValue of 0 or less turns off the upper bound. With the builders' range
                    // of 0 to 999999999, -5 fails the lower check and 1000000000 fails the upper
                    // one.
                    if (value < part.minValue ||
                            ((part.maxValue > 0 && value > part.maxValue))) {
                        errorMsg = error;
                    } else {
                        // IncomeValue is created on demand, so a person with no income record can
                        // still receive a first value.
                        if (person.income == null) {
                            person.income = new IncomeValue();
                        }
                        person.income.salary = value;
                    }
                }
            } else if (subCategory.equals("otherEmploymentIncome")) {
                String error = StringUtils.getResourceString(R.string.form_error_income_other_employment_income,
                       FormatNumberUtils.formatCurrency(part.minValue, true, false,
                                true, 0),
                       FormatNumberUtils.formatCurrency(part.maxValue, true, false,
                                true, 0));
                if (field.isRequired && !part.isOptional && TextUtils.isEmpty(part.value)) {
                    errorMsg = error;
                } else if (!TextUtils.isEmpty(part.value)) {
                    double value = Double.parseDouble(part.value);
                    if (value < part.minValue ||
                            ((part.maxValue > 0 && value > part.maxValue))) {
                        errorMsg = error;
                    } else {
                        if (person.income == null) {
                            person.income = new IncomeValue();
                        }
                        person.income.otherEmploymentIncome = value;
                    }
                }
            } else if (subCategory.equals("otherNonEmploymentIncome")) {
                String error = StringUtils.getResourceString(R.string.form_error_income_other_nonemployment_income,
                    FormatNumberUtils.formatCurrency(part.minValue, true, false,
                            true, 0),
                    FormatNumberUtils.formatCurrency(part.maxValue, true, false,
                            true, 0));
                if (field.isRequired && !part.isOptional && TextUtils.isEmpty(part.value)) {
                    errorMsg = error;
                } else if (!TextUtils.isEmpty(part.value)) {
                    double value = Double.parseDouble(part.value);
                    if (value < part.minValue ||
                            ((part.maxValue > 0 && value > part.maxValue))) {
                        errorMsg = error;
                    } else {
                        if (person.income == null) {
                            person.income = new IncomeValue();
                        }
                        person.income.otherNonEmploymentIncome = value;
                    }
                }
            }
        } else if (category.equals("relationship")) {
            // An empty relationship is an error only when the field is required, and it never
            // clears a relationship already stored.
            if (TextUtils.isEmpty(part.value)) {
                if (field.isRequired) {
                    errorMsg = StringUtils.getResourceString(R.string.form_error_relationship);
                }
            } else {
                person.relationship = part.value;
            }
        } else {
            // Any other category, such as the "investableAssets.USER_INPUT" part built below, goes
            // to the registered delegate, and its result is returned as is. With no delegate the
            // method returns null and changes nothing.
            PCBManagerDelegate moduleDelegate = PCModuleDelegateManager.getInstance().getDelegate(PCBManagerDelegate.class);
            if (moduleDelegate != null) {
                return moduleDelegate.getUpdatePerson(person, field, part);
            }
        }
        return errorMsg;
    }

    /**
     * Passes the current and previous person, the flag and the params builder to the delegate and
     * returns its answer. Without a delegate, params is left alone and the incoming hasChanged is
     * returned.
     */
    public static boolean getUpdateParams(Person person, Person oldPerson, boolean hasChanged, StringBuilder params) {
        PCBManagerDelegate moduleDelegate = PCModuleDelegateManager.getInstance().getDelegate(PCBManagerDelegate.class);
        if (moduleDelegate != null) {
            return moduleDelegate.getUpdateParams(person, oldPerson, hasChanged, params);
        }
        return hasChanged;
    }

    /**
     * Picks the read-only notice by user stage: users for whom UserStage.userIsClient is true get
     * the form_info_uneditable_onus text, and everyone else gets the generic text.
     */
    public static String getUneditableMessage() {
        String message;
        if (UserStage.userIsClient(ApplicationUtils.getApplicationContext())) {
            message = StringUtils.getResourceString(R.string.form_info_uneditable_onus);
        } else {
            message = StringUtils.getResourceString(R.string.form_info_uneditable);
        }
        return message;
    }

    /**
     * Wraps the single investable-assets field in a list, so callers can treat it like the
     * multi-field income prompts.
     */
    public static List<FormField> getInvestableAssetsPrompts(Person person, Person.PersonUpdateSource source) {
        List<FormField> prompts = new ArrayList<>();
        prompts.add(getInvestableAssetsPrompt(person, source));

        return prompts;
    }

    /**
     * Builds a required investable-assets field with a numeric dollar text part. When allowed, it
     * adds a checkbox part for the calculated-value preference.
     */
    public static FormField getInvestableAssetsPrompt(Person person, Person.PersonUpdateSource source) {
        FormField field = new FormField();
        field.personId = person.id;
        field.isRequired = true;
        field.label = StringUtils.getResourceString(R.string.form_question_investableassets);

        FormFieldPart part = new FormFieldPart();

        // The dashboard option needs three things: stored assets present, canUseDashboardData()
        // true, and the PC flavor. Later steps rely on this flag meaning person.investableAssets
        // is non-null.
        boolean enableUseDashboardAllowed = false;
        boolean isPCFlavor = FlavorUtils.isPC();
        if (person.investableAssets != null && person.investableAssets.canUseDashboardData() && isPCFlavor) {
            enableUseDashboardAllowed = true;
        }

        field.setDisplayUseDashboard(enableUseDashboardAllowed);
        // dashboardValue is the stored investableAssets amount, or 0 when there is no assets
        // record or no amount.
        field.dashboardValue = (person.investableAssets != null && person.investableAssets.investableAssets != null) ? person.investableAssets.investableAssets : 0d;

        part.id = "investableAssets.USER_INPUT";
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.minValue = 0;
        part.maxValue = 999999999;
        part.formatSymbol = "$";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;

        // For the PC flavor the value shown is getValue() as returned; only other flavors apply
        // the fallback below.
        Double assetVal = person.investableAssets != null ? person.investableAssets.getValue() : null;

        if (!isPCFlavor) {
            // Non-PC flavors show the value read-only
            part.isEnabled = false;
            // Fall back to the stored investable assets when there is no value or it isn't calculated
            if (person.investableAssets != null && (assetVal == null || !person.investableAssets.isCalculated())) {
                // Example: with the value not calculated, getValue() of 5000 and a stored
                // investableAssets of 8000, the field shows 8000. If the stored amount is null,
                // the getValue() result stays.
                if (person.investableAssets.investableAssets != null) {
                    assetVal = person.investableAssets.investableAssets;
                }
            }
        }

        // A null value leaves the text box empty instead of showing 0.
        part.value = assetVal != null ? FormatNumberUtils.formatCurrency(assetVal, false, false, false, part.formatPrecision) : "";

        // First-use screens without the dashboard option get the welcome text as a footer under
        // the part. Every other case gets the general text as the field's informational text. The
        // field never gets both.
        if (source == Person.PersonUpdateSource.FIRST_USE && !enableUseDashboardAllowed) {
            part.footer = StringUtils.getResourceString(R.string.form_info_welcome_ig_investableassets);
        } else {
            field.informationalText = StringUtils.getResourceString(R.string.form_info_investableassets);
        }
        field.parts.add(part);

        if (enableUseDashboardAllowed) {
            FormFieldPart calculatedDataPart = new FormFieldPart();
            calculatedDataPart.id = "investableAssets.calculatedValuePreference";
            calculatedDataPart.type = "CHECKBOX";
            // person.investableAssets cannot be null here, because enableUseDashboardAllowed
            // required it. The checkbox starts from the stored calculatedValuePreference.
            calculatedDataPart.value = person.investableAssets.calculatedValuePreference;
            field.parts.add(calculatedDataPart);
        }
        return field;
    }

    /**
     * Returns one field for the FORECAST and PCB sources. Otherwise it returns two fields on
     * non-PC flavors (salary, then other non-employment income) or three on PC, which adds other
     * employment income between them, in that display order.
     */
    public static List<FormField> getIncomePrompts(Person person, Person.PersonUpdateSource source) {
        List<FormField> prompts = new ArrayList<>(0);

        FormField field = new FormField();
        field.personId = person.id;
        field.isRequired = true;

        boolean showSeparate = source == Person.PersonUpdateSource.FORECAST || source == Person.PersonUpdateSource.PCB;
        if (showSeparate) {
            // Label choice: a spouse with a first name gets a question naming them, a spouse
            // without one gets the spouse prefix, and the main person gets the "your" prefix.
            // Non-PC flavors use the empower_mtr strings instead.
            if (person.isSpouse() && person.name != null && !TextUtils.isEmpty(person.name.firstName)) {
                field.label = StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_with_person : R.string.empower_mtr_form_question_income_with_person,
                        person.name.firstName);
            } else if (person.isSpouse()) {
                field.label = FlavorUtils.isPC() ? StringUtils.getResourceString(R.string.form_question_spouse_prefix,
                        StringUtils.getResourceString(R.string.form_question_income)) : StringUtils.getResourceString(R.string.empower_mtr_form_question_income_spouse);
            } else {
                field.label = FlavorUtils.isPC() ? StringUtils.getResourceString(R.string.form_question_your_prefix,
                        StringUtils.getResourceString(R.string.form_question_income)) : StringUtils.getResourceString(R.string.empower_mtr_form_question_income);
            }

            FormFieldPart part = new FormFieldPart();
            // The id must match the "income" and "salary" pair that getUpdatePerson parses. For
            // these sources only salary is asked; the other income parts are not shown.
            part.id = String.format("%s.%s", "income", "salary");
            if (person.isSpouse()) {
                field.informationalText = StringUtils.getResourceString(R.string.form_info_income_spouse);
            } else {
                field.informationalText = StringUtils.getResourceString(R.string.form_info_income);
            }
            part.type = "TEXT";
            part.characterSet = "NUMERIC";
            part.minValue = 0;
            part.maxValue = 999999999;
            part.formatSymbol = "$";
            part.formatPrecision = 0;
            Double salaryVal = person.income != null ? person.income.salary : null;
            part.value = salaryVal != null ? FormatNumberUtils.formatCurrency(salaryVal, false, false, false, part.formatPrecision) : "";
            field.parts.add(part);

            prompts.add(field);
        } else {
            // Salary comes from getSalaryPrompt without a profile, so its part id is
            // "income.salary".
            FormField field_one = getSalaryPrompt(person);
            prompts.add(field_one);

            if(FlavorUtils.isPC()) {
                FormField field_two = new FormField();
                field_two.personId = person.id;
                field_two.isRequired = true;

                if (person.isSpouse() && person.name != null && !TextUtils.isEmpty(person.name.firstName)) {
                    field_two.label = StringUtils.getResourceString(R.string.form_question_income_other_employment_income_with_person, person.name.firstName);
                } else if (person.isSpouse()) {
                    field_two.label = StringUtils.getResourceString(R.string.form_question_spouse_prefix, StringUtils.getResourceString(R.string.form_question_income_other_employment_income));
                } else {
                    field_two.label = StringUtils.getResourceString(R.string.form_question_your_prefix, StringUtils.getResourceString(R.string.form_question_income_other_employment_income));
                }

                FormFieldPart part_two = new FormFieldPart();
                part_two.id = String.format("%s.%s", "income", "otherEmploymentIncome");
                // Marking the part optional makes getUpdatePerson accept an empty entry, even
                // though the field is marked required.
                part_two.isOptional = true;
                field_two.informationalText = StringUtils.getResourceString(R.string.form_info_income_other_employment_income);
                part_two.type = "TEXT";
                part_two.characterSet = "NUMERIC";
                part_two.minValue = 0;
                part_two.maxValue = 999999999;
                part_two.formatSymbol = "$";
                part_two.formatPrecision = 0;
                // Pre-fills the current amount; a missing income record or amount shows an empty
                // box.
                Double otherEmploymentIncomeVal = person.income != null ? person.income.otherEmploymentIncome : null;
                part_two.value = otherEmploymentIncomeVal != null ? FormatNumberUtils.formatCurrency(otherEmploymentIncomeVal, false, false, false, part_two.formatPrecision) : "";
                field_two.parts.add(part_two);

                prompts.add(field_two);
            }

            FormField field_three = new FormField();
            field_three.personId = person.id;
            field_three.isRequired = true;

            if (person.isSpouse() && person.name != null && !TextUtils.isEmpty(person.name.firstName)) {
                // Only the named-spouse label changes its whole string by flavor. The other two
                // cases keep the shared prefix strings and swap only the inner question text.
                field_three.label = StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_other_nonemployment_income_with_person : R.string.empower_form_question_income_other_nonemployment_income_with_person,
                        person.name.firstName);
            } else if (person.isSpouse()) {
                field_three.label = StringUtils.getResourceString(R.string.form_question_spouse_prefix,
                        StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_other_nonemployment_income : R.string.empower_form_question_income_other_nonemployment_income));
            } else {
                field_three.label = StringUtils.getResourceString(R.string.form_question_your_prefix,
                        StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_other_nonemployment_income : R.string.empower_form_question_income_other_nonemployment_income));
            }

            FormFieldPart part_three = new FormFieldPart();
            part_three.id = String.format("%s.%s", "income", "otherNonEmploymentIncome");
            part_three.isOptional = true;
            field_three.informationalText = StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_info_income_other_nonemployment_income : R.string.empower_form_info_additional_compensation);
            part_three.type = "TEXT";
            part_three.characterSet = "NUMERIC";
            part_three.minValue = 0;
            part_three.maxValue = 999999999;
            part_three.formatSymbol = "$";
            part_three.formatPrecision = 0;
            Double otherNonEmploymentIncomeVal = person.income != null ? person.income.otherNonEmploymentIncome : null;
            part_three.value = otherNonEmploymentIncomeVal != null ? FormatNumberUtils.formatCurrency(otherNonEmploymentIncomeVal, false, false, false, part_three.formatPrecision) : "";
            field_three.parts.add(part_three);

            prompts.add(field_three);
        }

        return prompts;
    }

    public static FormField getSalaryPrompt(Person person) {
        return getSalaryPrompt(person, null);
    }

    /**
     * With a sponsor profile, the label gets the sponsor name in parentheses. The part id becomes
     * "<sponsor key>.userContextProfile.salary", and the value comes from profile.salary instead
     * of the person's income.
     */
    public static FormField getSalaryPrompt(Person person, @Nullable EmpowerContextProfile profile) {
        FormField field = new FormField();
        field.personId = person.id;
        field.isRequired = true;

        if (person.isSpouse() && person.name != null && !TextUtils.isEmpty(person.name.firstName)) {
            field.label = StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_salary_with_person : R.string.empower_form_question_income_salary_with_person,
                    person.name.firstName);
        } else if (person.isSpouse()) {
            field.label = StringUtils.getResourceString(R.string.form_question_spouse_prefix,
                    StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_salary : R.string.empower_form_question_income_salary));
        } else {
            field.label = StringUtils.getResourceString(R.string.form_question_your_prefix,
                    StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_question_income_salary : R.string.empower_form_question_income_salary));
        }

        if (profile != null) {
            field.label = field.label + " (" + profile.sponsorName + ")";
        }

        FormFieldPart part = new FormFieldPart();
        // getUpdatePerson routes by the first id segment. A profile id starts with the sponsor
        // key, so it goes to the delegate branch rather than the income branch, unless that key is
        // "income" or "relationship".
        part.id = profile == null ? String.format("%s.%s", "income", "salary") : String.format("%s.%s.%s", profile.getSponsorAndContextKey(), "userContextProfile", "salary");
        field.informationalText = StringUtils.getResourceString(FlavorUtils.isPC() ? R.string.form_info_income_salary : R.string.empower_form_info_base_salary);
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.minValue = 0;
        part.maxValue = 999999999;
        part.formatSymbol = "$";
        part.formatPrecision = 0;
        Double salaryVal;
        if (profile == null) {
            salaryVal = person.income != null ? person.income.salary : null;
        } else {
            salaryVal = profile.salary;
        }
        part.value = salaryVal != null ? FormatNumberUtils.formatCurrency(salaryVal, false, false, false, part.formatPrecision) : "";
        field.parts.add(part);

        return field;
    }

    /**
     * Builds a required options field for picking a sponsor of the main person from PersonManager.
     * The ids are the sponsor-and-context keys and the shown values are the sponsor names, kept in
     * matching order. The main person and its empowerContextProfiles list must be non-null.
     */
    public static FormField getEmpowerSponsorDropDown() {
        FormField field = new FormField();
        field.isRequired = true;

        Person mainPerson = PersonManager.getInstance().getMainPerson();
        field.personId = mainPerson.id;
        List<EmpowerContextProfile> contextProfiles = mainPerson.empowerContextProfiles;

        List<String> ids = new ArrayList<>();
        List<String> values = new ArrayList<>();

        String defaultId = "";
        for (EmpowerContextProfile profile : contextProfiles) {
            String idKey = profile.getSponsorAndContextKey();
            ids.add(idKey);
            values.add(profile.sponsorName);
            // Preselects the first non-empty key. With no profiles, the value stays "" and both
            // option lists are empty.
            if (defaultId.isEmpty()) {
                defaultId = idKey;
            }
        }

        FormFieldPart part = new FormFieldPart();
        part.id = String.format("%s.%s", "userContextProfile", "sponsor");
        part.type = "OPTIONS";
        part.validIds = ids;
        part.validValues = values;
        part.value = defaultId;
        field.parts.add(part);

        return field;
    }
}
