/*
 * A list view that keeps a selected date in step with scrolling through a date-sectioned list,
 * using a data source to map between dates and row indexes and a delegate to report changes. While
 * the user drags or flings, each scroll looks up the section of the first visible row, and the
 * selection and delegate are updated whenever that section differs. setSelectedDate goes the other
 * way, scrolling to a date's section, and together with onPause restores the position held before
 * a pause. A footer sized by the data source on each size change lets the last section reach the
 * top.
 */
package com.bridezo.pcapandroid.core.ui.cashflow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;

import java.util.Date;

public class InteractiveTransactionListView extends DefaultListView implements AbsListView.OnScrollListener {
    public InteractiveTransactionListViewDataSource dataSource = null;
    public InteractiveTransactionListViewDelegate delegate     = null;
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    public Date selectedDate                 = null;
    public boolean isTouchDown               = false;
    public boolean isScrolling               = false;
    /**
     * Set on touch down and kept through the fling after lift; only while it is set do scroll
     * callbacks change the selection.
     */
    public boolean isTrackingSelection       = false;
    /**
     * First visible row saved by onPause, -1 when none; setSelectedDate consumes it and resets it
     * on every path.
     */
    public int firstVisiblePositionOnPause   = -1;

    public View footerPaddingView;

    public InteractiveTransactionListView(Context context, InteractiveTransactionListViewDelegate _delegate) {
        super(context);
        // Added once here, so it stays the last row; updateFooterPadding only changes its height
        // and visibility.
        footerPaddingView = new View(context);
        addFooterView(footerPaddingView);
        delegate = _delegate;
        setOnScrollListener(this);
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            updateFooterPadding();
        }
    }

    public void setDataSource(InteractiveTransactionListViewDataSource _dataSource) {
        dataSource = _dataSource;
    }

    public void setTimeIntervalType(TimeIntervalType _timeIntervalType) {
        timeIntervalType = _timeIntervalType;
    }

    public void setSelectedDate(Date _selectedDate, boolean shouldForceDate) {
        // Without date sections the date is ignored, and only the paused position, if still within
        // the adapter, is restored.
        if (dataSource == null || !dataSource.isSortedByDate()) {
            if (getAdapter() != null && firstVisiblePositionOnPause >= 0 && firstVisiblePositionOnPause < getAdapter().getCount()) {
                setSelectionFromTop(firstVisiblePositionOnPause, 0);
            }
            firstVisiblePositionOnPause = -1;
            return;
        }

        // Re-selecting the current date without forcing keeps the pre-pause scroll position
        // instead of jumping to the section start.
        if (!shouldForceDate && selectedDate != null && isDateSelectionEqual(_selectedDate)) {
            if (firstVisiblePositionOnPause >= 0) {
                Date dateIndex = dataSource.sectionDateIndex(firstVisiblePositionOnPause);
                if (dateIndex == null) {
                    // The paused row lies in no section, so a forced call with null clears the
                    // selection.
                    setSelectedDate(dateIndex, true);
                } else if(!isDateSelectionEqual(dateIndex)) {
                    selectedDate = dateIndex;
                    if (delegate != null) {
                        delegate.onInteractiveTransactionListViewSelectionChanged(this, dateIndex);
                    }
                } else {
                    setSelectionFromTop(firstVisiblePositionOnPause, 0);
                }
            }
        } else {
            if (_selectedDate == null) {
                selectedDate = null;
            } else {
                // A copy is kept so later changes to the caller's Date object do not move the
                // selection.
                selectedDate = (Date)_selectedDate.clone();
                scrollToSelection();
            }
        }
        firstVisiblePositionOnPause = -1;
    }

    public void updateFooterPadding() {
        if (getAdapter() == null) {
            return;
        }

        if (dataSource == null || !dataSource.isSortedByDate()) {
            footerPaddingView.setVisibility(View.GONE);
            footerPaddingView.setMinimumHeight(0);
        } else {
            // getHeight() is 0 before layout; onSizeChanged calls this again once a size is known.
            int footerPaddingHeight = dataSource.getFooterPaddingHeight(getHeight());
            if (footerPaddingHeight <= 0) {
                footerPaddingView.setVisibility(View.GONE);
                footerPaddingView.setMinimumHeight(0);
            } else {
                footerPaddingView.setVisibility(View.VISIBLE);
                footerPaddingView.setMinimumHeight(footerPaddingHeight);
            }
        }
    }

    public void scrollToSelection() {
        if (dataSource == null || !dataSource.isSortedByDate()) {
            return;
        }

        if (selectedDate == null) {
            return;
        }

        if (getAdapter() == null) {
            return;
        }

        int firstIndex = dataSource.startingItemIndexForDate(selectedDate);
        // An index outside the adapter, such as 0 on an empty list, leaves the scroll position
        // alone.
        if (firstIndex >= 0 && firstIndex < getAdapter().getCount()) {
            setSelectionFromTop(firstIndex, 0);
        }
    }

    public void onPause() {
        // Saved for setSelectedDate; the touch and scroll flags are cleared so tracking does not
        // carry over past the pause.
        firstVisiblePositionOnPause = getFirstVisiblePosition();
        isTouchDown = false;
        isScrolling = false;
        isTrackingSelection = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        boolean returnValue = super.onTouchEvent(motionEvent);
        if (dataSource != null && dataSource.isSortedByDate()) {
            // Only single-finger gestures change the tracking flags.
            if (motionEvent.getPointerCount() == 1) {
                switch (motionEvent.getAction() &  MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        isTouchDown = true;
                        isTrackingSelection = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouchDown = false;
                        // A lift during a drag keeps tracking on, so the fling that follows still
                        // updates the selection until the scroll goes idle.
                        if(!isScrolling){
                            isTrackingSelection = false;
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        isTouchDown = false;
                        isTrackingSelection = false;
                        break;
                }
            }
        }
        return returnValue;
    }
    /**
     * OnScrollListener
     **/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // If the finger is still down, the later ACTION_UP ends tracking instead.
                if (!isTouchDown) isTrackingSelection = false;
                isScrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isScrolling = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isTrackingSelection && dataSource != null && dataSource.isSortedByDate()){
            // A header row and a transaction row both map to their section, so either can lead the
            // visible rows.
            Date dateIndex = dataSource.sectionDateIndex(firstVisibleItem);
            if(dateIndex != null && !isDateSelectionEqual(dateIndex)){
                selectedDate = dateIndex;
                if (delegate != null) {
                    delegate.onInteractiveTransactionListViewSelectionChanged(this, dateIndex);
                }
            }
        }
    }

    /**
     * Null-safe equality in which two nulls match.
     */
    public boolean isDateSelectionEqual(Date date){

        if(selectedDate == null && date == null) return true;

        if(selectedDate == null || date == null) return false;

        return selectedDate.equals(date);
    }

    public interface InteractiveTransactionListViewDataSource {
        int startingItemIndexForDate(Date date);
        int getFooterPaddingHeight(int availableHeight);
        Date sectionDateIndex(int index);
        boolean isSortedByDate();
    }

    public interface InteractiveTransactionListViewDelegate {
        void onInteractiveTransactionListViewSelectionChanged(InteractiveTransactionListView listView, Date newDate);
    }
}
