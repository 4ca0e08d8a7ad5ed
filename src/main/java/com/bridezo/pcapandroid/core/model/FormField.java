/*
 * Models one form prompt built from FormFieldParts, plus display flags, validation, and ways to
 * serialize the part values. The field counts as an image, checkbox, dropdown and so on when any
 * of its parts does. The raw depends string is parsed lazily by setDependencies into an id, an
 * operator and a value the first time a dependency query runs. hasDependencyOnPromptPartValue then
 * evaluates that rule against a prompt part's value as a quoted-string comparison or a
 * slash-delimited regex. getMap gathers the values of required, enabled parts into a map keyed by
 * part id.
 */
package com.bridezo.pcapandroid.core.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormField implements Serializable, Cloneable {

    /**
     * Callback for loading fields: success delivers the field list, failure delivers an error
     * code, an error name and a list of PCError.
     */
    public interface GetFormFieldsListener {
        void onFormFieldListenerComplete(ArrayList<FormField> fields);
        void onFormFieldListenerError(int errorCode, String errorName, List<PCError> errorArray);
    }

    public static final String DEFAULT_ERROR_MSG = "DEFAULT_ERROR_MSG";

    public enum StartAgeDuration {
        NONE,
        FOR_LIFE,
        ONCE,
        FOR_SET_NUMBER_OF_YEARS,
    }

    public enum COLADisplayStatus {
        NONE,
        VALID,
        IRRELEVANT,
    }

    /**
     * When false, getValidationErrorMessage returns null without checking, and getMap skips this
     * field's parts.
     */
    public boolean isRequired = true;
    public List<FormFieldPart> parts = new ArrayList<>();
    public String label = "";
    public boolean isUsername = false;
    public boolean isPassword = false;
    public boolean isQuestion = false;
    public boolean isAnswer = false;
    public long personId = -1;
    /**
     * Set by both setDisplayUseDashboard and setColaDisplayStatus, so the later of those calls
     * decides its value.
     */
    public boolean displayCheckbox = false;
    public String checkboxDescription = "";
    public boolean displayUseDashboard = false;
    public double dashboardValue = 0;
    public StartAgeDuration startAgeDuration = StartAgeDuration.NONE;
    public boolean checkBoxTogglesTextField = false;
    public String informationalText = null;
    public String selectionDescription = null;
    public String hint = null;
    public COLADisplayStatus colaDisplayStatus = COLADisplayStatus.NONE;

    public HashMap<String, String> errorMessageMap = new HashMap<String, String>();

    //Dependency Strings (these strings are set in setDependencies method)
    public String depends = null;       //Depends string as presented by server which contains value, operator, and id.
    public String dependsId = null;     //This is the name of the prompt that the field depends upon.
    public String dependsOperator = null;   //This is the operator of the relationship between the prompt and value.
    public String dependsValue = null;      //This is the value that the prompt must be to allow the field to be editable.
    public HashMap<String, String> additionalAttributes = new HashMap<>();

    @Override
    public Object clone() {
        // Parts are cloned one by one, so the copy can be edited without touching the original's
        // parts. If parts is null, the copy keeps its default empty list.
        FormField clonedObject = new FormField();
        clonedObject.isRequired = this.isRequired;
        if (this.parts != null) {
            clonedObject.parts = new ArrayList<>();
            for (FormFieldPart part : this.parts) {
                clonedObject.parts.add((FormFieldPart) part.clone());
            }
        }
        if (this.label != null) {
            clonedObject.label = new String(this.label);
        }
        clonedObject.isUsername = this.isUsername;
        clonedObject.isPassword = this.isPassword;
        clonedObject.isQuestion = this.isQuestion;
        clonedObject.isAnswer = this.isAnswer;
        clonedObject.personId = this.personId;
        clonedObject.displayCheckbox = this.displayCheckbox;
        if (this.checkboxDescription != null) {
            clonedObject.checkboxDescription = new String(this.checkboxDescription);
        }
        clonedObject.displayUseDashboard = this.displayUseDashboard;
        clonedObject.dashboardValue = this.dashboardValue;
        clonedObject.startAgeDuration = this.startAgeDuration;
        clonedObject.checkBoxTogglesTextField = this.checkBoxTogglesTextField;
        if (this.informationalText != null) {
            clonedObject.informationalText = new String(this.informationalText);
        }
        if (this.selectionDescription != null) {
            clonedObject.selectionDescription = new String(this.selectionDescription);
        }
        if (this.hint != null) {
            clonedObject.hint = new String(this.hint);
        }
        clonedObject.colaDisplayStatus = this.colaDisplayStatus;

        if (this.depends != null) {
            clonedObject.depends = new String(this.depends);
        }
        if (this.dependsId != null) {
            clonedObject.dependsId = new String(this.dependsId);
        }
        if (this.dependsOperator != null) {
            clonedObject.dependsOperator = new String(this.dependsOperator);
        }
        if (this.dependsValue != null) {
            clonedObject.dependsValue = new String(this.dependsValue);
        }

        if (this.additionalAttributes != null) {
            // HashMap.clone is shallow, but keys and values are immutable Strings, so the copy
            // behaves independently.
            clonedObject.additionalAttributes = (HashMap<String, String>) this.additionalAttributes.clone();
        }

        return clonedObject;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    public static String defaultCheckboxDescription(Context context) {
        return context.getString(R.string.form_question_calculatedValuePreference);
    }

    /**
     * With a displayed checkbox, one part is treated as the checkbox rather than a horizontal
     * input: 3 parts give 2, a single part still gives 1, and null parts give 0.
     */
    public int numHorizontalParts() {
        int numHorizontalParts = 0;
        if (this.parts != null) {
            numHorizontalParts = this.parts.size();
            if (numHorizontalParts > 1 && this.displayCheckbox) {
                numHorizontalParts--;
            }
        }
        return numHorizontalParts;
    }

    public boolean isImage() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isImage()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCheckBox() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isCheckBox()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any checkbox part holds "CALCULATED" in any letter case.
     */
    public boolean isCheckBoxCalculated() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isCheckBox() && part.value.equalsIgnoreCase("CALCULATED")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDropDown() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isDropDown()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSlider() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isSlider()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMultiOptions() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isMultiOptions()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isZestimate() {
        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (part.isZestimate()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the field is not required or every non-image part passes. Otherwise
     * returns the message for the first failing part. The message names the part, or the field
     * label when the part has no name.
     */
    public String getValidationErrorMessage() {
        String errorMsg = null;
        if (!this.isRequired) {
            return errorMsg;
        }

        int partsCount = 0;
        if (this.parts != null) {
            partsCount = this.parts.size();
        }

        for (int i = 0; i < partsCount; ++i) {
            FormFieldPart part = this.parts.get(i);
            if (part.isImage()) {
                continue;
            }
            int length = 0;
            if (part.value != null) {
                length = part.value.length();
            }
            // A whitespace-only value counts as missing, but the bounds below use the untrimmed
            // length. With minLength 4, "abc" fails as too short, while " abc" passes.
            if (length == 0 || part.value.trim().isEmpty()) {
                return StringUtils.getResourceString(R.string.form_error_input_missing, (TextUtils.isEmpty(part.name)) ? this.label : part.name);
            } else if (part.minLength > 0 && length < part.minLength) {
                return StringUtils.getResourceString(R.string.form_error_input_short, (TextUtils.isEmpty(part.name)) ? this.label : part.name, part.minLength);
            } else if (part.maxLength > 0 && length > part.maxLength) {
                return StringUtils.getResourceString(R.string.form_error_input_long, (TextUtils.isEmpty(part.name)) ? this.label : part.name, part.maxLength);
            }
        }

        return errorMsg;
    }

    /**
     * Builds comma-separated "id":"value" pairs without surrounding braces, using the
     * quote-formatted id and value and skipping image parts. Example: user "bob" and an empty
     * non-optional password give "" when includeEmptyParams is false, and
     * "user":"bob","password":"" when it is true. Empty optional parts are left out when empty
     * params are excluded.
     */
    public String getInputCredentials(boolean includeEmptyParams) {
        StringBuilder ret = new StringBuilder();
        int partsCount = 0;

        if (this.parts != null) {
            partsCount = this.parts.size();
        }
        for (int i = 0; i < partsCount; ++i) {
            FormFieldPart part = this.parts.get(i);
            if (part.isImage()) {
                continue;
            }
            if (TextUtils.isEmpty(part.value)) {
                if (includeEmptyParams) {
                    if (ret.toString().length() > 0) {
                        ret.append(",");
                    }
                    ret.append("\"" + part.getQuoteFormattedPartId() + "\":\"\"");
                } else if (!part.isOptional) {
                    // One empty required part discards everything built so far, so callers get an
                    // empty string rather than a partial list.
                    return "";
                }
            } else {
                if (ret.toString().length() > 0) {
                    ret.append(",");
                }
                ret.append("\"" + part.getQuoteFormattedPartId() + "\":\"" + part.getQuoteFormattedValue() + "\"");
            }
        }

        return ret.toString();
    }

    /**
     * True only when at least two parts have names; a single named part gives false.
     */
    public boolean hasSubLabels() {
        boolean hasSubLabels = false;
        int count = 0;

        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (!TextUtils.isEmpty(part.name)) {
                    if (++count > 1) {
                        hasSubLabels = true;
                        break;
                    }
                }
            }
        }

        return hasSubLabels;
    }

    public boolean hasFooter() {
        boolean hasFooter = false;

        if (this.parts != null) {
            for (FormFieldPart part : this.parts) {
                if (!TextUtils.isEmpty(part.footer)) {
                    hasFooter = true;
                    break;
                }
            }
        }

        return hasFooter;
    }

    /**
     * Only a strictly longer footer replaces the current one, so on a tie the earlier part wins.
     * Returns null when no part has a footer.
     */
    public String longestFooter() {
        String longestFooter = null;

        if (this.parts != null) {
            String footer;
            for (FormFieldPart part : this.parts) {
                footer = part.footer;
                if (!TextUtils.isEmpty(footer)) {
                    if (longestFooter == null || longestFooter.length() < footer.length()) {
                        longestFooter = footer;
                    }
                }
            }
        }

        return longestFooter;
    }

    /**
     * Parses depends only while dependsId is still null. For "age>=18" the id is "age", the
     * operator ">=" and the value "18". The two-character operators are listed before the single
     * characters, so ">=" is not split into ">" with the value "=18".
     */
    public final void setDependencies() {
        final String DEPENDENCY_REGEX = "^([\\w,.,[,\\\\]]+)((?:>=)|(?:<=)|(?:=~)|[>,<,=])(.+)$";
        if (this.dependsId == null && this.depends != null && !TextUtils.isEmpty(this.depends)) {
            Pattern p = Pattern.compile(DEPENDENCY_REGEX);
            Matcher m = p.matcher(this.depends);
            // A depends string that does not match leaves dependsId null, so each later dependency
            // query parses it again.
            if (m.matches()) {
                // matches() anchors the whole input, so group 0 equals the original depends
                // string.
                this.depends = m.group(0);
                this.dependsId = m.group(1); //This is the name of the prompt that the field depends upon.
                this.dependsOperator = m.group(2); //This is the operator of the relationship between the prompt and value.
                String value = m.group(3);
                if (value != null && !TextUtils.isEmpty(value)) {
                    this.dependsValue = value; //This is the value that the prompt must be to allow the field to be editable.
                }
            }
        } else if (this.dependsId == null) {
            this.depends = "";
            this.dependsId = "";
        }
    }

    /**
     * A dependency counts only when the id, the operator and the value all parsed as non-empty.
     */
    public boolean hasDependency() {
        boolean hasDependency = false;
        if (this.dependsId == null) {
            this.setDependencies();
        }
        if (!TextUtils.isEmpty(this.dependsId)
                && !TextUtils.isEmpty(this.dependsOperator)
                && !TextUtils.isEmpty(this.dependsValue)) {
            hasDependency = true;
        }
        return hasDependency;
    }

    public boolean hasDependencyOnPromptPart(@Nullable FormFieldPart promptPart) {
        if (this.dependsId == null) {
            this.setDependencies();
        }

        // The prompt part's id must equal the parsed id exactly, including letter case.
        return (promptPart != null && !TextUtils.isEmpty(this.dependsId) && this.dependsId.equals(promptPart.id));
    }

    /**
     * The form of dependsValue picks the evaluator: "\"CA\"" is compared as a string, and "/^A/"
     * is matched as a regex. An unquoted value such as 18 fits neither form and gives false.
     */
    public boolean hasDependencyOnPromptPartValue(@Nullable FormFieldPart promptPart) {
        if (hasDependency() && promptPart != null && hasDependencyOnPromptPart(promptPart)) {
            if (isDependsValueStringPattern(dependsValue)) {
                return evaluateDependsAsStringEquation(dependsValue, promptPart.value, dependsOperator);
            } else if (isDependsValueRegexPattern(dependsValue)) {
                return evaluateDependsAsRegexEquation(dependsValue, promptPart.value);
            }
        }
        return false;
    }

    public static boolean isDependsValueStringPattern(@Nullable String dependsValue) {
        if (dependsValue == null) {
            return false;
        }
        // Needs a double quote at both ends with at least one character between, so "\"\"" is not
        // a string pattern.
        final String STRING_VALUE_PATTERN = "^\"(.+)\"$";
        Pattern p = Pattern.compile(STRING_VALUE_PATTERN);
        Matcher m = p.matcher(dependsValue);
        return m.find();
    }

    public static boolean evaluateDependsAsStringEquation(@Nullable String dependsValue, @Nullable String promptPartValue, @Nullable String dependsOperator) {
        boolean dependsOnPromptPartValue = false;

        if (dependsValue != null && promptPartValue != null && dependsOperator != null) {
            // Every double quote is removed, including any inside the value.
            String cleanDependsValue = dependsValue.replace("\"", "");
            try {
            // "=" is an exact, case-sensitive match, and "=~" is a substring test: "\"CA\"" with
            // "=~" is true for "CALIFORNIA". Any operator not listed leaves the result false.
            switch (dependsOperator) {
                case "=":
                    dependsOnPromptPartValue = (cleanDependsValue.equals(promptPartValue));
                    break;
                case "=~":
                    dependsOnPromptPartValue = (promptPartValue.contains(cleanDependsValue));
                    break;
                // The prompt value is on the left side of the comparison. For depends age>"18"
                // and a prompt value of "20", this evaluates 20 > 18, which is true. A
                // non-numeric operand gives false.
                case ">":
                    dependsOnPromptPartValue = (Double.parseDouble(promptPartValue) > Double.parseDouble(cleanDependsValue));
                    break;
                case "<":
                    dependsOnPromptPartValue = (Double.parseDouble(promptPartValue) < Double.parseDouble(cleanDependsValue));
                    break;
                case ">=":
                    dependsOnPromptPartValue = (Double.parseDouble(promptPartValue) >= Double.parseDouble(cleanDependsValue));
                    break;
                case "<=":
                    dependsOnPromptPartValue = (Double.parseDouble(promptPartValue) <= Double.parseDouble(cleanDependsValue));
                    break;
            }
            } catch (NumberFormatException e) {
                dependsOnPromptPartValue = false;
            }
        }
        return dependsOnPromptPartValue;
    }

    public static boolean isDependsValueRegexPattern(@Nullable String dependsValue) {
        if (dependsValue == null) {
            return false;
        }
        // Needs a slash at both ends with at least one character between, as in "/^A/".
        final String REGEX_VALUE_PATTERN = "^/(.+)/$";
        Pattern p = Pattern.compile(REGEX_VALUE_PATTERN);
        Matcher m = p.matcher(dependsValue);
        return m.find();
    }

    public static boolean evaluateDependsAsRegexEquation(@Nullable String dependsValue, @Nullable String promptPartValue) {
        boolean dependsOnPromptPartValue = false;
        if (dependsValue != null && promptPartValue != null) {
            // Every slash is removed, including any inside the pattern. find() accepts a match
            // anywhere in the value. An invalid pattern makes Pattern.compile throw
            // PatternSyntaxException, which is not caught here.
            String cleanDependsValue = dependsValue.replace("/","");
            Pattern p = Pattern.compile(cleanDependsValue);
            Matcher m = p.matcher(promptPartValue);
            dependsOnPromptPartValue = m.find();
        }
        return dependsOnPromptPartValue;
    }

    /**
     * Showing the dashboard option also shows the checkbox, and hiding it hides the checkbox.
     */
    public void setDisplayUseDashboard(boolean displayUseDashboard) {
        this.displayUseDashboard = displayUseDashboard;
        this.displayCheckbox = displayUseDashboard;
    }

    public void setColaDisplayStatus(COLADisplayStatus colaDisplayStatus) {
        this.colaDisplayStatus = colaDisplayStatus;
        // Every COLA status other than NONE shows the checkbox.
        this.displayCheckbox = (colaDisplayStatus != COLADisplayStatus.NONE);
    }

    /**
     * True only when every part has an empty value and an empty valueArray; a field with no parts
     * also gives true.
     */
    public boolean hasEmptyValues() {
        for (FormFieldPart part : this.parts) {
            if (!TextUtils.isEmpty(part.value) || !part.valueArray.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds entries to the caller's map rather than returning a new one. A part id seen again
     * overwrites the earlier entry. Multi-option parts become a bracketed, unquoted id list:
     * valueArray ["1","2"] gives "[1,2]", and a null array gives "[]". Other parts store their raw
     * value, which may be null.
     */
    public static void getMap(@NonNull Map<String, String> ret, @Nullable List<FormField> promptFields) {
        if (promptFields == null || promptFields.isEmpty()) {
            return;
        }
        for (FormField field : promptFields) {
            for (FormFieldPart part : field.parts) {
                if (field.isRequired && part.isEnabled) {
                    if (part.isMultiOptions()) {
                        StringBuilder initialValue = new StringBuilder("[");
                        if (part.valueArray != null) {
                            for (String id : part.valueArray) {
                                // The builder already holds "[", so a length above 1 means an id
                                // has been added and needs a separating comma.
                                if (initialValue.toString().length() > 1) {
                                    initialValue.append(",");
                                }
                                initialValue.append(id);
                            }
                        }
                        initialValue.append("]");
                        ret.put(part.id, initialValue.toString());
                    } else {
                        ret.put(part.id, part.value);
                    }
                }
            }
        }
    }

}
