/*
 * A vertical view with a title and two spinners for month and year. It keeps the chosen month
 * (0-based, as in Calendar.MONTH) and year in selectedMonth and selectedYear. Years run from
 * earliestYear up to the year at construction, and in that year the month list stops at the
 * construction month. Spinner picks come back through onItemSelected into setMonth and setYear,
 * the same setters callers use, so the fields and the spinners stay in step. Callers set the
 * earliest year before the year, because the year spinner's position is the year minus
 * earliestYear.
 */
package com.bridezo.pcapandroid.core.ui.daterangeselector;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthYearDateSelectorView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    public DefaultTextView titleTextView;
    public PCSpinner monthSpinner;
    public PCSpinner yearSpinner;
    public List<String> monthNames;
    /**
     * currentMonth and currentYear are captured once, in the constructor, and cap the years and
     * months on offer. earliestYear, selectedMonth and selectedYear start at 0, so a first setter
     * call passing 0 changes nothing because of the equality checks.
     */
    public int currentMonth;
    public int currentYear;
    public int earliestYear;
    public int selectedMonth;
    public int selectedYear;
    public Context context;

    public MonthYearDateSelectorView(Context context) {
        super(context);

        Calendar calendar = DateUtils.getCalendar(false);
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);

        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        Resources resources = context.getResources();
        monthNames = DateUtils.monthSymbols();
        final int gutterSize = resources.getDimensionPixelSize(R.dimen.gutter);
        setPadding(gutterSize, gutterSize, gutterSize, gutterSize);
        titleTextView = new DefaultTextView(context);
        titleTextView.setId(ViewUtils.generateViewId());
        titleTextView.setListLabelTextSize();
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(gutterSize, gutterSize, gutterSize, gutterSize);
        addView(titleTextView, titleLayoutParams);

        LinearLayout labelLayout = new LinearLayout(context);
        labelLayout.setOrientation(LinearLayout.HORIZONTAL);

        DefaultTextView monthLabel = new DefaultTextView(context);
        monthLabel.setListSubLabelTextSize();
        monthLabel.setSubtitleTextColor();
        monthLabel.setText(R.string.month);
        LinearLayout.LayoutParams monthLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        monthLabelParams.setMargins(gutterSize, gutterSize, gutterSize, 0);
        labelLayout.addView(monthLabel, monthLabelParams);

        DefaultTextView yearLabel = new DefaultTextView(context);
        yearLabel.setListSubLabelTextSize();
        yearLabel.setSubtitleTextColor();
        yearLabel.setText(R.string.year);
        LinearLayout.LayoutParams yearLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        yearLabelParams.setMargins(gutterSize, gutterSize, gutterSize, 0);
        labelLayout.addView(yearLabel, yearLabelParams);
        addView(labelLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout spinnerLayout = new LinearLayout(context);
        spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);

        monthSpinner = new PCSpinner(context);
        monthSpinner.setId(R.id.date_range_month_spinner);
        // Both spinners share this view as their listener, and onItemSelected tells them apart by
        // the ids set here.
        monthSpinner.setOnItemSelectedListener(this);
        LinearLayout.LayoutParams monthSpinnerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        monthSpinnerParams.setMargins(gutterSize, gutterSize, gutterSize, gutterSize);
        spinnerLayout.addView(monthSpinner, monthSpinnerParams);

        yearSpinner = new PCSpinner(context);
        yearSpinner.setId(R.id.date_range_year_spinner);
        yearSpinner.setOnItemSelectedListener(this);
        LinearLayout.LayoutParams yearSpinnerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        yearSpinnerParams.setMargins(gutterSize, gutterSize, gutterSize, gutterSize);
        spinnerLayout.addView(yearSpinner, yearSpinnerParams);
        addView(spinnerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int resId) {
        String title = context.getResources().getString(resId);
        setTitle(title);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * The year list is rebuilt only when the value changes. For example, earliestYear 2019 with
     * currentYear 2024 gives "2019" to "2024", six entries at positions 0 to 5. An earliestYear
     * after currentYear gives an empty list.
     */
    public void setEarliestYear(int earliestYear) {
        if (this.earliestYear != earliestYear) {
            this.earliestYear = earliestYear;
            List<String> years = new ArrayList<>();
            for (int year = this.earliestYear; year <= currentYear; year++) {
                years.add(Integer.toString(year));
            }
            yearSpinner.setValues(years);
        }
    }

    public void setMonth(int month) {
        // The equality guard ends the round trip: onItemSelected calls setMonth, setSelection may
        // report the same position back, and the repeated call returns here without doing
        // anything.
        if (this.selectedMonth != month) {
            this.selectedMonth = month;
            monthSpinner.setSelection(this.selectedMonth);
        }
    }

    public int getMonth() {
        return this.selectedMonth;
    }

    /**
     * Changing the year rebuilds the month list. In currentYear it holds months 0 to currentMonth,
     * so currentMonth 4 gives five names, and selectedMonth is moved to currentMonth. In any other
     * year it holds every name from monthSymbols, and selectedMonth is kept.
     */
    public void setYear(int year) {
        if (this.selectedYear != year) {
            this.selectedYear = year;
            List<String> months = new ArrayList<>();
            // In the current year only months up to the current one can be chosen.
            if (selectedYear == currentYear) {
                for (int i = 0; i <= currentMonth; i++) {
                    months.add(monthNames.get(i));
                }
                setMonth(currentMonth);
            } else {
                months.addAll(monthNames);
            }
            monthSpinner.setValues(months);
            // The position is offset from earliestYear: 2022 with an earliest year of 2019 gives
            // position 3. This needs setEarliestYear to have filled the list first.
            yearSpinner.setSelection(selectedYear - earliestYear);
        }
    }

    public int getYear() {
        return this.selectedYear;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.date_range_month_spinner) {
            // A month spinner position equals the month index, because both month lists built in
            // setYear start at index 0.
            setMonth(position);
        } else if (adapterView.getId() == R.id.date_range_year_spinner) {
            // This reverses the offset used in setYear: the year is earliestYear plus the position.
            setYear(earliestYear + position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
