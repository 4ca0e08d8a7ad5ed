/*
 * Lays out a horizontal classification row: a thin colour chicklet on the left, a name column that
 * fills the leftover width, optional middle columns from the createMiddleListItems hook, and a
 * right-aligned value column of fixed width. The name column shows the classification name over
 * its one-day percent change, coloured by performance. The value column shows the share of total
 * market value over the currency value.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class AssetAllocationListItem extends LinearLayout {
    public View chicklet;
    public StackedListItem nameListItem;
    public StackedListItem valueListItem;

    public AssetAllocationListItem(Context context) {
        super(context);
        this.setId(ViewUtils.generateViewId());
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setBackground(new DefaultSelector());

        Resources resources = this.getResources();
        this.chicklet = new View(context);
        this.chicklet.setId(ViewUtils.generateViewId());
        // The chicklet's width comes from a dimension resource, and MATCH_PARENT makes it span the
        // row's full height.
        this.addView(this.chicklet, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.chicklet_width),
                LinearLayout.LayoutParams.MATCH_PARENT));

        this.nameListItem = new StackedListItem(context);
        this.nameListItem.setChickletPadding(true);
        // Zero width with weight 1 gives the name column all space left after the chicklet, any
        // middle columns and the fixed-width value column.
        this.addView(this.nameListItem, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // The hook runs inside this constructor, before a subclass's own field initializers.
        // Fields assigned here by an override are therefore reset if their declarations carry
        // initializers.
        this.createMiddleListItems(context);

        this.valueListItem = new StackedListItem(context);
        this.valueListItem.setAlignmentGravity(Gravity.RIGHT);
        this.addView(this.valueListItem, new LinearLayout.LayoutParams(this.getResources().getDimensionPixelSize(R.dimen.balance_list_item_width),
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setClassification(Classification classification, int chickletColor) {
        // The one-argument call hides the chicklet, so it must come before the colour and
        // visibility are set, or the strip would end up GONE.
        this.setClassification(classification);
        this.chicklet.setBackgroundColor(chickletColor);
        this.chicklet.setVisibility(View.VISIBLE);
    }

    public void setClassification(Classification classification) {
        // Hidden by default so a reused row drawn at root level does not carry its strip into a
        // nested row.
        this.chicklet.setVisibility(View.GONE);
        this.nameListItem.setTitle(classification.classificationTypeName);

        double oneDayChange = classification.oneDayPercentChange;
        this.nameListItem.setSubtitle(FormatNumberUtils.formatPercent(oneDayChange, true, true, 2));
        this.nameListItem.setSubtitleColor(PCColors.investmentPerformanceColor(oneDayChange, 1));

        this.valueListItem.setTitle(FormatNumberUtils.formatPercent(classification.percentOfTMV, true, false, 2));
        this.valueListItem.setSubtitle(FormatNumberUtils.formatCurrency(classification.value, true, false, 2));
    }

    /**
     * Empty in this class; subclasses add views here to sit between the name and value columns.
     */
    public void createMiddleListItems(Context context) {

    }
}
