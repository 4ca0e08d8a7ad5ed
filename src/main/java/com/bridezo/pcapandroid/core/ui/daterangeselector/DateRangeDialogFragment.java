/*
 * Shows the list of preset date ranges for one DateRangeType as a SelectionDialogFragment that
 * acts as its own data source and delegate, and adds the menu item that opens it. Row titles come
 * from DateRangeSelectionManager.getDateRangeValues, and the checked row is the index of the value
 * currently selected for that type. Picking a row either updates the shared selected range and
 * refreshes the options menu or, for CUSTOM, opens CustomDateRangeDialogFragment for the same
 * type.
 */
package com.bridezo.pcapandroid.core.ui.daterangeselector;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.SelectionDialogFragment;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateRangeDialogFragment extends SelectionDialogFragment implements SelectionDialogFragment.SelectionDialogFragmentDataSource, SelectionDialogFragment.SelectionDialogFragmentDelegate {
    public DateRangeType dateRangeType;

    public DateRangeDialogFragment() {
        dateRangeType = DateRangeType.DEFAULT;
    }

    /**
     * As in the custom dialog, the type is assigned after show queues the fragment transaction, so
     * it is in place before the content is built.
     */
    public void show(FragmentManager fm, String tag, DateRangeType dateRangeType) {
        super.show(fm, tag);
        this.dateRangeType = dateRangeType;
    }

    /**
     * This relies on contentView and listView already existing once super has run. The explanatory
     * label is inserted at index 0 so it sits above the list, and the list gets new params so its
     * height wraps its content.
     */
    @Override
    public void createContentView(Bundle savedInstanceState) {
        super.createContentView(savedInstanceState);
        Context context = getActivity();
        int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
        int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(matchParent, wrapContent);
        DefaultTextView labelTextView = new DefaultTextView(context);
        labelTextView.setText(R.string.daterange_dialog_message);
        labelTextView.setListLabelTextSize();
        final int gutterSize = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        final int dialogGutterSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_gutter);
        labelTextView.setPadding(dialogGutterSize, gutterSize * 2, dialogGutterSize, gutterSize * 2);
        contentView.addView(labelTextView, 0, params);
        listView.setLayoutParams(new LinearLayout.LayoutParams(matchParent, wrapContent));
    }

    /**
     * Any item with the same id is removed first, so calling this on every menu rebuild, such as
     * after invalidateOptionsMenu, adds only one item. The tablet button's title is recomputed
     * each time from the current range.
     */
    public static void addDateSelectorMenuItem(final FragmentActivity activity, Menu menu, final DateRangeType dateRangeType) {
        final int menuID = R.id.menu_date_selector;
        menu.removeItem(menuID);
        MenuItem menuItem = menu.add(Menu.NONE, menuID, Menu.CATEGORY_CONTAINER, R.string.date_range);

        // Tablets show the current range as a toolbar button; phones keep it in the overflow menu.
        if (DeviceUtils.isTablet(activity)) {
            final Button button = ButtonUtils.toolbarButtonWithTitle(activity, DateUtils.titleForDateRange(activity, DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType)));
            button.setId(menuID);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateRangeDialogFragment.displayDateSelector(activity, dateRangeType);
                }
            });
            menuItem.setActionView(button);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * The fragment is wired as its own data source and delegate before show, because
     * SelectionDialogFragment asks them for the title, the rows and the current selection.
     */
    public static void displayDateSelector(FragmentActivity activity, DateRangeType dateRangeType) {
        DateRangeDialogFragment fragment = new DateRangeDialogFragment();
        fragment.setDataSource(fragment);
        fragment.setDelegate(fragment);
        fragment.show(activity.getSupportFragmentManager(), null, dateRangeType);
    }

    @Override
    public int getSelectionDialogFragmentTitleResourceId(SelectionDialogFragment selectionDialogFragment) {
        return R.string.date_range;
    }

    @Override
    public int getSelectionDialogFragmentIconResourceId(SelectionDialogFragment selectionDialogFragment) {
        return -1;
    }

    @Override
    public String getSelectionDialogFragmentTitle(SelectionDialogFragment selectionDialogFragment) {
        return null;
    }

    @Override
    public List<String> getSelectionDialogFragmentData(SelectionDialogFragment selectionDialogFragment) {
        // Rows follow the order of getDateRangeValues for this type.
        // onSelectionDialogFragmentSelect indexes the same list, so a row position maps back to
        // the value shown in that row.
        List<PCDateRange.DateRangeValue> dateRangeValues = DateRangeSelectionManager.getDateRangeValues(dateRangeType);
        ArrayList<String> data = new ArrayList<String>();
        for (PCDateRange.DateRangeValue dateRangeValue : dateRangeValues) {
            data.add(DateUtils.titleForDateRange(getActivity(), dateRangeValue));
        }
        return data;
    }

    @Override
    public int getSelectionDialogFragmentSelection(SelectionDialogFragment selectionDialogFragment) {
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
        // The checked row is the position of the currently selected value within that same list.
        return DateRangeSelectionManager.getIndexForDateRangeTypeAndValue(dateRangeType, dateRange.getDateRangeValue());
    }

    @Override
    public void onSelectionDialogFragmentSelect(SelectionDialogFragment selectionDialogFragment, int selection) {
        PCDateRange.DateRangeValue value = DateRangeSelectionManager.getDateRangeValues(dateRangeType).get(selection);
        // CUSTOM leaves the stored range unchanged; the new dialog sets it only when its Done
        // check passes. SINCE_INCEPTION passes the inception date held by the manager, and every
        // other value is stored directly. dismiss runs in all three branches, so this list closes
        // even when the custom dialog opens.
        if (value == PCDateRange.DateRangeValue.CUSTOM) {
            CustomDateRangeDialogFragment dialogFragment = new CustomDateRangeDialogFragment();
            dialogFragment.show(getFragmentManager(), null, dateRangeType);
        } else if (value == PCDateRange.DateRangeValue.SINCE_INCEPTION) {
            Date inceptionDate = DateRangeSelectionManager.getInstance().getInceptionDate();
            DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType).setSinceInceptionDateRange(inceptionDate);
            getActivity().invalidateOptionsMenu();
        } else {
            DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType).setDateRangeValue(value);
            getActivity().invalidateOptionsMenu();
        }
        dismiss();
    }

}
