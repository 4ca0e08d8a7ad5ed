/*
 * Builds the header bar for one section of the holdings list: a horizontal row of three text
 * columns for the group name, its change and its value, drawn over the section header background
 * color. setData fills all three texts in one call.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;

public class MarketMoverHoldingsListHeader extends LinearLayout {
	public DefaultTextView nameListItem;
	public DefaultTextView changeListItem;
	public DefaultTextView valueListItem;

    //
    //region - Initialize UI
    //
    public MarketMoverHoldingsListHeader(Context context) {
        super(context);

		setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(PCColors.tableSectionHeaderBackgroundColor());

        Resources res = context.getResources();
        // The name column is indented on the left, and the value column on the right, by the
        // chicklet width plus a gutter, so the header text lines up with rows that reserve a
        // chicklet strip. Vertical padding is half a gutter, so a 16px gutter gives 8px at the top
        // and at the bottom.
        int chickletSize = res.getDimensionPixelSize(R.dimen.chicklet_width);
        int gutterSize = res.getDimensionPixelSize(R.dimen.gutter);
        int innerGutterSize = gutterSize / 2;

        nameListItem = new DefaultTextView(context);
        nameListItem.setPadding(chickletSize + gutterSize, innerGutterSize, gutterSize, innerGutterSize);
        // The name column has weight 2 and the change column weight 1, so after the fixed value
        // column is placed the name takes two thirds of the remaining width.
        addView(nameListItem, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f));

        changeListItem = new DefaultTextView(context);
        changeListItem.setPadding(gutterSize, innerGutterSize, gutterSize, innerGutterSize);
        changeListItem.setGravity(Gravity.RIGHT);
        addView(changeListItem, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        valueListItem = new DefaultTextView(context);
        valueListItem.setPadding(gutterSize, innerGutterSize, chickletSize + gutterSize, innerGutterSize);
        valueListItem.setGravity(Gravity.RIGHT);
        addView(valueListItem, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));

        // Only the name column gets the automation tag.
        AutomationUtils.setAutomationTagForComponent("HoldingsListHeader", nameListItem);
    }

    public void setData(String name, String change, String value) {
    	nameListItem.setText(name);
    	changeListItem.setText(change);
    	valueListItem.setText(value);
    }
    //
    //endregion - Initialize UI
    //
}
