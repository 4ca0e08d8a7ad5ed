/*
 * Shows a row of column titles between two 2 dp divider lines and tracks which column is sorted.
 * Each SortHeaderItem reports its clicks to this header, which clears the arrow on the previously
 * sorted column, records the new index and passes index and direction to one OnSortHeaderListener.
 * setSort drives the same path from code, so a programmatic sort also notifies the listener.
 * Indices count every child of the row, including views added with addMiscView.
 */
package com.bridezo.pcapandroid.core.ui.sort;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class SortHeader extends LinearLayout implements SortHeaderItem.OnSortHeaderItemListener {
    public interface OnSortHeaderListener {
        void onSortHeaderSortSelected(SortHeader sortHeader, int selectedIndex, SortHeaderItem.SortDirection sortDirection);
    }

    public View topSeperator;
    public LinearLayout sortItemView;
    /**
     * -1 means no column is sorted; clear() returns to this value.
     */
    public int currentSortIndex = -1;
    public OnSortHeaderListener listener;

    public SortHeader(Context context) {
        super(context);

        this.setBackgroundColor(PCColors.defaultBackgroundColor());
        this.setId(ViewUtils.generateViewId());
        this.setOrientation(VERTICAL);

        topSeperator = new View(context);
        topSeperator.setId(ViewUtils.generateViewId());
        topSeperator.setBackgroundColor(PCColors.dividerColor());
        topSeperator.setPadding(0, 0, 0, 0);
        // The order of the three addView calls in this vertical layout fixes the top-to-bottom
        // order: divider, items, divider.
        this.addView(topSeperator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 2)));

        sortItemView = new LinearLayout(context);
        sortItemView.setId(ViewUtils.generateViewId());
        sortItemView.setBackgroundColor(Color.TRANSPARENT);
        sortItemView.setOrientation(HORIZONTAL);
        sortItemView.setPadding(0, 0, 0, 0);
        this.addView(sortItemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

         View bottom_seperator = new View(context);
        bottom_seperator.setId(ViewUtils.generateViewId());
        bottom_seperator.setBackgroundColor(PCColors.dividerColor());
        bottom_seperator.setPadding(0, 0, 0, 0);
        this.addView(bottom_seperator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 2)));
    }

    public void topSeperatorColor(int color){
        // Clears any background drawable before applying the color, and resets the height to 2 dp.
        topSeperator.setBackgroundResource(0);
        topSeperator.setBackgroundColor(color);

        topSeperator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(this.getContext(), 2)));
    }

    public void addSortHeaderItem(String text, boolean alignRight, LinearLayout.LayoutParams layoutParams) {
        // Passing this header as listener is what routes the item's clicks into
        // onSortHeaderItemSelected.
        SortHeaderItem item = new SortHeaderItem(this.getContext(), alignRight, this);

        item.setText(text);

        sortItemView.addView(item, layoutParams);
    }

    public void addSortHeaderItem(SortHeaderItem item) {
        // Unlike the text overloads, this adds the item without layout params and without setting
        // this header as its listener.
        sortItemView.addView(item);
    }

    public void addUnsortHeaderItem(String text, boolean alignRight, LinearLayout.LayoutParams layoutParams) {
        SortHeaderItem item = new SortHeaderItem(this.getContext(), alignRight, this);

        item.setText(text);
        // An unsortable item ignores setSortDirection, so it never shows an arrow, though its
        // clicks still reach this header.
        item.setIsSortable(false);
        sortItemView.addView(item, layoutParams);
    }

    public void addMiscView(View view, LinearLayout.LayoutParams layoutParams) {
        sortItemView.addView(view, layoutParams);
    }

    public void setTextColor(int color) {
        for (int i = 0; i < sortItemView.getChildCount(); i++) {
            // Skips children that are not items, such as views from addMiscView.
            if (sortItemView.getChildAt(i) instanceof  SortHeaderItem) {
                ((SortHeaderItem) sortItemView.getChildAt(i)).setTextColor(color);
            }
        }
    }

    public void setTextBold(boolean isBold) {
        for (int i = 0; i < sortItemView.getChildCount(); i++) {
            if (sortItemView.getChildAt(i) instanceof  SortHeaderItem) {
                ((SortHeaderItem) sortItemView.getChildAt(i)).setTextBold(isBold);
            }
        }
    }

    public void setSortText(int index, String text) {
        if (sortItemView.getChildAt(index) instanceof SortHeaderItem) {
            ((SortHeaderItem) sortItemView.getChildAt(index)).setText(text);
        }
    }

    public void setListener(OnSortHeaderListener listener) {
        this.listener = listener;
    }

    public OnSortHeaderListener getListener() {
        return listener;
    }

    public int getSortIndex() {
        return currentSortIndex;
    }

    public SortHeaderItem.SortDirection getSortDirection() {
        // Out-of-range indices, including the initial -1, report SORT_NONE.
        if (currentSortIndex >=  0 && currentSortIndex < sortItemView.getChildCount()) {
            return ((SortHeaderItem) sortItemView.getChildAt(currentSortIndex)).getSortDirection();
        }

        return SortHeaderItem.SortDirection.SORT_NONE;
    }

    public void setSort(int index, SortHeaderItem.SortDirection direction) {
        // The old column's arrow is cleared here, before currentSortIndex moves, because afterward
        // onSortHeaderItemSelected would see the same index and skip the clearing.
        if (currentSortIndex != index && currentSortIndex >= 0 && currentSortIndex < sortItemView.getChildCount()) {
            ((SortHeaderItem) sortItemView.getChildAt(currentSortIndex)).setSortDirection(SortHeaderItem.SortDirection.SORT_NONE);
        }

        currentSortIndex = index;
        // index must name a SortHeaderItem child of the row.
        SortHeaderItem item = ((SortHeaderItem) sortItemView.getChildAt(index));
        item.setSortDirection(direction);

        // Notifies the listener as if the item had been clicked; when called from a constructor no
        // listener is set yet, so nothing is reported.
        this.onSortHeaderItemSelected(item, direction);
    }

    public void clear() {
        sortItemView.removeAllViews();
        currentSortIndex = -1;
    }

    public void setSortViewPadding(int left, int top, int right, int bottom) {
        sortItemView.setPadding(left, top, right, bottom);
    }

    public void hideSortWithText(String text){
        // Matches the visible title case-insensitively and hides only the first match; GONE frees
        // its space so weighted columns widen to fill it. Every child is cast to SortHeaderItem.
        for(int i=0; i<sortItemView.getChildCount(); ++i){
            SortHeaderItem item = (SortHeaderItem)sortItemView.getChildAt(i);
            if(item.getText().equalsIgnoreCase(text))
            {
                item.setVisibility(View.GONE);
                break;
            }
        }
    }


    @Override
    public void onSortHeaderItemSelected(SortHeaderItem sortItem, SortHeaderItem.SortDirection direction) {
        // indexOfChild gives -1 for an item not in this row.
        int index = sortItemView.indexOfChild(sortItem);

        // Clear the old sort
        if (currentSortIndex != index && currentSortIndex >= 0 && currentSortIndex < sortItemView.getChildCount()) {
            ((SortHeaderItem) sortItemView.getChildAt(currentSortIndex)).setSortDirection(SortHeaderItem.SortDirection.SORT_NONE);
        }

        currentSortIndex = index;

        // When an unsortable item is clicked, direction arrives as SORT_NONE, yet the index is
        // still recorded and reported.
        if (listener != null) {
            listener.onSortHeaderSortSelected(this, index, direction);
        }
    }
}
