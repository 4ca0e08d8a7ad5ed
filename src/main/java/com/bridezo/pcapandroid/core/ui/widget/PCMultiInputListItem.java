/*
 * Builds one form row from a FormField: a label row on top, then an input row holding exactly one
 * view per FormFieldPart, in part order (an image, checkbox, dropdown or text input). The
 * constructor makes the label row, then the input row, then the part views, in that order. Later
 * calls such as updateFormFields, getInputCredentials and the getXForPartIndex helpers depend on
 * that one-to-one order: they read the input row's child at index i as the view for part i.
 * Reading values back also writes them into each part's value.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.PCQuantityTextWatcher;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class PCMultiInputListItem extends LinearLayout {

    /**
     * True when the field has no label of its own; the label row then shows each part's name in
     * columns over its input instead of one field label.
     */
    public boolean hasSubLabels;
    public FormField formField;
    public int mHalfPadding;
    public int mPadding;
    /**
     * Holds one child per part, in the same order as formField.parts; the index-based readers
     * below rely on this.
     */
    public LinearLayout inputView;
    public LinearLayout labelView;
    /**
     * Read only when a text input is built, so changing it through setIsManual does not alter
     * inputs that already exist.
     */
    public boolean isManual;

    public PCMultiInputListItem(Context context, FormField formField, String formId, boolean isManual) {
        super(context);
        // Gives the row a new generated id.
        this.setId(View.generateViewId());

        mPadding = UIUtils.getDimension(ApplicationUtils.getApplicationContext(), R.dimen.gutter);
        mHalfPadding = mPadding / 2;

        this.formField = formField;
        this.isManual = isManual;

        AutomationUtils.setAutomationTagForComponent(formField.label, this);

        setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(PCColors.defaultBackgroundColor());

        // A null or empty field label switches the row to per-part sub-labels.
        hasSubLabels = this.formField.label == null || this.formField.label.isEmpty();
        labelView = new LinearLayout(context);
        labelView.setOrientation(HORIZONTAL);
        labelView.setBackgroundColor(PCColors.defaultBackgroundColor());

        if (hasSubLabels) {
            // Each sub-label is added with weight 1, so a weight sum equal to the part count gives
            // every part an equal column; with 3 parts each name gets a third of the width.
            labelView.setWeightSum(this.formField.parts.size());
        } else if (!this.formField.isCheckBox()) {
            DefaultTextView label = new DefaultTextView(context);
            label.setSmallTextSize();
            label.setText(this.formField.label);
            label.setGravity(Gravity.LEFT);
            label.setPadding(mPadding, mHalfPadding, mPadding, mHalfPadding);

            labelView.addView(label, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (!TextUtils.isEmpty(this.formField.informationalText)) {
                String info = this.formField.informationalText;

                ImageButton button = ButtonUtils.infoButton(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                labelView.addView(button, params);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The informational text is shown as HTML in a generic dialog.
                        AlertUtils.displayGenericDialog(context, Html.fromHtml(info), null);
                    }
                });
            }
        }

        addView(labelView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The input row must exist before createParts, which adds every part view to it.
        createInputLayout(context, getInputLayoutOrientation());
        createParts(context, formId);
    }

    public int getInputLayoutOrientation() {
        // Checkbox and image fields stack their parts vertically; other fields place parts side by
        // side.
        return this.formField.isCheckBox() || this.formField.isImage() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    private void createInputLayout(Context context, int orientation) {
        inputView = new LinearLayout(context);
        inputView.setPadding(mPadding, 0, mPadding, mPadding);
        inputView.setBackgroundColor(PCColors.defaultBackgroundColor());
        inputView.setOrientation(orientation);
        // One unit of weight per part, matching the weight of 1 that dropdowns and text inputs
        // take.
        inputView.setWeightSum(this.formField.parts.size());
        addView(inputView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void createParts(Context context, String formId) {
        for (FormFieldPart part : this.formField.parts) {
            if (hasSubLabels && part.name != null && !part.name.isEmpty()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
                DefaultTextView label = new DefaultTextView(context);
                label.setBackgroundColor(PCColors.defaultBackgroundColor());
                label.setSmallTextSize();
                label.setText(part.name);
                label.setGravity(Gravity.LEFT);
                label.setPadding(0, mHalfPadding, 0, mHalfPadding);
                // Horizontal padding is set on the whole label row so the sub-labels line up with
                // the padded input row below.
                labelView.setPadding(mPadding, 0, mPadding, 0);

                labelView.addView(label, params);
            }

            if (part.isImage()) {
                // The image takes weight 2 but counts only one part, so one extra unit is added.
                // With 2 parts, one an image, the sum goes from 2 to 3 and the image gets two
                // thirds of the height.
                inputView.setWeightSum(inputView.getWeightSum() + 1.f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 2.f);
                params.setMargins(mHalfPadding, mHalfPadding, mHalfPadding, mHalfPadding);
                // Any image part forces the input row vertical, even for a field that started
                // horizontal.
                inputView.setOrientation(LinearLayout.VERTICAL);

                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setMinimumHeight(UIUtils.dpToPixel(getContext(), 44));
                inputView.addView(imageView, params);

                imageView.setImageBitmap(part.getImage());
            } else if (part.isCheckBox()) {
                // The field label, not the part name, is handed to the checkbox.
                createCheckBox(context, part, this.formField.label);
            } else if (part.isDropDown()) {
                createDropDown(context, part);
            } else {
                createTextInput(context, part, formId);
            }
        }
    }

    public void createCheckBox(Context context, FormFieldPart part, String formField) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
        PCCheckBox checkbox = new PCCheckBox(context, part.isChecked(), formField);
        inputView.addView(checkbox, params);
        AutomationUtils.setAutomationTagForComponent(part.id, checkbox);
    }

    public void createDropDown(Context context, FormFieldPart part) {
        // Weight splits whichever direction the row runs: equal widths when horizontal, equal
        // heights when vertical.
        LinearLayout.LayoutParams params = inputView.getOrientation() == LinearLayout.HORIZONTAL ?
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f) :
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.f);
        PCSpinner dropdown;
        // An empty placeholder falls back to the select string resource.
        if (TextUtils.isEmpty(part.placeholderValue)) {
            dropdown = new PCSpinner(context, part.validValues, R.string.select, false);
        } else {
            dropdown = new PCSpinner(context, part.validValues, part.placeholderValue, false);
        }
        dropdown.setDropdownIds(part.validIds);

        // The stored value is an id; the first matching entry in validIds is selected. If no id
        // matches, the spinner keeps its default selection.
        if (!TextUtils.isEmpty(part.value)) {
            for (int i = 0; i < part.validIds.size(); i++) {
                if (part.validIds.get(i).equals(part.value)) {
                    dropdown.setSelection(i);
                    break;
                }
            }
        }

        if (!part.isEnabled) {
            dropdown.setEnabled(false);
        }

        inputView.addView(dropdown, params);
        AutomationUtils.setAutomationTagForComponent(part.id, dropdown);
    }

    public void createTextInput(Context context, FormFieldPart part, String formId) {
        int color = PCColors.textInputColor();

        final int size = this.formField.parts.size();
        // A single part in a horizontal row, or any part in a vertical row, fills the width;
        // several parts side by side share the width equally.
        final LinearLayout.LayoutParams params = this.inputView.getOrientation() == LinearLayout.HORIZONTAL && size != 1 ?
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f) :
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
        if (part.hasPlaceholder()) {
            // A part placeholder overrides the form id passed to the text field factory.
            formId = part.placeholderValue;
        }

        // A non-positive maxLength is passed as 0.
        int maxLength = part.maxLength > 0 ? part.maxLength : 0;
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (part.filterForNumbers()) {
            inputType = InputType.TYPE_CLASS_NUMBER;
            if (!part.filterForIntegers()) {
                // Non-integer numeric parts allow a decimal point; a negative minimum also allows
                // a sign. For example, minValue -5 with decimals gives number, decimal and signed
                // flags together.
                inputType += InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            if (part.minValue < 0) {
                inputType += InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
        }
        if (part.isPassword()) {
            // Password parts get the numeric or the text password variation to match their class.
            inputType += part.filterForNumbers() ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (!part.filterForNumbers() && (isManual || !formField.isUsername)) {
            // Sentence capitals are turned on for text inputs unless the field is a username
            // filled in automatically, that is, isManual is false.
            inputType += InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        DefaultEditText editText = EditTextUtils.newTextInputField(context, inputType, formId, maxLength);
        // The "$" symbol is checked first, so a currency part gets the formatting watcher with the
        // symbol; other numeric parts get it with no symbol.
        if (TextUtils.equals(part.formatSymbol, "$")) {
            editText.addTextChangedListener(new PCQuantityTextWatcher(editText, "$", part.formatPrecision, part.maxLength));
        } else if (part.filterForNumbers()) {
            editText.addTextChangedListener(new PCQuantityTextWatcher(editText, null, part.formatPrecision, part.maxLength));
        }
        // Every text input starts with Next; updateImeOptions turns the last one into Done.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (!part.isImage()) {
            editText.setText(part.value);
        }
        int leftPadding = editText.getPaddingLeft();
        int rightPadding = editText.getPaddingRight();
        int bottomPadding = editText.getPaddingBottom() + UIUtils.dpToPixel(context, 1);
        // Top padding is removed and 1dp is added at the bottom to tighten the field's vertical
        // spacing.
        editText.setPadding(leftPadding, 0, rightPadding, bottomPadding);
        editText.setTextColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Username fields take the username hint even if the part is also a password.
            if (formField.isUsername) {
                editText.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            } else if (part.isPassword()) {
                editText.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
            }
        }

        editText.setTextSize(DefaultTextView.getLargeTextSize());
        inputView.addView(editText, params);
        AutomationUtils.setAutomationTagForComponent(part.id, editText);
    }

    /**
     * Scans the input row from its last child back and sets Done on the last text input only; the
     * earlier inputs keep Next. Returns false when the row has no text input.
     */
    public boolean updateImeOptions() {
        for (int i = inputView.getChildCount() - 1; i >= 0; i--) {
            View v = inputView.getChildAt(i);
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                return true;
            }
        }

        return false;
    }

    public void setIsManual(boolean isManual) {
        this.isManual = isManual;
    }

    /**
     * Walks every part even after a failure, so each part's value is always written back. It
     * returns true only if every non-image part passes.
     */
    public boolean updateFormFields() {
        int viewCount = 0;
        int partsCount = this.formField.parts.size();
        boolean allComplete = true;
        while (viewCount < partsCount) {
            FormFieldPart part = this.formField.parts.get(viewCount);

            if (!part.isImage()) {
                // Child i is part i's view, which holds because each part adds exactly one child
                // to the input row.
                View v = inputView.getChildAt(viewCount);
                String partValue;
                if (v instanceof PCCheckBox) {
                    partValue = ((PCCheckBox) v).isChecked() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
                } else if (v instanceof EditText) {
                    partValue = ((EditText) v).getText().toString();
                } else if (v instanceof PCSpinner) {
                    partValue = ((PCSpinner) v).getSelectedId();
                } else {
                    partValue = null;
                }

                // An empty value is stored as "" and fails only for a required field whose part is
                // not optional.
                if (TextUtils.isEmpty(partValue)) {
                    part.value = "";
                    if (this.formField.isRequired && !part.isOptional) {
                        allComplete = false;
                    }
                } else {
                    part.value = partValue;
                    int size = partValue.length();
                    // Length limits apply only when positive; with minLength 4, "123" fails.
                    if (part.minLength > 0 && size < part.minLength) {
                        allComplete = false;
                    } else if (part.maxLength > 0 && size > part.maxLength) {
                        allComplete = false;
                    }

                    // Once allComplete is false the digit check is skipped. A numeric value must
                    // contain at least one digit, so "." alone fails.
                    if (allComplete && part.filterForNumbers()) {
                        allComplete = partValue.matches(".*\\d.*");
                    }
                }
            }

            viewCount++;
        }

        return allComplete;
    }

    // Builds comma-separated "partId":"value" pairs, stopping at the first empty part.
    public String getInputCredentials() {
        // Like updateFormFields, this writes each read value into part.value. Image parts are
        // skipped and add nothing.
        int partsCount = this.formField.parts.size();

        StringBuilder credentialsList = new StringBuilder(partsCount);
        int inputIndex = 0;
        for (; inputIndex < partsCount; inputIndex++) {
            FormFieldPart part = this.formField.parts.get(inputIndex);

            if (!part.isImage()) {
                View v = inputView.getChildAt(inputIndex);
                String partValue;
                if (v instanceof PCCheckBox) {
                    partValue = ((PCCheckBox) v).isChecked() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
                } else if (v instanceof EditText) {
                    partValue = ((EditText) v).getText().toString();
                } else if (v instanceof PCSpinner) {
                    partValue = ((PCSpinner) v).getSelectedId();
                } else {
                    partValue = null;
                }

                // Returns what has been built so far. For parts a="x" and b="", the result is
                // "a":"x", with both sides in quotes.
                if (partValue == null || partValue.isEmpty()) {
                    part.value = "";
                    credentialsList.append("");
                    return credentialsList.toString();
                }

                part.value = partValue;
                // A comma goes before every entry but the first.
                if (credentialsList.toString().length() > 0) {
                    credentialsList.append(",");
                }

                credentialsList.append(
                        "\"" + part.getQuoteFormattedPartId() + "\"" +
                                ":" +
                                "\"" + part.getQuoteFormattedValue() + "\""
                );
            }
        }

        return credentialsList.toString();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        InputMethodManager inputManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the row leaves the window, so it does not stay open over
        // other content.
        inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public EditText getEditTextForPartIndex(int index) {
        // A null formField yields no parts, so the helper returns null. An index past the child
        // count also ends in null, because getChildAt returns null there.
        int partCount = formField == null ? 0 : formField.parts.size();
        if (index < partCount) {
            View v = inputView.getChildAt(index);
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }

        return null;
    }

    public PCSpinner getSpinnerForPartIndex(int index) {
        int partCount = formField == null ? 0 : formField.parts.size();
        if (index < partCount) {
            View v = inputView.getChildAt(index);
            if (v instanceof PCSpinner) {
                return (PCSpinner) v;
            }
        }

        return null;
    }

    public PCCheckBox getCheckBoxForPartIndex(int index) {
        int partCount = formField == null ? 0 : formField.parts.size();
        if (index < partCount) {
            View v = inputView.getChildAt(index);
            if (v instanceof PCCheckBox) {
                return (PCCheckBox) v;
            }
        }

        return null;
    }

    public void hideLabelView() {
        // GONE removes the label row from layout, not just from view.
        labelView.setVisibility(GONE);
    }
}
