/*
 * Adapts the tablet portfolio fragment by swapping in this package's adapter and chart, and by
 * building its own three-column sort header. The header mirrors the row layout in
 * PortfolioListItem: a left pad as wide as the chicklet, two weight-2 columns for account and
 * one-day change, and a fixed-width balance column. Header and rows line up only while those
 * dimensions and weights match in both classes. The options menu gains a date selector unless
 * FlavorUtils.isPC() is true, and picking it opens the investment date range dialog.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest.portfolio;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

public class PortfolioFragment extends com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio.PortfolioFragment {
    @Override
    @NonNull
    public com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio.PortfolioListAdapter createAdapter() {
        // The unqualified name resolves to this package's PortfolioListAdapter, a subclass of the
        // declared tablet return type.
        return new PortfolioListAdapter(getActivity());
    }

    @Override
    @NonNull
    public com.bridezo.pcapandroid.core.ui.invest.portfolio.PortfolioChart createChart() {
        // Resolves to this package's PortfolioChart, a subclass of the declared chart type.
        return new PortfolioChart(getActivity());
    }

    @Override
    public void configureHeader() {
        Context context = getContext();
        // When the fragment is not attached, getContext returns null and no header is built or
        // added.
        if (context != null) {
            Resources res = context.getResources();
            sortHeader = new SortHeader(context);
            // Left padding equals the chicklet width, so column titles start where row text
            // starts, past the color strip.
            sortHeader.setSortViewPadding(res.getDimensionPixelSize(R.dimen.chicklet_width), 0, 0, 0);
            // Width 0 with weight 2 here and in the next column splits the space left beside the
            // fixed-width balance column equally, matching the name and day-change cells of each
            // row.
            sortHeader.addSortHeaderItem(res.getString(R.string.account), false, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            // Passing 1 to the n_day string produces the one-day column title.
            sortHeader.addSortHeaderItem(res.getString(R.string.n_day, 1), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            sortHeader.addSortHeaderItem(res.getString(R.string.balance), true, new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.balance_list_item_width), LinearLayout.LayoutParams.WRAP_CONTENT));
            contentView.addView(sortHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Empty override, so populate calls leave the header built above unchanged.
     */
    @Override
    public void setSortHeaderOnPopulate(String type) {
    }

    @Override
    public void onCreateOptionsMenu(@androidx.annotation.NonNull Menu menu, @androidx.annotation.NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!FlavorUtils.isPC()) {
            // Uses the INVESTMENT range type, the same type that onOptionsItemSelected opens.
            addDateSelector(menu, DateRangeType.INVESTMENT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_date_selector) {
            // Returning true consumes the selection; every other item id falls through to the
            // superclass.
            DateRangeDialogFragment.displayDateSelector(requireActivity(), DateRangeType.INVESTMENT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
