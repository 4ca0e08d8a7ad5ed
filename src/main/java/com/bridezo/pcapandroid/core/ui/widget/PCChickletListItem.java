/*
 * Shows a DefaultListItem with a thin colored bar, the chicklet, on its left, side by side in a
 * horizontal row. setData fills the list item and colors the bar in one call.
 * setChickletVisibility adjusts the list item's left padding to match whether the bar is gone.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.util.UIUtils;

public class PCChickletListItem extends LinearLayout {

    public DefaultListItem listItem;
    public View leftChicklet;

    public PCChickletListItem(Context context) {
        super(context);

        setBackground(new DefaultSelector(null));
        setOrientation(LinearLayout.HORIZONTAL);

        // Create the chicklet view that will appear at the left of the list item.
        leftChicklet = new View(context);
        int pixelWidth = context.getResources().getDimensionPixelSize(R.dimen.chicklet_width);
        // The bar is a fixed chicklet_width wide and as tall as the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pixelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(leftChicklet, lp);

        listItem = new DefaultListItem(context);
        listItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The outer row carries the selector background, so the inner item's own background is
        // removed.
        listItem.setBackground(null);
        listItem.setClosed(false);
        addView(listItem);
    }

    public void setData(String title, String subtitle, String amountText, String amountSubText, int chickletColor) {
        listItem.setData(title, subtitle, amountText, amountSubText);
        leftChicklet.setBackgroundColor(chickletColor);
    }

    public void setSubValueColor(int subValueColor) {
        listItem.setSubValueColor(subValueColor);
    }

    public void setChickletVisibility(int visible) {
        leftChicklet.setVisibility(visible);
        int listItemSidePaddingWhenChickletInvisible = UIUtils.getDimension(getContext(), R.dimen.gutter);
        int listItemSidePaddingWhenChickletVisible = UIUtils.getDimension(getContext(), R.dimen.chicklet_width);
        // Only GONE switches to gutter padding. VISIBLE and INVISIBLE both use chicklet_width,
        // since an invisible bar still takes its space. The top, right and bottom padding are
        // kept.
        listItem.setPadding(visible == GONE ? listItemSidePaddingWhenChickletInvisible : listItemSidePaddingWhenChickletVisible, listItem.getPaddingTop(), listItem.getPaddingRight(), listItem.getPaddingBottom());
    }

    public void setClosed(boolean closed) {
        listItem.setClosed(closed);
    }


}
