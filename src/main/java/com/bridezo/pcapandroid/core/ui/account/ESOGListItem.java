/*
 * Lays out one grant row horizontally. A colored strip comes first, then a name column that takes
 * the leftover width, then any views a subclass adds, then a fixed-width, right-aligned value
 * column. The constructor builds the views and setGrant fills them, so one instance can be rebound
 * to different grants when rows are recycled. The name column shows the grant name and its
 * quantity with exercise price, and the value column shows the vested value and quantity.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;
import com.bridezo.pcapandroid.util.UIUtils;

public class ESOGListItem extends LinearLayout {
    public View chicklet;
    public StackedListItem nameListItem;
    public StackedListItem valueListItem;

    public ESOGListItem(Context context) {
        super(context);
        Resources r = getResources();
        setMinimumHeight(r.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(new DefaultSelector());

        // The strip's width comes from the chicklet_width dimension and it fills the row's height.
        LinearLayout.LayoutParams chickletParams = new LayoutParams(UIUtils.getDimension(context, R.dimen.chicklet_width), LayoutParams.MATCH_PARENT);
        chicklet = new View(context);
        addView(chicklet, chickletParams);

        nameListItem = new StackedListItem(context);
        nameListItem.setChickletPadding(true);
        // A width of 0 with weight 1 makes the name column take whatever space the other views
        // leave.
        addView(nameListItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // Called from the constructor, so an override runs before the subclass's own field
        // initializers and before valueListItem exists.
        createMiddleListItems(context);

        valueListItem = new StackedListItem(context);
        valueListItem.setAlignmentGravity(Gravity.RIGHT);

        // The fixed width keeps value columns lined up from row to row.
        int width = r.getDimensionPixelSize(R.dimen.balance_list_item_width);
        addView(valueListItem, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    // Hook for subclasses to add items between the name and value columns
    public void createMiddleListItems(Context context) {

    }

    public void setGrant(Grant grant, int color) {
        // The color is chosen by the caller, such as the adapter's palette, not by the row.
        chicklet.setBackgroundColor(color);

        nameListItem.setTitle(grant.grantName);
        nameListItem.setSubtitle(grant.getFormattedTotalQuantityAndExercisePrice());

        valueListItem.setTitle(grant.getFormattedVestedValue());
        valueListItem.setSubtitle(grant.getFormattedVestedQuantity());
    }
}
