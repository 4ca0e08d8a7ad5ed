/*
 * A ListView that pins a section header over its top rows, with the header view supplied by a
 * StickyHeaderAdapter. On each scroll, onScroll maps the first visible position to a header index
 * and fetches that header's view. updateHeaderState then records the index and a vertical offset,
 * so the next section's first row pushes the header up. dispatchDraw measures the header and
 * paints it over the children. The list registers itself as its own scroll and item-selected
 * listener and forwards events to delegates; it attaches a PCEmptyListView to its parent once one
 * exists, and runs scroll requests on the next layoutChildren pass.
 */
package com.bridezo.pcapandroid.core.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.widget.PCEmptyListView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class StickyHeaderListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
    //region Header Info Class
    public static final class HeaderInfo {
        /**
         * Header view last returned by the adapter; it is passed back as the recyclable view on
         * the next fetch.
         */
        public View view;
        /**
         * Vertical draw offset of the header, either 0 or negative while the next section pushes
         * it up.
         */
        public int top;
        public int height;
    }
    //endregion

    public HeaderInfo headerInfo;
    /**
     * Same object given to super.setAdapter, kept under its StickyHeaderAdapter type; null when no
     * adapter is set.
     */
    public StickyHeaderAdapter adapter;
    public int headerWidth;
    public boolean headerEnabled = true;
    public AdapterView.OnItemSelectedListener onItemSelectedDelegate;
    public AbsListView.OnScrollListener onScrollDelegate;
    public OnHeaderChangedListener onHeaderChangedDelegate;
    /**
     * Header index of the first visible row as last recorded; it starts at 0 and is compared
     * against new indexes to detect a change.
     */
    public int currentHeaderIndex;
    public int scrollState;
    /**
     * Turned off while layoutChildren performs a requested jump, so the intermediate headers do
     * not reach onHeaderChangedDelegate.
     */
    public boolean notifyHeaderChanges = true;
    public PCEmptyListView emptyView;
    /**
     * Position waiting for the next layoutChildren pass; -1 means no request is pending.
     */
    public int requestedScrollPosition = -1;

    //region Empty View Methods
    public StickyHeaderListView(Context context) {
        super(context);
        // These call super directly; the overrides would store this as its own delegate, and
        // onScroll would then call itself forever.
        super.setOnScrollListener(this);
        super.setOnItemSelectedListener(this);

        headerInfo = new HeaderInfo();
        // Uses the platform's standard list and empty ids so that code looking views up by those
        // ids finds this list and its empty view.
        setId(android.R.id.list);
        PCEmptyListView pcEmptyListView = new PCEmptyListView(context);
        emptyView = pcEmptyListView;
        ViewUtils.setDefaultBackgroundColor(pcEmptyListView);
        pcEmptyListView.setId(android.R.id.empty);
        // The empty view is at least one table row tall.
        emptyView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
    }

    /**
     * Only positive resource ids are applied, so passing 0 leaves that text as it was.
     */
    public void setEmptyText(int emptyTitleResId, int emptySubtitleResId, int loadingTextResId) {
        if (emptyTitleResId > 0) {
            setEmptyTitleText(emptyTitleResId);
        }
        if (emptySubtitleResId > 0) {
            setEmptySubtitleText(emptySubtitleResId);
        }
        if (loadingTextResId > 0) {
            setEmptyLoadingText(loadingTextResId);
        }
    }

    public void setEmptyTitleText(String title) {
        emptyView.setTitleText(title);
        // Each setter retries attaching the empty view; once it is attached, addEmptyView does
        // nothing.
        addEmptyView();
    }

    public void setEmptyTitleText(int titleResId) {
        emptyView.setTitleText(titleResId);
        addEmptyView();
    }

    public void setEmptySubtitleText(String subtitleText) {
        emptyView.setSubtitleText(subtitleText);
        addEmptyView();
    }

    public void setEmptyLoadingText(int loadingResourceId) {
        emptyView.setLoadingText(loadingResourceId);
        addEmptyView();
    }

    public void setEmptyLoadingText(String loadingText) {
        emptyView.setLoadingText(loadingText);
        addEmptyView();
    }

    public void setEmptyLoadingIndicator(boolean isLoading) {
        emptyView.setLoading(isLoading);
        addEmptyView();
    }

    public void setEmptySubtitleText(int subtitleResId) {
        emptyView.setSubtitleText(subtitleResId);
        addEmptyView();
    }

    public void setEmptyViewLayoutParams(ViewGroup.LayoutParams layoutParams) {
        emptyView.setLayoutParams(layoutParams);
        addEmptyView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setters called before the list had a parent could not attach the empty view, so
        // attaching is retried here.
        addEmptyView();
    }

    /**
     * Adds the empty view as a sibling at the end of the parent, and only when no empty view is
     * registered and the PCEmptyListView has no parent yet; setEmptyView then lets AdapterView
     * switch visibility between the list and it.
     */
    private void addEmptyView() {
        if (null == getEmptyView()) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null && emptyView.getParent() == null) {
                parent.addView(emptyView);
                setEmptyView(emptyView);
            }
        }
    }
    //endregion

    //region Adapter
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Header tracking depends on StickyHeaderAdapter, so any other non-null adapter is rejected.
        if (adapter != null && !(adapter instanceof StickyHeaderAdapter)) {
            throw new IllegalArgumentException("adapter must implement StickyHeaderAdapter");
        }

        super.setAdapter(adapter);
        // A null adapter clears this field as well, which disables header tracking in onScroll.
        this.adapter = (StickyHeaderAdapter) adapter;
    }
    //endregion

    //region EventListeners
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    public boolean getHeaderEnabled() {
        return headerEnabled;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // The list stays registered as the real listener so header tracking keeps working; the
        // caller's listener only becomes the delegate, and null just removes the delegate.
        super.setOnItemSelectedListener(this);
        onItemSelectedDelegate = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        super.setOnScrollListener(this);
        onScrollDelegate = listener;
    }

    public void setOnHeaderChangedListener(OnHeaderChangedListener listener) {
        onHeaderChangedDelegate = listener;
    }
    //endregion

    //region On Layout
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The header spans the content width; for example l=0 and r=1080 with 16px of padding on
        // each side gives 1048.
        headerWidth = (r - l) - getPaddingLeft() - getPaddingRight();
    }
    //endregion

    //region OnItemSelectedListener Methods
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (onItemSelectedDelegate != null) {
            onItemSelectedDelegate.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (onItemSelectedDelegate != null) {
            onItemSelectedDelegate.onNothingSelected(parent);
        }
    }
    //endregion

    //region OnScrollListener Methods
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (onScrollDelegate != null) {
            onScrollDelegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header work is skipped for an empty list or a missing adapter, but the scroll delegate
        // is still called.
        if (adapter != null && totalItemCount > 0) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int currentHeaderIndex = adapter.getHeaderIndexForPosition(firstVisiblePosition);
            // The local index shadows the field, so updateHeaderState can still compare the new
            // index against the stored one.
            headerInfo.view = adapter.getStickyHeaderView(currentHeaderIndex, headerInfo.view, this);

            // The listener fires only when the header index really changed and notifications are
            // not suppressed by layoutChildren.
            if (updateHeaderState(currentHeaderIndex) && notifyHeaderChanges) {
                if (onHeaderChangedDelegate != null) {
                    onHeaderChangedDelegate.onHeaderChanged(this, adapter, currentHeaderIndex);
                }
            }
        }

        if (onScrollDelegate != null) {
            onScrollDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    //endregion

    public boolean updateHeaderState(int headerIndex) {
        // Captured before the re-fetch, so the focus hook receives the view held on entry.
        View headerView = headerInfo.view;
        final boolean headerChanged = headerIndex != currentHeaderIndex;

        if ((headerView == null) || headerChanged) {
            // Clear the old header from focus.
            if (headerChanged) {
                applyFocusToHeaderView(headerView, currentHeaderIndex, false);
            }

            // Save a reference to the current header.
            currentHeaderIndex = headerIndex;
            headerInfo.view = adapter.getStickyHeaderView(currentHeaderIndex, headerInfo.view, this);
            if (headerChanged || headerView == null) {
                applyFocusToHeaderView(headerView, currentHeaderIndex, true);
            }
        }

        // Now that the header has been determined, determine the position of the header.
        int firstVisiblePosition = getFirstVisiblePosition();
        // Push-up effect: when the row after the first visible one belongs to another header, the
        // first row ends its section. If the header is taller than that row's bottom, it is
        // shifted up by the difference. For example, header 60 and bottom 40 give top -20; bottom
        // 80 gives 0.
        int nextVisiblePosition = firstVisiblePosition + 1;
        int top = 0;
        if (nextVisiblePosition < getCount()) {
            int nextHeaderIndex = adapter.getHeaderIndexForPosition(nextVisiblePosition);
            if (nextHeaderIndex != currentHeaderIndex) {
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int headerHeight = getStickyHeaderHeight();
                top = ((headerHeight > bottom) ? (bottom - headerHeight) : 0);
            }
        }

        headerInfo.top = top;

        return headerChanged;
    }

    /**
     * Empty hook. updateHeaderState calls it with false for the header being left and with true
     * for the header being entered.
     */
    public void applyFocusToHeaderView(View headerView, int headerIndex, boolean hasFocus) {
    }

    private int getStickyHeaderHeight() {
        // Measured first so getHeight reflects the current header content; returns 0 when there is
        // no header view.
        measureHeaderLayout();

        View headerView = headerInfo.view;

        return (headerView == null) ? 0 : headerView.getHeight();
    }

    private void measureHeaderLayout() {
        View headerView = headerInfo.view;

        // The header is re-measured only when it has requested layout, so repeated draws reuse the
        // last measurement.
        if ((headerView == null) || !headerView.isLayoutRequested()) {
            return;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY);
        int heightSpec;

        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();

        // A positive fixed height in the layout params is used exactly. Otherwise the params are
        // replaced with match-parent/wrap-content and the height is measured without limit.
        if ((layoutParams != null) && (layoutParams.height > 0)) {
            heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        headerView.measure(widthSpec, heightSpec);

        int headerHeight = headerView.getMeasuredHeight();
        headerInfo.height = headerHeight;
        // Laid out at the origin; dispatchDraw translates the canvas to place it.
        headerView.layout(0, 0, headerWidth, headerHeight);
    }

    @Override
    public void dispatchDraw(android.graphics.Canvas canvas) {
        if (headerEnabled) {
            canvas.save();
            // Clips the rows to the list bounds; this clip is restored before the header is drawn.
            canvas.clipRect(0, 0, getWidth(), getBottom());
        }
        super.dispatchDraw(canvas);

        View headerView = headerInfo.view;

        if (headerEnabled && (headerView != null)) {
            canvas.restore();
            measureHeaderLayout();

            // The saved count lets restoreToCount undo both the translate and the saveLayer below
            // in one step.
            int count = canvas.save();

            // A negative headerInfo.top slides the header up as the next section arrives.
            canvas.translate(getPaddingLeft(), headerInfo.top);

            canvas.saveLayer(0, 0, headerWidth, headerView.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            headerView.draw(canvas);

            canvas.restoreToCount(count);
        }
    }

    //region Scrolling
    public void scrollPositionToTop(int position) {
        // -1 is ignored because it is the "nothing pending" sentinel. Otherwise the position is
        // stored and the scroll itself happens in layoutChildren.
        if (position == -1) {
            return;
        }
        requestedScrollPosition = position;
        requestLayout();
    }

    public void scrollHeaderToTop(int headerIndex) {
        // Requires an adapter; a returned -1 results in no scroll.
        int position = adapter.getPositionForHeaderIndex(headerIndex);
        scrollPositionToTop(position);
    }

    @Override
    public void layoutChildren() {
        // Runs the normal layout first so the visible range used below is current.
        super.layoutChildren();

        if (requestedScrollPosition == -1) {
            return;
        }

        setHeaderChangeNotificationsEnabled(false);

        final int position = requestedScrollPosition;
        // The request is cleared before any work, so later layout passes do not repeat it; the
        // calls below use super.layoutChildren and do not re-enter this method.
        requestedScrollPosition = -1;

        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        int visibleRangeSize = (lastVisiblePosition - firstVisiblePosition);

        // Target above the view: first jump to one screen below it, then smooth scroll. For
        // example, with first 50, last 59 and target 10, the range is 9, so the list jumps to 19
        // and scrolls to 10. With target 45 it would jump to 54, which is not above 50, so it only
        // scrolls.
        if (position < firstVisiblePosition) {
            // Is it in the next range?
            int nextRangeFirstViewPosition = position + visibleRangeSize;
            int maxVisibleRangeIndex = (getCount() - 1);

            // Use the lower of the two positions.
            nextRangeFirstViewPosition = Math.min(nextRangeFirstViewPosition, maxVisibleRangeIndex);

            if (nextRangeFirstViewPosition < firstVisiblePosition) {
                setSelection(nextRangeFirstViewPosition);
                super.layoutChildren();
            }

            smoothScrollToPosition(position);
        } else {
            // Target below the view: jump so it lands near the bottom. For example, with first 0,
            // last 9 and target 30, the list jumps to 21. With target 12 it computes 3, which is
            // not past 9, so it jumps to 9 instead.
            if (position > lastVisiblePosition) {
                int previousRangeFirstViewPosition = position - visibleRangeSize;
                previousRangeFirstViewPosition = Math.max(previousRangeFirstViewPosition, 0);

                if (previousRangeFirstViewPosition > lastVisiblePosition) {
                    // Just set the range.
                    setSelection(previousRangeFirstViewPosition);
                } else {
                    previousRangeFirstViewPosition = lastVisiblePosition;
                    setSelection(previousRangeFirstViewPosition);
                }
                firstVisiblePosition = previousRangeFirstViewPosition;

                super.layoutChildren();
            }

            View child = getChildAt(position - firstVisiblePosition);
            // If the target row is still not laid out, the list advances two rows per pass and
            // lays out again until the child exists.
            while (child == null) {
                // Increase the scroll amount.
                firstVisiblePosition += 2;
                setSelection(firstVisiblePosition);
                super.layoutChildren();
                child = getChildAt(position - firstVisiblePosition);
            }

            int top = child.getTop();
            // Scrolls by the child's top over 300 ms so the target row ends at the top edge.
            smoothScrollBy(top, 300);
        }

        setHeaderChangeNotificationsEnabled(true);
    }

    private void setHeaderChangeNotificationsEnabled(boolean enabled) {
        notifyHeaderChanges = enabled;
    }
    //endregion

    @Override
    public float getTopFadingEdgeStrength() {
        // The top fading edge is suppressed while the header is shown, so the pinned header is not
        // faded.
        return headerEnabled ? 0.0f : super.getTopFadingEdgeStrength();
    }

    //region Event Listeners
    public interface OnHeaderChangedListener {
        void onHeaderChanged(StickyHeaderListView listView, StickyHeaderAdapter adapter, int headerIndex);
    }

    public static interface StickyHeaderAdapter {
        /**
         * recyclableView is the previously returned header view, which may be null on the first
         * call.
         */
        View getStickyHeaderView(int headerIndex, View recyclableView, ViewGroup parent);
        int getHeaderIndexForPosition(int position);
        /**
         * The inverse of getHeaderIndexForPosition, used by scrollHeaderToTop; returning -1 makes
         * the request a no-op.
         */
        int getPositionForHeaderIndex(int headerIndex);
    }
    //endregion
}
