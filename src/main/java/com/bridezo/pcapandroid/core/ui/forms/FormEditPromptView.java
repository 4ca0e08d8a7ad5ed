/*
 * Builds the editing row for one FormField as a vertical stack: a header row of labels, an input
 * row with one widget per part (spinner, option selector, slider, image or text field), a footer
 * row of captions, and a single checkbox. The constructor creates the four containers before any
 * part is laid out, because createPromptParts fills them and updateCheckBox reads the input row.
 * Widget listeners find their FormFieldPart by comparing the widget's tag with the part id, write
 * the new value string into that part, and report to the delegate. refreshPromptParts swaps in a
 * new FormField and updates the existing widgets in place rather than rebuilding them.
 * selectedDropdownIndexes is the only state kept between spinner callbacks.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable;
import com.bridezo.pcapandroid.core.ui.widget.PCCheckBox;
import com.bridezo.pcapandroid.core.ui.widget.PCSlider;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FormEditPromptView extends LinearLayout {
    /**
     * Last spinner position acted on, keyed by the spinner's tag (the part id). onItemSelected
     * uses it to skip repeat callbacks for a position it has already handled.
     */
    private HashMap<String, Integer> selectedDropdownIndexes = new HashMap<>();

    /**
     * didChangeCharacters fires on every text change, didEndEditing fires when a value is
     * committed (text field focus loss, spinner selection, checkbox tap, slider release), and
     * didClickMultiOption hands a tap on an option selector to the owner, which does the choosing.
     */
    public interface FormEditPromptViewDelegate {
        void didEndEditing(@NonNull FormEditPromptView promptView, @NonNull String fieldId);
        void didChangeCharacters(@NonNull FormEditPromptView promptView, @NonNull String fieldId, @Nullable String characters);
        void didClickMultiOption(@NonNull FormEditPromptView promptView, @NonNull String id);
    }

    /**
     * The handlers below write new values straight into this field's parts, so the owner sees
     * edits through the same objects it passed in.
     */
    public FormField prompt;
    public LinearLayout headerView;
    public LinearLayout inputView;
    public LinearLayout footerView;
    private PCCheckBox checkBox;
    /**
     * May stay null; every callback site checks it before calling.
     */
    private FormEditPromptViewDelegate delegate;

    /**
     * Children are added in a fixed order (header, input row, footer, checkbox). An image part is
     * later inserted just before the input row. createPromptParts must run last, because it adds
     * views to all three rows and ends with updateCheckBox.
     */
    public FormEditPromptView(Context context, FormField prompt) {
        super(context);

        setBackgroundColor(PCColors.defaultBackgroundColor());
        setOrientation(VERTICAL);

        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        int verticalGrouping = ViewUtils.verticalGroupingInnerPadding(context);
        // The bottom padding is half the top padding.
        setPadding(gutter, verticalGrouping, gutter, verticalGrouping / 2);

        this.prompt = prompt;
        AutomationUtils.setAutomationTagForComponent(prompt.label, this);

        createPromptHeaderView(context);
        createPromptInputView(context);
        createPromptFooterView(context);
        createPromptMiscView(context);

        createPromptParts(context);
    }

    public void setDelegate(FormEditPromptViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDetachedFromWindow() {
        // hide our keyboard when this view leaves the window
        super.onDetachedFromWindow();
        // HIDE_NOT_ALWAYS asks the input method to close the keyboard unless it was shown with a
        // forced request.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public LinearLayout getInputView() {
        return inputView;
    }

    /**
     * The weight sum is set only when the parts have sub labels. Each label container gets weight
     * 1, so with sub labels each part's label takes an equal column. Without sub labels, only part
     * 0 gets a label and it spans the row.
     */
    public void createPromptHeaderView(Context context) {
        int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        headerView = new LinearLayout(context);
        headerView.setBackgroundColor(PCColors.defaultBackgroundColor());
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setPadding(sixDp, 0, sixDp, sixDp);

        if (prompt.hasSubLabels()) {
            headerView.setWeightSum(prompt.numHorizontalParts());
        }

        LayoutParams headerContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerView, headerContainerParams);
    }

    /**
     * Every input widget is added with weight 1, so with a weight sum of numHorizontalParts two
     * parts split the row in half. createInputPart lowers the sum by one for each image part,
     * because images do not go in this row.
     */
    public void createPromptInputView(Context context) {
        int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        inputView = new LinearLayout(context);

        inputView.setBackgroundColor(PCColors.defaultBackgroundColor());
        inputView.setPadding(sixDp, 0, sixDp, 0);
        inputView.setOrientation(LinearLayout.HORIZONTAL);
        inputView.setWeightSum(prompt.numHorizontalParts());

        LayoutParams inputContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(inputView, inputContainerParams);
    }

    /**
     * Footer views are added later by createFooterParts. The row stays hidden unless the field
     * reports a footer.
     */
    public void createPromptFooterView(Context context) {
        int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        footerView = new LinearLayout(context);

        footerView.setBackgroundColor(PCColors.defaultBackgroundColor());
        footerView.setPadding(sixDp, 0, sixDp, 0);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setWeightSum(prompt.numHorizontalParts());
        footerView.setVisibility(prompt.hasFooter() ? VISIBLE : GONE);

        LayoutParams footerContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, footerContainerParams);
    }

    /**
     * The checkbox is always created so updateCheckBox can bind it. It starts hidden unless the
     * field wants a checkbox and its COLA status is not IRRELEVANT.
     */
    public void createPromptMiscView(Context context) {
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        int sixDp = gutter / 2;

        checkBox = new PCCheckBox(context);
        checkBox.setBackgroundColor(PCColors.defaultBackgroundColor());
        checkBox.setPadding(gutter, sixDp, gutter, sixDp);
        checkBox.setVisibility(prompt.displayCheckbox && prompt.colaDisplayStatus != FormField.COLADisplayStatus.IRRELEVANT ? VISIBLE : GONE);

        LayoutParams checkboxContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(checkBox, checkboxContainerParams);
    }

    /**
     * For each part, in order, this adds a label to the header, builds the input widget, and
     * records a footer column weight. Once all parts are done it sets row visibility, builds the
     * footer from the weights, and binds the checkbox.
     */
    public void createPromptParts(Context context) {
        int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;

        int numParts = prompt.parts.size();
        boolean hasInput = false;
        boolean hasSubLabels = prompt.hasSubLabels();

        ArrayList<Integer> footerWeights = new ArrayList<>();

        for (int x = 0; x < numParts; x++) {
            FormFieldPart part = prompt.parts.get(x);
            String formattedLabel = null;
            // A part's own name wins only when the field has sub labels. Otherwise part 0 carries
            // the field label and later parts get no header entry.
            if (hasSubLabels && (!TextUtils.isEmpty(part.name)) ) {
                formattedLabel = part.name;
            } else if (x == 0) {
                // Without a sub label, only the first part shows the prompt label.
                formattedLabel = prompt.label;
            }

            if (!TextUtils.isEmpty(formattedLabel)) {
                LinearLayout labelContainer = new LinearLayout(context);
                labelContainer.setBackgroundColor(PCColors.defaultBackgroundColor());
                labelContainer.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams containerLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
                headerView.addView(labelContainer, containerLayoutParams);

                DefaultTextView labelTextView = new DefaultTextView(context);
                TextViewUtils.applyInputTitleAttributes(labelTextView);
                labelTextView.setText(formattedLabel);

                labelContainer.setPadding(sixDp, 0, sixDp, 0);
                labelContainer.addView(labelTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

                String info = null;

                // Informational text comes from the part itself first. The field-level text is
                // used only on part 0, so it is not repeated across columns.
                if (!TextUtils.isEmpty(part.informationalText)) {
                    info = part.informationalText;
                } else if ((x == 0) && (!TextUtils.isEmpty(prompt.informationalText))) {
                    info = prompt.informationalText;
                }

                if (!TextUtils.isEmpty(info)) {
                    // the info icon is embedded at the asterisk, so make sure the label has one
                    if (!formattedLabel.contains("*")) {
                        // For example, "Income" becomes "Income *" so the info icon has an
                        // asterisk to replace.
                        formattedLabel += " *";
                    }
                    labelTextView.setText(StringUtils.getStringWithEmbeddedInfoIcon(context, formattedLabel, info));
                    labelTextView.setClickable(true);
                    labelTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            // In dashboard mode, checkbox parts skip createInputPart, because the shared checkbox
            // represents them.
            if (!prompt.displayUseDashboard || !part.isCheckBox()) {
                boolean createdInput = createInputPart(context, part);
                // Once any part produces an input this stays true. A later part that returns false
                // cannot clear it.
                if (!hasInput) {
                    hasInput = createdInput;
                }
            }

            // a part without a footer widens the footer of the preceding parts
            if (TextUtils.isEmpty(part.footer)) {
                // Trace with part footers ["a", "", "b", ""]: the list becomes [1], then [2], then
                // [2, 1], then [2, 2]. A part with no footer before any footered part adds
                // nothing, because the list is still empty.
                int footerWeightsSize = footerWeights.size();
                if (footerWeightsSize > 0) {
                    int weight = footerWeights.remove(footerWeightsSize - 1) + 1;
                    footerWeights.add(weight);
                }
            } else {
                footerWeights.add(new Integer(1));
            }
        }

        // The header is hidden only when there are no sub labels and the field label is empty.
        // With sub labels it stays visible even if every part name is blank.
        boolean hidePromptTextAndLabel = (hasSubLabels == false && TextUtils.isEmpty(prompt.label));

        headerView.setVisibility(hidePromptTextAndLabel ? GONE : VISIBLE);
        inputView.setVisibility(hasInput ? VISIBLE : GONE);
        createFooterParts(context, footerWeights);
        // Runs after the input row is filled, because dashboard mode enables or disables
        // inputView's first child.
        updateCheckBox();
    }

    /**
     * The order of checks decides the widget. Drop-downs are tested first, and a NEXT-style
     * drop-down becomes an option selector instead of a spinner. The return value tells
     * createPromptParts whether the input row has something to show, and only checkbox parts
     * return false.
     */
    public boolean createInputPart(Context context, FormFieldPart part) {
        boolean hasInput = false;

        if (part.isDropDown()) {
            if (part.dropDownStyle == FormFieldPart.FormDropDownStyle.NEXT){
                createOptionsSelector(context, part);
            } else {
                createDropDown(context, part);
            }
            hasInput = true;
        } else if (part.isSlider()) {
            createSlider(context, part);
            hasInput = true;
        } else if (part.isImage()) {
            // For image we want the entire row to be just the image.
            inputView.setWeightSum(inputView.getWeightSum() - 1.0f);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
            imageParams.setMargins(margin, margin, margin, margin);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setMinimumHeight(UIUtils.dpToPixel(getContext(), 44));
            // Inserting at the input row's index places the image as its own full-width row
            // between the header and the inputs.
            addView(imageView, indexOfChild(inputView), imageParams);

            Bitmap bitmap = part.getImage();

            imageView.setImageBitmap(bitmap);

            hasInput = true;
        } else if (part.isCheckBox()) {
            // A checkbox prompt is handled through our custom checkbox in the misc view
            hasInput = false;
        } else if (part.isMultiOptions()) {
            createOptionsSelector(context, part);
            hasInput = true;
        } else {
            createTextInput(context, part);
            hasInput = true;
        }

        return hasInput;
    }

    public void createDropDown(Context context, FormFieldPart part) {
        int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        // Create our PCSpinner View
        PCSpinner spinner;
        // With no placeholder from the part, the spinner falls back to the R.string.select
        // resource as its placeholder text.
        if (TextUtils.isEmpty(part.placeholderValue)) {
            spinner = new PCSpinner(context, part.validValues, R.string.select, true);
        } else {
            spinner = new PCSpinner(context, part.validValues, part.placeholderValue, true);
        }

        AutomationUtils.setAutomationTagForComponent(part.id, spinner);
        // Ids run parallel to validValues, so position x stands for validIds.get(x).
        // onDropDownSelectionChanged reads them back through getIdAtPosition.
        spinner.setDropdownIds(part.validIds);

        // Set the spinner position to match part's current value.  Do this before setting our OnItemSelectedListener
        for (int x = 0; x < part.validIds.size(); x++) {
            // An empty model value selects the first entry whose id is empty, which is the
            // placeholder row. Otherwise the first entry whose id equals the value is selected. If
            // nothing matches, the spinner keeps its default selection.
            if (TextUtils.isEmpty(part.value)){
                if(TextUtils.isEmpty(part.validIds.get(x))) {
                    spinner.setSelection(x);
                    break;
                }
            } else {
                if (part.validIds.get(x).equals(part.value)){
                    spinner.setSelection(x);
                    break;
                }
            }
        }


        // The bottom padding is three times the side padding.
        spinner.setPadding(sixDp, 0, sixDp, sixDp * 3);
        if (!part.isEnabled) {
            spinner.setEnabled(false);
        }
        inputView.addView(spinner, params);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                PCSpinner spinner = (PCSpinner)adapterView;
                // The tag is read as the field id. It is expected to equal part.id, since
                // onDropDownSelectionChanged matches parts against it.
                String fieldId = (String)adapterView.getTag();

                // spinner lifecycle can be a little wonky, so we cant make any assumptions when this will be invoked.
                // This is especially true in terms of when our adapter refreshes or calls this method.
                // Here we want to update the model if onItemSelected gets called if:
                //   - There is no model value for this (implies a placeholder value)
                //   - onItemSelected is invoked for a new selected index.
                // This handles the edge case where the user starts off with a valid model value, but then explicitly selects a placeholder.

                boolean didChangeValue = false;
                // Trace: the first callback for a field (no stored index) always counts as a
                // change. With a stored index of 2 and a non-empty value, a callback for position
                // 2 is ignored, while one for position 0 counts. An empty model value always
                // counts, so picking the placeholder again is still reported.
                if (!selectedDropdownIndexes.containsKey(fieldId) || TextUtils.isEmpty(part.value)){
                    didChangeValue = true;
                } else {
                    Integer lastIndex = selectedDropdownIndexes.get(fieldId);
                    if (lastIndex != null && lastIndex != position) {
                        didChangeValue = true;
                    }
                }

                if (didChangeValue) {
                    onDropDownSelectionChanged(spinner, position);
                    // The position is recorded only when a change is acted on, so skipped
                    // callbacks leave the stored index as it was.
                    selectedDropdownIndexes.put(fieldId, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // no-op
            }
        });
    }

    /**
     * Builds a text field whose keyboard type, capitalisation and line mode come from the part. It
     * keeps part.value in step on every keystroke and commits through didEndEditing when focus
     * leaves.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void createTextInput(Context context, FormFieldPart part) {
        int gutterSize = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        final int halfGutter = (gutterSize / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        String placeholder = "";
        if (part.hasPlaceholder()) {
            placeholder = part.placeholderValue;
        }

        int maxLength = part.maxLength;
        // Negative lengths collapse to 0 before being handed to newTextInputField.
        if (maxLength <= 0) {
            maxLength = 0;
        }

        int inputType;
        // The checks run in a fixed order. For example, a decimal part with minValue -100 gets
        // TYPE_CLASS_NUMBER | DECIMAL | SIGNED. Password comes next, then plain text for
        // drop-down, slider or username parts, then word or sentence capitalisation. Sentence
        // capitalisation also enables multi-line.
        if (part.filterForNumbers()) {
            if (part.filterForIntegers()) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            if (part.minValue < 0) {
                inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
        } else if (part.isPassword()) {
            inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        } else if (part.isDropDown() || part.isSlider() || prompt.isUsername) {
            inputType = InputType.TYPE_CLASS_TEXT;
        } else if (part.autoCapitalizationType == FormFieldPart.AutoCapitalization.WORDS) {
            inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT;
        } else if (part.autoCapitalizationType == FormFieldPart.AutoCapitalization.SENTENCES) {
            inputType =  InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT;
        } else {
            inputType =  InputType.TYPE_CLASS_TEXT;
        }

        // TEXT_BOX parts get the multi-line flag on top of whatever type was chosen above.
        // part.type must be non-null here.
        if (part.type.equals("TEXT_BOX")) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        DefaultEditText editText = EditTextUtils.newTextInputField(context,
                inputType,
                placeholder,
                maxLength,
                new EditTextUtils.EditTextChangedListener() {
                    @Override
                    public void onTextChanged(@NonNull String text) {
                        // For "$" parts the stored value has currency symbols stripped, so the
                        // model holds a bare number while the field shows formatted text. The
                        // delegate receives that stored value.
                        if (TextUtils.equals(part.formatSymbol, "$")){
                            part.value = FormatNumberUtils.stripSymbolsFromNumber(text);
                        } else {
                            part.value = text;
                        }

                        if (delegate != null) {
                            delegate.didChangeCharacters(FormEditPromptView.this, part.id, part.value);
                        }
                    }
                });

        TextViewUtils.applyInputTextAttributes(editText);
        if (part.type.equals("TEXT_BOX")) {
            // The background is a state list keyed on enabled state, built from a bordered
            // rectangle and a fully transparent color.
            RectDrawable borderDrawable = new RectDrawable(PCColors.defaultBackgroundColor(), PCColors.textInputColor(), UIUtils.dpToPixel(context, 1));
            ColorDrawable transparentDrawable = new ColorDrawable(0);
            editText.setBackground(DrawableUtils.getEnabledStateListDrawable(borderDrawable, transparentDrawable));
            if (part.isEnabled) {
                // Enabled text boxes are top-aligned and fixed at two visible lines, so longer
                // text scrolls inside the field.
                editText.setGravity(Gravity.TOP);
                editText.setMinLines(2);
                editText.setMaxLines(2);
                // If enabled, allow scrolling within the edit text
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Disallow the touch request for parent scroll on touch of child view
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // Pass along to additional listeners
                        return false;
                    }
                });
                params.setMargins(halfGutter, 0, halfGutter, 0);
            }
        }

        if (TextUtils.equals(part.formatSymbol, "$")){
            // PCQuantityTextWatcher handles "$" formatting. It is given the raw part.maxLength
            // rather than the clamped value used above.
            TextWatcher watcher = new PCQuantityTextWatcher(editText, part.formatSymbol, part.formatPrecision, Integer.valueOf(part.maxLength));
            editText.addTextChangedListener(watcher);
        }
        AutomationUtils.setAutomationTagForComponent(part.id, editText);

        // The editor action listener below hides the keyboard and consumes every action, including
        // this Done action.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (!part.isImage()) {
            editText.setText(part.value);
        }

        // Enabled text boxes get a full gutter on the sides and half a gutter above and below,
        // inside their border. Other fields get half-gutter sides, no top padding, and 5dp added
        // to their existing bottom padding.
        if (part.type.equals("TEXT_BOX") && (part.isEnabled)) {
            editText.setPadding(gutterSize, halfGutter, gutterSize, halfGutter);
        } else {
            editText.setPadding(halfGutter, 0, halfGutter, editText.getPaddingBottom() + UIUtils.dpToPixel(context, 5));
        }
        editText.setText(part.value);
        if (!part.isEnabled) {
            editText.setEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Autofill hints exist from API 26 (O), so older devices skip them.
            if (!TextUtils.isEmpty(part.autoFillHint)) {
                editText.setAutofillHints(part.autoFillHint);
            }
        }

        inputView.addView(editText, params);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // onTextFieldFocusChanged acts only on focus loss, which is where text edits are
                // committed.
                onTextFieldFocusChanged((EditText)view, hasFocus);
            }
        });

        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UIUtils.hideSoftKeyboard(getContext(), v);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public void createOptionsSelector(@Nullable final Context context, final FormFieldPart part) {
        if (context == null){
            return;
        }

        // create an editText
        String placeholder = TextUtils.isEmpty(part.placeholderValue)? context.getString(R.string.select): part.placeholderValue;
        // TYPE_NULL, together with setFocusable(false) and setShowSoftInputOnFocus(false) below,
        // keeps the keyboard from opening for this read-only field.
        DefaultEditText singleOptionEditText = EditTextUtils.newTextInputField(context, InputType.TYPE_NULL, placeholder, 0);
        TextViewUtils.applyInputTextAttributes(singleOptionEditText);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        final int bottomPadding = singleOptionEditText.getPaddingBottom() + UIUtils.dpToPixel(context,  5);
        final int halfGutter = (context.getResources().getDimensionPixelSize(R.dimen.gutter)/2);

        AutomationUtils.setAutomationTagForComponent(part.id, singleOptionEditText);

        singleOptionEditText.setPadding(halfGutter, 0, halfGutter, bottomPadding);
        // Create and add arrow icon
        Drawable nextIcon = DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right), PCColors.textInputColor());
        if (nextIcon != null){
            // The height is measured on "Wg" so it covers both ascenders and descenders. The arrow
            // is 70% of it: a text height of 20 px gives an icon 14 px tall at its intrinsic
            // width. Explicit bounds are needed because setCompoundDrawables uses the drawable's
            // bounds as given.
            int height = StringUtils.getTextHeight("Wg", singleOptionEditText.getTypeface(), singleOptionEditText.getTextSize(), Integer.MAX_VALUE);
            nextIcon.setBounds(0, 0, nextIcon.getIntrinsicWidth(), (int)(0.7 * height));
        }
        singleOptionEditText.setCompoundDrawables(null, null, nextIcon, null);
        singleOptionEditText.setCompoundDrawablePadding(halfGutter);

        // prevent displaying of the soft keyboard, and set the click event
        singleOptionEditText.setFocusable(false);
        singleOptionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener consumes every event and fires only on ACTION_UP, so each tap
                // reports once. Android calls a touch listener only on an enabled view, so a
                // disabled selector ignores taps.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onClickMultiOption(part.id);
                }
                return true;
            }
        });

        singleOptionEditText.setText(part.displayValue());
        if (!part.isEnabled) {
            singleOptionEditText.setEnabled(false);
            // Disabled selectors also lose the arrow, so they no longer look tappable.
            singleOptionEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // prevent popping up the soft keyboard on API >= 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            singleOptionEditText.setShowSoftInputOnFocus(false);
        }

        inputView.addView(singleOptionEditText, params);
    }

    public void onClickMultiOption(String id) {
        if (delegate != null) {
            delegate.didClickMultiOption(FormEditPromptView.this, id);
        }
    }

    /**
     * The slider's range, step and number formatting come from the part. An empty value starts it
     * at minValue; otherwise the value must parse as a float.
     */
    public void createSlider(Context context, FormFieldPart part) {
        int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        final PCSlider slider = new PCSlider(context);
        AutomationUtils.setAutomationTagForComponent(part.id, slider);

        slider.setFormatting(part.formatSymbol, part.formatPrecision);
        slider.setRange((float)part.minValue, (float)part.maxValue, part.incrementValue);
        if (TextUtils.isEmpty(part.value)){
            slider.setValue((float)part.minValue);
        } else {
            slider.setValue(Float.valueOf(part.value));
        }

        slider.setPadding(sixDp, 0, sixDp, 0);

        // Only releasing the thumb commits a value, so a drag produces one didEndEditing.
        // Intermediate progress is ignored.
        slider.setDelegate(new PCSlider.PCSliderDelegate() {
            @Override
            public void onPCSliderStopTrackingTouch(PCSlider slider, float value) {
                onSliderChanged(slider, value);
            }

            @Override
            public void onPCSliderProgressChanged(PCSlider slider, float value) {}
        });

        if (!part.isEnabled) {
            slider.setEnabled(false);
        }
        inputView.addView(slider, params);
    }

    /**
     * Walks the parts in the same order createPromptParts filled footerWeights. Each footered part
     * takes the next weight from the front of the list, and each part with no footer adds a
     * weight-1 spacer. With footers ["a", "", "b", ""] and weights [2, 2], the row gets "a" at 2,
     * a spacer at 1, "b" at 2 and a spacer at 1.
     */
    public void createFooterParts(Context context, ArrayList<Integer> footerWeights) {
        if (prompt.hasFooter()) {
            int sixDp = context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2;

            int numParts = prompt.parts.size();
            for (int x = 0; x < numParts; x++) {
                FormFieldPart part = prompt.parts.get(x);
                if (TextUtils.isEmpty(part.footer)) {
                    View placeholderSpacerView = new View(context);
                    placeholderSpacerView.setBackgroundColor(PCColors.defaultBackgroundColor());
                    placeholderSpacerView.setPadding(sixDp, 0, sixDp, 0);
                    LinearLayout.LayoutParams footerPartParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
                    footerView.addView(placeholderSpacerView, footerPartParams);
                } else {
                    DefaultTextView footerTextView = new DefaultTextView(context);
                    // The "_footer" suffix keeps this tag apart from the input widget's tag;
                    // updateFooter finds the view by it.
                    AutomationUtils.setAutomationTagForComponent(part.id + "_footer", footerTextView);

                    TextViewUtils.applyInputFooterAttributes(footerTextView);
                    footerTextView.setText(part.footer);
                    footerTextView.setGravity(Gravity.TOP | Gravity.START);
                    footerTextView.setPadding(sixDp, 0, sixDp, 0);

                    // Footer sections can have different widths, taken from the accumulated weights.
                    int weight = footerWeights.remove(0);
                    LinearLayout.LayoutParams footerPartParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
                    footerView.addView(footerTextView, footerPartParams);
                }
            }
        }
    }

    /**
     * Only widgets built at construction are updated, matched by part id. Labels, the row layout
     * and the set of widgets stay as they were.
     */
    public void refreshPromptParts(FormField form) {
        prompt = form;
        AutomationUtils.setAutomationTagForComponent(prompt.label, this);
        updateInputViews();
        updateFooter();
        updateCheckBox();
    }

    public void updateInputViews() {
        // go through all of our parts and update state where we have prebuilt input views
        int numParts = prompt.parts.size();
        boolean inputPartExists = false;

        for (int idx = 0; idx < numParts; idx++) {
            FormFieldPart part = prompt.parts.get(idx);
            View view = inputView.findViewWithTag(part.id);

            // Spinner formats
            if (part.isDropDown()) {
                // The spinner's values and ids are replaced before reselecting. If no id matches,
                // -1 is passed to setSelection. NEXT-style drop-downs are text fields, so they
                // only get their display text refreshed.
                if ((view != null) && (view instanceof PCSpinner)) {

                    PCSpinner spinner = (PCSpinner)view;
                    spinner.setValues(part.validValues);
                    spinner.setDropdownIds(part.validIds);
                    boolean found = false;
                    for (int x = 0; x < part.validIds.size(); x++) {
                        if (TextUtils.isEmpty(part.value)){
                            if(TextUtils.isEmpty(part.validIds.get(x))) {
                                spinner.setSelection(x);
                                found = true;
                                break;
                            }
                        } else {
                            if (part.validIds.get(x).equals(part.value)){
                                spinner.setSelection(x);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found){
                        spinner.setSelection(-1);
                    }
                    spinner.setEnabled(part.isEnabled);
                } else if (view instanceof DefaultEditText) {
                    DefaultEditText text = (DefaultEditText)view;
                    text.setText(part.displayValue());
                }
                inputPartExists = true;

            } else if (part.isSlider()) {
                if ((view != null) && (view instanceof PCSlider)) {
                    PCSlider slider = (PCSlider)view;
                    slider.setFormatting(part.formatSymbol, part.formatPrecision);
                    slider.setRange((float)part.minValue, (float)part.maxValue, part.incrementValue);
                    if (TextUtils.isEmpty(part.value)){
                        slider.setValue((float)part.minValue);
                    } else {
                        slider.setValue(Float.valueOf(part.value));
                    }
                }
                inputPartExists = true;
            } else {
                // Multi-option and text parts count as inputs here. Checkbox and image parts do
                // not, so a field of only those hides the input row.
                if (!part.isCheckBox() && !part.isImage()) {
                    inputPartExists = true;
                }

                if ((view != null) && (view instanceof EditText)) {
                    EditText text = (EditText)view;

                    // When the checkbox uses the calculated dashboard value, show that value in the text field.
                    if (prompt.displayCheckbox && prompt.displayUseDashboard && prompt.isCheckBoxCalculated()) {
                        text.setText(FormatNumberUtils.formatCurrency(prompt.dashboardValue, false, false, false, part.formatPrecision));
                    } else {
                        // Text is reset only when it differs, which avoids firing the text
                        // watchers and moving the cursor for no change.
                        if (!text.getText().toString().equals(part.displayValue())) {
                            text.setText(part.displayValue());
                        }
                    }
                }
            }
        }

        inputView.setVisibility(inputPartExists? VISIBLE: GONE);
    }

    /**
     * Footer views built at construction get their text refreshed. Parts with an empty footer are
     * skipped, and a footer that has no view from construction time is not created.
     */
    public void updateFooter() {
        if (prompt.hasFooter()) {
            int numParts = prompt.parts.size();
            for (int idx = 0; idx < numParts; idx++) {
                FormFieldPart part = prompt.parts.get(idx);
                if (TextUtils.isEmpty(part.footer)) {
                    continue;
                }

                DefaultTextView textView = footerView.findViewWithTag(part.id + "_footer");
                if (textView != null) {
                    textView.setText(part.footer);
                }
            }

            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(GONE);
        }
    }

    /**
     * Binds the shared checkbox in one of two modes. Dashboard mode uses part 1 ("CALCULATED" or
     * "USER_INPUT") and locks part 0's input. Plain mode uses the first checkbox part. Without
     * displayCheckbox the checkbox is hidden.
     */
    public void updateCheckBox() {
        // nothing to check yet!
        if (prompt == null || prompt.parts.isEmpty()) {
            return;
        }

        FormFieldPart part = prompt.parts.get(0);
        if (prompt.displayCheckbox) {
            if (prompt.displayUseDashboard) {
                // the checkbox label shows the dashboard value
                String dashboardValue = FormatNumberUtils.formatCurrency(prompt.dashboardValue, true, false, true, 0);
                // For example, a description "Use estimate" and a dashboard value formatted as
                // "$1,200" give the label "Use estimate ($1,200)". The default description is used
                // when none is set.
                String modifiedHint = (!TextUtils.isEmpty(prompt.checkboxDescription) ? prompt.checkboxDescription : FormField.defaultCheckboxDescription(getContext())) + " (" + dashboardValue + ")";
                checkBox.setLabel(modifiedHint);
                if (prompt.parts.size() > 1) {
                    FormFieldPart secondPart = prompt.parts.get(1);
                    AutomationUtils.setAutomationTagForComponent(secondPart.id, checkBox);
                    // part 1's value must be non-null here. Only the exact string "CALCULATED"
                    // counts as checked.
                    boolean isChecked = secondPart.value.equals("CALCULATED");
                    checkBox.setChecked(isChecked);
                    View inputView = this.inputView.getChildAt(0);
                    // The input is touched only when part 0 is enabled or the box is checked, so a
                    // disabled part 0 stays disabled when unchecked.
                    if (part.isEnabled || isChecked) {
                        inputView.setEnabled(!isChecked);
                    }
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean checked) {
                            onTapDashboardCheckBox(button, checked);
                        }
                    });
                }
            } else {
                for (int x = 0; x < prompt.parts.size(); x++) {
                    FormFieldPart promptPart = prompt.parts.get(x);
                    if (promptPart.isCheckBox()) {
                        AutomationUtils.setAutomationTagForComponent(promptPart.id, checkBox);
                        // Both "true" (any case) and "1" read as checked. onTapCheckBox writes
                        // back in whichever form the value already uses.
                        boolean isChecked = promptPart.value.equalsIgnoreCase("true") || promptPart.value.equals("1");
                        checkBox.setChecked(isChecked);
                        if (!promptPart.isEnabled) {
                            checkBox.setEnabled(false);
                        }
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton button, boolean checked) {
                                onTapCheckBox(button, checked);
                            }
                        });
                        // Only the first checkbox part is bound. Any later checkbox parts share
                        // nothing with the checkbox.
                        break;
                    }
                }

                if (!TextUtils.isEmpty(prompt.checkboxDescription)) {
                    checkBox.setLabel(prompt.checkboxDescription);
                }
            }
            // Even when a checkbox is wanted, it stays hidden while the COLA status is IRRELEVANT.
            checkBox.setVisibility(prompt.colaDisplayStatus == FormField.COLADisplayStatus.IRRELEVANT ? GONE : VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }


    }

    public PCCheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Commits the typed text when an enabled field loses focus; gaining focus and disabled fields
     * are ignored. The part is found by the field's tag, "$" values are stored without symbols,
     * and didEndEditing fires once for the first matching part.
     */
    public void onTextFieldFocusChanged(EditText et, boolean hasFocus) {
        if (hasFocus || !et.isEnabled()) {
            return;
        }

        String fieldId = (String)et.getTag();
        int numParts = prompt.parts.size();
        for (int i = 0; i < numParts; i++) {
            FormFieldPart part = prompt.parts.get(i);
            if (part.id.equals(fieldId)) {
                String textValue = et.getText().toString();

                if (TextUtils.equals(part.formatSymbol, "$")) {
                    part.value = FormatNumberUtils.stripSymbolsFromNumber(textValue);
                } else {
                    part.value = textValue;
                }

                if (delegate != null) {
                    delegate.didEndEditing(FormEditPromptView.this, fieldId);
                }
                break;
            }
        }
    }

    /**
     * The stored value is the id at the chosen position. Picking a placeholder entry whose id is
     * empty therefore stores an empty value.
     */
    public void onDropDownSelectionChanged(PCSpinner dd, int index) {
        String fieldId = (String)dd.getTag();
        int numParts = prompt.parts.size();
        for (int i = 0; i < numParts; i++) {
            FormFieldPart part = prompt.parts.get(i);
            if (part.isDropDown() && part.id.equals(fieldId)) {
                part.value = dd.getIdAtPosition(index);
                if (delegate != null) {
                    delegate.didEndEditing(FormEditPromptView.this, fieldId);
                }
                break;
            }
        }
    }

    public void onTapDashboardCheckBox(CompoundButton cb, boolean newState) {
        // the second part holds whether the dashboard value is used
        PCCheckBox checkBox = (PCCheckBox)cb.getParent();
        String fieldId = (String)checkBox.getTag();

        if (prompt.parts.size() > 1) {
            FormFieldPart part = prompt.parts.get(1);
            part.value = newState ? "CALCULATED" : "USER_INPUT";
            FormFieldPart linkedPart = prompt.parts.get(0);

            // update our input view, it will always be the first one
            View view = inputView.findViewWithTag(linkedPart.id);
            if (view instanceof EditText) {
                EditText dash = (EditText)view;
                // When checked, the input is disabled and filled with the dashboard value at
                // precision 0. That text is then copied into part 0's value (stripped for "$").
                // When unchecked, the input shows part 0's current value and is re-enabled, so
                // after a check it shows the dashboard amount.
                if (newState) {
                    dash.setEnabled(false);
                    dash.setText(FormatNumberUtils.formatCurrency(prompt.dashboardValue, false, false, false, 0));
                    String textValue = dash.getText().toString();
                    if (TextUtils.equals(linkedPart.formatSymbol, "$")) {
                        linkedPart.value = FormatNumberUtils.stripSymbolsFromNumber(textValue);
                    } else {
                        linkedPart.value = textValue;
                    }
                } else {
                    dash.setText(linkedPart.value);
                    dash.setEnabled(true);
                }
            }

            // The delegate is told about part 1's id, even though part 0's value may also have
            // changed.
            if (delegate != null) {
                delegate.didEndEditing(FormEditPromptView.this, fieldId);
            }
        }
    }

    /**
     * The field id comes from the PCCheckBox parent's tag, and the part must also be a checkbox
     * part to match.
     */
    public void onTapCheckBox(CompoundButton cb, boolean newState) {
        PCCheckBox checkBox = (PCCheckBox)cb.getParent();
        String fieldId = (String)checkBox.getTag();
        int numParts = prompt.parts.size();
        for (int i = 0; i < numParts; i++) {
            FormFieldPart part = prompt.parts.get(i);
            if (part.isCheckBox() && part.id.equals(fieldId)) {
                // update the model value to match the checkbox, which can have a few representations
                if (TextUtils.isEmpty(part.value) || part.value.equalsIgnoreCase("false") || part.value.equalsIgnoreCase("true")) {
                    part.value = newState ? "true" : "false";
                } else if (part.value.equals("0") || part.value.equals("1")) {
                    part.value = newState ? "1" : "0";
                }

                if (delegate != null) {
                    delegate.didEndEditing(FormEditPromptView.this, fieldId);
                }
                break;
            }
        }
    }

    /**
     * The part must be a slider whose id equals the slider's tag. Precision 0 stores a truncated
     * integer string, so 3.7 becomes "3" and -2.7 becomes "-2". Otherwise Float.toString is used,
     * so 2.5 becomes "2.5".
     */
    public void onSliderChanged(PCSlider slider, float value) {
        String fieldId = (String)slider.getTag();
        int numParts = prompt.parts.size();
        for (int i = 0; i < numParts; i++) {
            FormFieldPart part = prompt.parts.get(i);
            if (part.isSlider() && part.id.equals(slider.getTag())) {
                if (slider.getFormatPrecision() == 0) {
                    part.value = Integer.toString((int)value);
                } else {
                    part.value = Float.toString(value);
                }

                if (delegate != null) {
                    delegate.didEndEditing(FormEditPromptView.this, fieldId);
                }
                break;
            }
        }
    }
}
