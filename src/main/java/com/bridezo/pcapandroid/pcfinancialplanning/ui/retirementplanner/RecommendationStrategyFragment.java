/*
 * Builds a scrolling screen that explains the strategy's target allocation from the forecast data
 * ForecastManager already holds. The screen shows an intro text, the target allocation's label and
 * description and, when an allocation set exists, a table of asset classes with current and target
 * percentages. onCreateView creates every view in code and stacks them in one vertical
 * LinearLayout inside a ScrollView, which goes into the base fragment's rootView. The table begins
 * with a header row of column titles followed by a thick divider. One row per allocation entry
 * follows, each with a thinner divider below it.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class RecommendationStrategyFragment extends BaseFragment {
    /**
     * Vertical column that holds every block and row; it sits inside the ScrollView so long tables
     * can scroll.
     */
    private LinearLayout containerView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.strategy_allocation);
        Context context = getActivity();
        ScrollView scrollView = new ScrollView(context);
        ViewUtils.setDefaultBackgroundColor(scrollView);
        RelativeLayout.LayoutParams scrollLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // rootView, a field of the base fragment, gets the scroll view here and is returned as
        // this fragment's view.
        rootView.addView(scrollView, scrollLayout);

        containerView = new LinearLayout(context);
        containerView.setId(R.id.container_view);
        ViewUtils.setDefaultBackgroundColor(containerView);
        containerView.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the column grow taller than the screen, which is what gives the
        // ScrollView something to scroll.
        containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(containerView);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        // padding is the gutter used on all sides and margins; bottomPadding replaces it under the
        // text blocks that close a section.
        int bottomPadding = ViewUtils.verticalGroupingOuterPadding(context);

        // The MyLife data must already be loaded: assetClassAllocation and its summary are
        // dereferenced with no null checks, so a missing value throws NullPointerException.
        MyLife myLifeData = ForecastManager.getInstance().getMyLifeData();

        DefaultTextView descriptionLabel = new DefaultTextView(context);
        descriptionLabel.setPadding(padding, padding, padding, bottomPadding);
        descriptionLabel.setLabelTextSize();
        // The application name is passed as the format argument of the explanation string.
        descriptionLabel.setText(context.getString(R.string.strategy_target_allocation_explanation, context.getString(R.string.application_name)));
        LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.addView(descriptionLabel, descriptionLayout);

        DefaultTextView headerLabel = new DefaultTextView(context);
        headerLabel.setPadding(padding, padding, padding, padding);
        headerLabel.setHeaderTitleSize();
        headerLabel.setBold(true);
        headerLabel.setText(myLifeData.assetClassAllocation.summary.targetAllocationLabel);
        LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.addView(headerLabel, headerLayout);

        DefaultTextView headerExplanation = new DefaultTextView(context);
        headerExplanation.setPadding(padding, padding, padding, bottomPadding);
        headerExplanation.setLabelTextSize();
        headerExplanation.setText(myLifeData.assetClassAllocation.summary.targetAllocationDescription);
        LinearLayout.LayoutParams headerExpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.addView(headerExplanation, headerExpLayout);

        // Without an allocation set the screen shows only the three text blocks above.
        if (myLifeData.assetClassAllocation.allocationSet != null) {
            RecommendationTargetAllocationListItem header = new RecommendationTargetAllocationListItem(context);
            String current = context.getString(R.string.current);
            String target = context.getString(R.string.target);
            String standard = context.getString(R.string.classification_allocation_alternatives);
            // The header gets the same ghost data strings and numeric arguments as each entry row
            // in the loop, so header and rows are configured alike.
            header.setGhostData(standard, current, target, 3, 5, 5, true);
            // The header row shows column titles and passes true for the flag that entry rows pass
            // as false.
            header.setData(context.getString(R.string.asset_class), current, target, true, PCColors.defaultBackgroundColor());
            LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerLp.setMargins(padding, 0, padding, 0);
            containerView.addView(header, headerLp);

            // The divider under the header is 2dp thick; the row dividers are 1dp.
            int lineHeight = UIUtils.dpToPixel(context, 2);
            View divider = new View(context);
            divider.setBackgroundColor(PCColors.dividerColor());
            LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
            dividerLayout.setMargins(padding, 0, padding, 0);
            containerView.addView(divider, dividerLayout);

            // lineHeight is reused here for the 1dp dividers drawn after each entry.
            lineHeight = UIUtils.dpToPixel(context, 1);
            for (int allocIdx = 0; allocIdx < myLifeData.assetClassAllocation.allocationSet.size(); allocIdx++) {
                AllocationComparisonEntry entry = myLifeData.assetClassAllocation.allocationSet.get(allocIdx);

                RecommendationTargetAllocationListItem item = new RecommendationTargetAllocationListItem(context);
                standard = context.getString(R.string.classification_allocation_alternatives);
                current = context.getString(R.string.current);
                target = context.getString(R.string.target);
                item.setGhostData(standard, current, target, 3, 5, 5, true);
                // Both percentages go through formatPercent with identical arguments, so current
                // and target columns format alike.
                item.setData(entry.name, FormatNumberUtils.formatPercent(entry.userAllocation, true, false, 1), FormatNumberUtils.formatPercent(entry.targetAllocation, true, false, 1), false, PCColors.defaultBackgroundColor());
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemLp.setMargins(padding, 0, padding, 0);
                containerView.addView(item, itemLp);

                // A divider follows every row, including the last, so the table ends with a line.
                divider = new View(context);
                divider.setBackgroundColor(PCColors.dividerColor());
                dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
                dividerLayout.setMargins(padding, 0, padding, 0);
                containerView.addView(divider, dividerLayout);
            }
        }

        return rootView;
    }
}
