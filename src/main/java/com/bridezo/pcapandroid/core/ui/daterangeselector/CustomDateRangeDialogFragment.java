/*
 * Builds a dialog with two month/year selectors for the start and end of a custom date range of
 * one DateRangeType, prefilled from the range that DateRangeSelectionManager holds for that type.
 * onCreateDialog restores the type, calls createContentView to build the selectors, and wraps them
 * in an AlertDialog. The Done button turns the selections into a first-of-month start date and an
 * end date and checks them. Only when every check passes does it store the range with
 * setCustomDateRange, refresh the options menu and dismiss. dateRangeType is read while the dialog
 * is built, so it must be set before onCreateDialog runs; it survives recreation through the saved
 * instance state.
 */
package com.bridezo.pcapandroid.core.ui.daterangeselector;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.Calendar;
import java.util.Date;

public class CustomDateRangeDialogFragment extends DialogFragment {
    /**
     * createContentView fills these three views and the Done handler reads the two selectors, so
     * they are null until onCreateDialog has run.
     */
    public LinearLayout contentView;
    public MonthYearDateSelectorView startView;
    public MonthYearDateSelectorView endView;
    public DateRangeType dateRangeType;

    /**
     * Bundle key under which onSaveInstanceState writes dateRangeType and onCreateDialog reads it
     * back.
     */
    private static final String KEY_DATE_RANGE_TYPE = "dateRangeType";

    public CustomDateRangeDialogFragment() {
        dateRangeType = DateRangeType.DEFAULT;
    }

    /**
     * DialogFragment.show commits the transaction asynchronously, so the type assigned after it is
     * in place before onCreateDialog reads it. It is kept in the saved instance state, so an
     * instance rebuilt through the no-argument constructor restores it.
     */
    public void show(FragmentManager fm, String tag, DateRangeType dateRangeType) {
        super.show(fm, tag);
        this.dateRangeType = dateRangeType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_DATE_RANGE_TYPE, dateRangeType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On recreation this restores the saved type; a fresh dialog keeps the value given to
        // show, or the DEFAULT from the constructor. It has to come before createContentView,
        // which uses dateRangeType to pick both the range to prefill and the earliest year.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_DATE_RANGE_TYPE) != null) {
            dateRangeType = (DateRangeType) savedInstanceState.getSerializable(KEY_DATE_RANGE_TYPE);
        }

        this.createContentView(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.custom);
        builder.setView(contentView);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The positive button gets a null listener here and its real handler is attached in
        // onShow. A builder listener would close the dialog on every click, even when a check
        // fails and the user must correct the dates.
        builder.setPositiveButton(R.string.btn_done, null);
        final AlertDialog alertDialog = builder.create();

        // The positive button validates the selection before dismissing the dialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons can be looked up reliably once it is showing, which is why
                // the handler is set from the show listener.
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The calendar starts at the date returned by DateUtils.getCalendar(true).
                        // Its own year and month decide below whether its day is kept for the end
                        // date.
                        Calendar currentCalendar = DateUtils.getCalendar(true);
                        int currentYear = currentCalendar.get(Calendar.YEAR);
                        int currentMonth = currentCalendar.get(Calendar.MONTH);

                        int endMonth = endView.getMonth();
                        int endYear = endView.getYear();

                        currentCalendar.set(Calendar.MONTH, endMonth);
                        currentCalendar.set(Calendar.YEAR, endYear);

                        // If the end month equals the calendar's own month, the calendar's day is
                        // kept. Otherwise the end is the last day of the chosen month: February
                        // 2023 gives the 28th and February 2024 the 29th.
                        if (currentYear != endYear || currentMonth != endMonth) {
                            // Start from the first day so a short month doesn't roll over into the next one.
                            currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
                            currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        }

                        Date endDate = DateUtils.dateWithoutHMS(currentCalendar);

                        int startMonth = startView.getMonth();
                        int startYear = startView.getYear();
                        // The same calendar is reused for the start date, which is always day 1 of
                        // the chosen month and year.
                        currentCalendar.set(Calendar.MONTH, startMonth);
                        currentCalendar.set(Calendar.YEAR, startYear);
                        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        Date startDate = DateUtils.dateWithoutHMS(currentCalendar);

                        // The three checks run in this order: start after end, start after today,
                        // end after today. The first one that fails shows its message and returns,
                        // which leaves the dialog open. Equal dates pass, since only a comparison
                        // above zero is rejected.
                        if (startDate.compareTo(endDate) > 0) {
                            AlertUtils.displayGenericDialog(getActivity(), R.string.custom_date_selection_start_after_end, null);
                            return;
                        }

                        if (startDate.compareTo(DateUtils.dateWithoutHMS(DateUtils.getTodayDate())) > 0) {
                            AlertUtils.displayGenericDialog(getActivity(), R.string.custom_date_selection_start_after_current, null);
                            return;
                        }

                        if (endDate.compareTo(DateUtils.dateWithoutHMS(DateUtils.getTodayDate())) > 0) {
                            AlertUtils.displayGenericDialog(getActivity(), R.string.custom_date_selection_end_after_current, null);
                            return;
                        }

                        // This writes into the selected range for this type held by
                        // DateRangeSelectionManager. invalidateOptionsMenu makes the activity
                        // rebuild its menu, so the date-range item built by
                        // DateRangeDialogFragment.addDateSelectorMenuItem gets a fresh title.
                        DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType).setCustomDateRange(startDate, endDate);
                        getActivity().invalidateOptionsMenu();
                        dismiss();
                    }
                });
            }
        });
        return alertDialog;
    }

    /**
     * Needs the fragment to be attached, because getActivity supplies the resources and the
     * context for the views. onCreateDialog calls it after dateRangeType has been restored.
     */
    public void createContentView(Bundle savedInstanceState) {
        Activity activity = getActivity();
        final int gutterSize = activity.getResources().getDimensionPixelSize(R.dimen.gutter);
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
        Calendar calendar = DateUtils.getCalendar(false);
        Date earliestDate;

        // The earliest selectable year comes from a fallback chain. For the two strategy types it
        // tries the inception date, then the first on-us account date, then the first net-worth
        // account date. Every other type uses the net-worth date alone. If all of these are null,
        // today's date is used, so the year list holds only the current year.
        if (dateRangeType == DateRangeType.STRATEGY_ACTIVITY || dateRangeType == DateRangeType.STRATEGY_PERFORMANCE) {
            earliestDate = DateRangeSelectionManager.getInstance().getInceptionDate();
            if (earliestDate == null) {
                earliestDate = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).dateForFirstCreatedOnUsAccount();
                if (earliestDate == null) {
                    earliestDate = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).dateForFirstCreatedAccountForNetWorthType(NetworthType.NETWORTH);
                }
            }
        }
        else {
            earliestDate = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).dateForFirstCreatedAccountForNetWorthType(NetworthType.NETWORTH);
        }
        if (earliestDate == null) {
            earliestDate = DateUtils.getTodayDate();
        }

        calendar.setTime(earliestDate);

        int earliestYear = calendar.get(Calendar.YEAR);

        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);

        startView = new MonthYearDateSelectorView(activity);
        startView.setTitle(R.string.start_date);
        // Each selector starts at the month and year of the range currently selected for this
        // type. setEarliestYear runs before setYear because setYear positions the year spinner at
        // selectedYear minus earliestYear.
        calendar.setTime(dateRange.getStartDate(false));
        int startMonth = calendar.get(Calendar.MONTH);
        int startYear = calendar.get(Calendar.YEAR);
        startView.setEarliestYear(earliestYear);
        startView.setYear(startYear);
        startView.setMonth(startMonth);

        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        startParams.setMargins(0, gutterSize, 0, gutterSize);
        contentView.addView(startView, startParams);

        endView = new MonthYearDateSelectorView(activity);
        endView.setTitle(R.string.end_date);
        calendar.setTime(dateRange.getEndDate(false));
        int endMonth = calendar.get(Calendar.MONTH);
        int endYear = calendar.get(Calendar.YEAR);
        endView.setEarliestYear(earliestYear);
        endView.setYear(endYear);
        endView.setMonth(endMonth);

        LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        endParams.setMargins(0, gutterSize, 0, gutterSize);
        contentView.addView(endView, endParams);
    }

}
