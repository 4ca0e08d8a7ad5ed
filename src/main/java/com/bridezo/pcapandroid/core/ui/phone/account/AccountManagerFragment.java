/*
 * Phone account overview screen that stacks a chart above a sticky-header account list. The top
 * list section drives which net worth type the chart shows. When the adapter finishes populating,
 * it calls back into onFooterUpdate. That call waits for the next layout pass and then sizes a
 * footer spacer from the list height minus the last visible section's height. Long-pressing an
 * editable account opens it for editing.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.ui.list.StickyHeaderListView;

public class AccountManagerFragment extends com.bridezo.pcapandroid.core.ui.account.AccountManagerFragment implements AdapterView.OnItemLongClickListener, StickyHeaderListView.OnHeaderChangedListener,
        AccountManagerListAdapter.OnFooterUpdateListener {
    /**
     * Blank footer whose height is recalculated after each populate so the last section can scroll
     * up to the top of the list.
     */
    public View footerPaddingView;

    /**
     * Index of the sticky section currently at the top, used by updateChart. It starts at 0, which
     * selects the NETWORTH chart.
     */
    public int currentSectionIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list.setOnItemLongClickListener(this);
        list.setOnHeaderChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        populate();
        updateChart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity context = getActivity();
        containerView = new LinearLayout(context);
        containerView.setId(R.id.container_view);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        createChartView(context);
        // Both children have zero height and weights 4 and 5, so the chart gets 4/9 of the
        // container's height and the list 5/9.
        containerView.addView(chartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4));
        createListView(context);
        rootView.addView(containerView);
        return rootView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Account) {
            Account account = (Account) item;
            if (account.isEditable()) {
                editAccount(account);
            }
        }
        // Returns true for every position, so the long press is consumed even when the item is not
        // an editable Account.
        return true;
    }

    @Override
    public void onHeaderChanged(StickyHeaderListView listView, StickyHeaderListView.StickyHeaderAdapter headerAdapter, int sectionIndex) {
        // Only section 0 or sections past 2 change the chart; reaching section 1 or 2 keeps the
        // current chart type.
        if (sectionIndex == 0 || sectionIndex > 2) {
            currentSectionIndex = sectionIndex;
            updateChart();
        }
    }

    @Override
    public void createListView(Context context) {
        list = new AccountManagerListView(context);
        list.setId(android.R.id.list);
        containerView.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 5));

        // setup footer padding for sticky-header list view
        footerPaddingView = new View(getActivity());
        list.addFooterView(footerPaddingView);
    }

    @Override
    public void createListAdapter(Context context, int dateRangeType, int listType) {
        listAdapter = new AccountManagerListAdapter(context, dateRangeType, listType);
        ((AccountManagerListAdapter) listAdapter).setOnFooterUpdateListener(this);
    }

    @Override
    public void updateChart() {
        // Maps the section to a NetworthType by offset. Section 0 gives index -1, which is
        // NETWORTH. Section 3 gives index 2, which is values()[1], and section 4 gives
        // values()[2]. Index 0 or 1 leaves networthType unchanged.
        int index = currentSectionIndex - 1;
        if (index == -1) {
            networthType = NetworthType.NETWORTH;
        } else if (index > 1) {
            networthType = NetworthType.values()[index - 1];
        }
        super.updateChart();
    }

    private void updateFooterHeight() {
        AccountManagerListAdapter adapter = (AccountManagerListAdapter) listAdapter;
        int view_height = list.getHeight();
        int last_section_height = adapter.measureLastVisibleSection();
        // Example: a 1200 px list whose last non-empty section measures 500 px gets a 700 px
        // footer. If that section is 1200 px or taller, the footer is hidden with zero height.
        int footer_height = view_height - last_section_height;
        if (footer_height > 0) {
            footerPaddingView.setVisibility(View.VISIBLE);
            footerPaddingView.setMinimumHeight(footer_height);
        } else {
            footerPaddingView.setVisibility(View.GONE);
            footerPaddingView.setMinimumHeight(0);
        }
    }

    @Override
    public void onFooterUpdate() {
        ViewTreeObserver vto = list.getViewTreeObserver();
        // Heights are only reliable after layout, so the footer update runs on the next global
        // layout pass. The listener then removes itself so it runs once per populate.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateFooterHeight();
                ViewTreeObserver obs = list.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });
    }
}
