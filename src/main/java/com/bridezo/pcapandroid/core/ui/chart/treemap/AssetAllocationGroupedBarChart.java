/*
 * Lays out one AssetAllocationItemView child per classification as columns (Vertical) or rows
 * (Horizontal). Each column or row gets a minimum size along the stacking axis plus a share of the
 * spare space set by its percentOfParent. Runs of adjacent items that share a groupingIndex are
 * stacked across the other axis and split there by value. Items and layout mode come from the
 * owning AssetAllocationChart, and labels and colours come from the data source. reloadData must
 * run first to create the children, because doLayoutSubviews pairs the i-th laid-out item with the
 * i-th child.
 */
package com.bridezo.pcapandroid.core.ui.chart.treemap;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AssetAllocationGroupedBarChart extends ViewGroup {

    public AssetAllocationChart assetAllocationChart;
    public AssetAllocationGroupedBarChartDataSource dataSource;

    public static final int GroupedBarChartTopItemsLayout_Vertical = 0;
    public static final int GroupedBarChartTopItemsLayout_Horizontal = 1;
    public static final int GroupedBarChartTopItemsLayout_Mixed = 2;

    public static final int BarChartLayoutSubviewsOptionsNone = 0;
    public static final int BarChartLayoutSubviewsOptionsSetHeight = 1;
    /**
     * Bit flags combined with | in relayout; render tests only SetHeight, and without it each view
     * is laid out with zero height.
     */
    public static final int BarChartLayoutSubviewsOptionsSetItemsForRenderer = 1 << 1;

    /**
     * Floor, in pixels, for each column's width and each row's height; only the space left after
     * every renderer gets this minimum is shared out by percentage.
     */
    public int minColumnWidth;
    public int minRowHeight;
    /**
     * Insets subtracted from each view's width and height in render; Top and Left also set the
     * start position across the stacking axis in doLayoutSubviews.
     */
    public int rendererMarginTop = 0;
    public int rendererMarginBottom = 0;
    public int rendererMarginLeft = 0;
    public int rendererMarginRight = 0;
    public boolean displayLabels = false;

    public AssetAllocationGroupedBarChart(Context context, AssetAllocationChart assetAllocationChart, AssetAllocationGroupedBarChartDataSource dataSource) {
        super(context);

        this.setId(ViewUtils.generateViewId());
        this.setBackgroundColor(Color.WHITE);
        // Both minimums start at 31 dp converted to pixels, so they scale with screen density.
        minColumnWidth = minRowHeight = UIUtils.dpToPixel(context, 31);

        this.assetAllocationChart = assetAllocationChart;
        this.dataSource = dataSource;
    }

    public interface AssetAllocationGroupedBarChartDataSource {
        //texts
        String labelForGroupedBarChartItem(Classification item);

        //colors
        int colorForGroupedBarChartItem(AssetAllocationGroupedBarChart bar, Classification item);
        int textColorForGroupedBarChartItem(AssetAllocationGroupedBarChart bar, Classification item);
    }

    /**
     * Rebuilds the children from scratch so their count matches the current item list, then
     * positions them; with a null list no children are created and doLayoutSubviews returns early.
     */
    public void reloadData() {
        Log.d("GroupedBarChart", "reloadData");

        this.removeAllViews();

        List<Classification> items = this.getItems();
        if(items != null) {
            for(int i = 0; i < items.size(); i ++) {
                AssetAllocationItemView v = new AssetAllocationItemView(this.getContext());
                this.addView(v);
            }
        }

        this.relayout();
    }

    public List<Classification> getItems() {
        return assetAllocationChart.getGroupedBarChartTopItems(this);
    }

    public int getItemLayout() {
        return assetAllocationChart.getGroupedBarChartTopItemsLayout(this);
    }

    public String getItemLabel(Classification item) {
        return dataSource.labelForGroupedBarChartItem(item);
    }

    public int getItemColor(Classification item) {
        return dataSource.colorForGroupedBarChartItem(this, item);
    }

    public int getItemTextColor(Classification item) {
        return dataSource.textColorForGroupedBarChartItem(this, item);
    }

    private void relayout() {
        this.doLayoutSubviews(	BarChartLayoutSubviewsOptionsSetItemsForRenderer  |
                BarChartLayoutSubviewsOptionsSetHeight,
                0,
                0,
                this.getWidth(),
                this.getHeight());
    }

    /**
     * Places every child in one pass over the items in list order. The main axis (x for Vertical,
     * y for Horizontal) advances once per ungrouped item or grouped run, and inside a run the
     * other axis advances per item. Children are fetched by a running index, so the child count
     * must equal the item count.
     */
    public void doLayoutSubviews(int options, int dx, int dy, int width, int height) {

        Log.d("GroupedBarChart", "doLayoutSubviews: " + dx + " " + dy + " " + width + " " + height);

        // dx and dy come off the far edges, so the usable extent is width - dx by height - dy;
        // relayout passes 0 for both.
        int totalWidth = width - dx;
        int totalHeight = height - dy;

        if(this.getChildCount() == 0) return;

        List<Classification> items = this.getItems();
        int layout = getItemLayout();

        Log.d("AssetAllocationGroupedBarChart", "doLayoutSubviews:" + layout);

        int size = items.size();

        int totalRenderers = 0;

        // Holds the groupingIndex of the run being counted, or -1 when the previous item had none.
        int curi = -1;

        //first loop to get totalRenderers
        for(int i = 0; i < size; i ++) {
            // Counts the columns or rows to reserve. Each ungrouped item counts once. A grouped
            // item counts only when its groupingIndex differs from the previous item's, or when
            // the previous item is ungrouped.
            Classification assetClass = items.get(i);

            if(!assetClass.hasGrouping()) {
                totalRenderers ++;
                curi = -1;
            } else {
                int index = assetClass.groupingIndex;
                if(curi != index) {
                    totalRenderers ++;
                    curi = index;
                }
            }
        }

        //calculate extra width for each item wherever applicable
        int expand = 0;		//expand beyond minColumnWidth
        int expand2 = 0;	//expand beyond minRowHeight
        // Spare main-axis space once every renderer has its minimum. For example, width 300,
        // minColumnWidth 30 and 3 renderers give an expand of 210. Expand can go negative, and
        // sizes are then clamped back up to the minimum below.
        if(layout == GroupedBarChartTopItemsLayout_Vertical) {
            expand = totalWidth - minColumnWidth * totalRenderers;
        } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
            expand2 = totalHeight - minRowHeight * totalRenderers;
        }

        int itemIndex = 0;

        int x = 0;
        int y = 0;
        int cx = 0;
        int cy = 0;

        int i = 0;
        while(i < size) {
            Classification assetClass = items.get(i);

            if(assetClass.hasGrouping()) {
                curi = assetClass.groupingIndex;

                //collect items with the same groupingIndex
                List<Classification> attached = new ArrayList<Classification>(size-1);
                attached.add(assetClass);

                double valueSum = assetClass.value;
                double percentSum = assetClass.percentOfParent;

                i ++;
                while(i < size) {
                    Classification assetClass2 = items.get(i);

                    if(assetClass2.hasGrouping() && assetClass2.groupingIndex == curi) {
                        attached.add(assetClass2);
                        valueSum += assetClass2.value;
                        percentSum += assetClass2.percentOfParent;
                    } else {
                        break;
                    }

                    i ++;
                }

                if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                    //align all attached items vertically
                    y = rendererMarginTop;
                    // Cross-axis spare space for this run: height 200, minRowHeight 30 and two
                    // items give an expand2 of 140.
                    expand2 = totalHeight - attached.size() * minRowHeight;
                } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                    //align all attached items horizontally
                    x = rendererMarginLeft;
                    expand =  totalWidth - attached.size() * minColumnWidth;
                }

                for(Classification ac : attached) {

                    // Each item gets its minimum plus a value-weighted share of the spare space.
                    // For example, values 3 and 1 with an expand2 of 140 give heights 30 + 105 =
                    // 135 and 30 + 35 = 65, filling 200. A zero sum splits the extent evenly
                    // instead.
                    if(valueSum != 0) {
                        if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                            //column layout
                            cy = (int)(minRowHeight + expand2 * ac.value / valueSum);
                        } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                            cx = (int)(minColumnWidth + expand * ac.value / valueSum);
                        }
                    } else {
                        //no data
                        if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                            cy = totalHeight / attached.size();
                        } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                            cx = totalWidth / attached.size();
                        }
                    }

                    // Every item in the run shares one main-axis size taken from the run's summed
                    // percentOfParent, so the items line up as a single column or row.
                    if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                        cx = minColumnWidth;		//default column width
                        cx = (int)(cx + expand * percentSum / 100);
                        if(cx < minColumnWidth)
                            cx = minColumnWidth;
                    } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                        cy = minRowHeight;		//default row height
                        cy = (int)(cy + expand2 * percentSum / 100);
                        if(cy < minRowHeight)
                            cy = minRowHeight;
                    }

                    // Children are consumed in item order, matching the one-child-per-item setup
                    // in reloadData.
                    AssetAllocationItemView v = (AssetAllocationItemView)this.getChildAt(itemIndex);
                    itemIndex ++;

                    this.render(v, ac, x, y, cx, cy, options);

                    if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                        y += cy;
                    } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                        x += cx;
                    }
                }

            } else {

                // An ungrouped item spans the whole cross axis and takes its minimum plus its own
                // percentOfParent share of expand; with an expand of 210 and 50 percent, cx is 30
                // + 105 = 135.
                if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                    //column layout
                    y = rendererMarginTop;

                    cx = minColumnWidth;		//default column width
                    cx = (int)(cx + expand * assetClass.percentOfParent / 100);
                    if(cx < minColumnWidth)
                        cx = minColumnWidth;
                    cy = totalHeight;
                } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                    //row layout
                    x = rendererMarginLeft;

                    cx = totalWidth;
                    cy = minRowHeight;		//default row height
                    cy = (int)(cy + expand2 * assetClass.percentOfParent / 100);
                    if(cy < minRowHeight)
                        cy = minRowHeight;
                }

                AssetAllocationItemView v = (AssetAllocationItemView)this.getChildAt(itemIndex);
                itemIndex ++;

                this.render(v, assetClass, x, y, cx, cy, options);

                i ++;
            }


            // Advances past the finished item or run along the main axis; after a run, cx or cy
            // still holds the run's shared size.
            if(layout == GroupedBarChartTopItemsLayout_Vertical) {
                x += cx;
            } else if(layout == GroupedBarChartTopItemsLayout_Horizontal) {
                y += cy;
            }
        }
    }

    /**
     * Positions the view before setting its text, because setText measures the label against the
     * view's current width and height. The right and bottom edges take both horizontal and both
     * vertical margins off the cell size.
     */
    public void render(AssetAllocationItemView view, Classification item, int x, int y, int width, int height,  int options) {
        view.layout(x, y, width - rendererMarginLeft - rendererMarginRight + x, ((options & BarChartLayoutSubviewsOptionsSetHeight) != 0 ? height - rendererMarginTop - rendererMarginBottom : 0) + y);

        if(displayLabels) {
            view.setText(this.getItemLabel(item));
        } else {
            view.setText("");
        }

        int color = this.getItemColor(item);
        int textColor = this.getItemTextColor(item);
        view.setColor(color, textColor);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Skips re-layout when the bounds are unchanged, so each child's text and colours are not
        // re-set on every layout pass.
        if(!changed) return;

        this.relayout();
    }

    /**
     * Re-lays out so every child's text is set or cleared to match the new flag.
     */
    public void setDisplayLabels(boolean displayLabels) {
        if(this.displayLabels != displayLabels) {
            this.displayLabels = displayLabels;
            this.relayout();
        }
    }

    public boolean getDisplayLabels() {
        return displayLabels;
    }

    /**
     * Returning false leaves touches to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returning false leaves the event unconsumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
