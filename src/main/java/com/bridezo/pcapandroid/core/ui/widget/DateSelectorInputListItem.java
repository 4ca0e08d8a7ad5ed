/*
 * Shows a chosen date as tappable text in a form row and writes that date into the form field's
 * parts using a configurable pattern. createParts sets up the calendar before handing off to the
 * parent, and createDropDown relies on that calendar when no placeholder is given. Tapping the
 * text opens a DatePickerDialog that starts at the calendar's date and is limited by the optional
 * minimum and maximum. A picked date updates the calendar and the text, then notifies the
 * listener. updateFormFields treats text that still matches the placeholder as no date chosen.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;

import java.util.Calendar;
import java.util.Date;

public class DateSelectorInputListItem extends PCMultiInputListItem implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    public OnDateSelectorInputListItemListener listener;
    public DefaultTextView dateTextView;
    public Date minimumDate;
    public Date maximumDate;
    /**
     * Holds the current date. The dialog starts from it, setDateText changes it in place, and both
     * the shown text and the stored part value are taken from it.
     */
    public Calendar selectedCalendar;
    public boolean mSpinnerMode = false;
    /**
     * Pattern for the value written into the form parts. It is separate from the display
     * formatting used in setDateText.
     */
    public String mPartValueDateFormat = "yyyy-MM-dd";

    public DateSelectorInputListItem(Context context, FormField formField, String formFieldParentId, boolean validateOnChange) {
        super(context, formField, formFieldParentId, validateOnChange);
    }

    public void setListener(OnDateSelectorInputListItemListener l) {
        this.listener = l;
    }

    @Override
    public void createParts(Context context, String formFieldParentId) {
        // Initialize Calendar
        this.selectedCalendar = DateUtils.getCalendar(false);

        // Call super to create the controls
        super.createParts(context, formFieldParentId);
    }

    @Override
    public void createDropDown(Context context, FormFieldPart part) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
        this.dateTextView = new DefaultTextView(context);
        this.dateTextView.setBackgroundResource(R.drawable.spinner_selector);
        this.dateTextView.setTextColor(this.getResources().getColorStateList(R.color.primary_text_disabled));
        this.dateTextView.setListLabelTextSize();
        this.dateTextView.setOnClickListener(this);

        // With no placeholder, the calendar's date is shown straight away. Otherwise the
        // placeholder text, in the placeholder colour, stays until a date is picked, and
        // updateFormFields looks for that text.
        if (TextUtils.isEmpty(part.placeholderValue)) {
            this.setDateText(this.selectedCalendar);
        }
        else {
            this.dateTextView.setTextColor(PCColors.textInputPlaceholderColor());
            this.dateTextView.setText(part.placeholderValue);
            this.dateTextView.invalidate();
        }

        this.inputView.addView(this.dateTextView, lp);
        AutomationUtils.setAutomationTagForComponent(part.id, this.dateTextView);
    }

    public Calendar getSelectedCalendar() {
        return this.selectedCalendar;
    }

    public void setDateText(Calendar calendar) {
        this.dateTextView.setDefaultTextColor();
        this.setDateText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Month is zero-based, as Calendar.MONTH and DatePickerDialog both expect. Only year, month
     * and day are set, so the calendar's other fields keep their values.
     */
    public void setDateText(int year, int month, int day) {
        this.selectedCalendar.set(Calendar.YEAR, year);
        this.selectedCalendar.set(Calendar.MONTH, month);
        this.selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
        this.dateTextView.setText(DateUtils.defaultFormattedStringFromDate(selectedCalendar.getTime()));
        this.dateTextView.invalidate();
    }

    public void setMinimumDate(Date minimumDate) {
        this.minimumDate = minimumDate;
    }

    public void setMaximumDate(Date maximumDate) {
        this.maximumDate = maximumDate;
    }

    @Override
    public void onClick(View v) {

        int year = this.selectedCalendar.get(Calendar.YEAR);
        int month = this.selectedCalendar.get(Calendar.MONTH);
        int day = this.selectedCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog;

        // Spinner mode only adds a Holo light dialog theme. The listener and the starting date are
        // the same in both branches.
        if (this.mSpinnerMode) {
            dialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, this,
                    year, month, day);
        }
        else {
            dialog = new DatePickerDialog(getContext(), this, year, month, day);
        }

        // A new dialog is made on each tap, so the limits are applied every time. A null limit
        // leaves that side open.
        if (this.minimumDate != null)
            dialog.getDatePicker().setMinDate(this.minimumDate.getTime());
        if (this.maximumDate != null)
            dialog.getDatePicker().setMaxDate(this.maximumDate.getTime());

        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Resets the placeholder colour, because the int overload of setDateText does not do this
        // itself.
        this.dateTextView.setDefaultTextColor();
        this.setDateText(year, month, day);

        if (this.listener != null)
            this.listener.onDateSelectorInputChanged(this, this.selectedCalendar);
    }

    public void useSpinnerMode() {
        this.mSpinnerMode = true;
    }

    /**
     * Returns false only when the field is required and the text still shows the placeholder.
     * Otherwise every part gets the same date in the part format.
     */
    @Override
    public boolean updateFormFields() {
        boolean isValid = true;

        int partCount = this.formField.parts.size();

        // Use placeholder to check if text was changed
        for (int i = 0; i < partCount; i++) {
            FormFieldPart part = this.formField.parts.get(i);

            // The check is a case-insensitive match between the placeholder and the text currently
            // shown.
            if (!TextUtils.isEmpty(part.placeholderValue) &&
                    part.placeholderValue.equalsIgnoreCase(dateTextView.getText().toString())) {
                // An empty value marks that no date was chosen.
                part.value = "";
                if (this.formField.isRequired)
                    isValid = false;
                continue;
            }

            part.value = this.getFormattedDateString();
        }

        return isValid;
    }

    public String getFormattedDateString() {
        return DateUtils.convertDateToFormattedString(this.selectedCalendar.getTime(), mPartValueDateFormat, false);
    }

    public void setPartValueDateFormat(String mPartValueDateFormat) {
        this.mPartValueDateFormat = mPartValueDateFormat;
    }

    public interface OnDateSelectorInputListItemListener {
        void onDateSelectorInputChanged(DateSelectorInputListItem item, Calendar calendar);
    }
}
