/*
 * Keeps a selected spending category id, or a merchant category id string while merchants are
 * shown, in step with the list's scroll position. A data source maps between item indexes and
 * section ids, and changes are reported to a delegate. Touch events and the scroll listener set
 * tracking flags, and while tracking is on each scroll recomputes the top item's section. Lifting
 * the finger without a scroll, or scrolling going idle with no finger down, sends the delegate a
 * snap-to-selection call. onPause saves the first visible position, which the next selection
 * setter consumes.
 */
package com.bridezo.pcapandroid.core.ui.spending;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;

/***************************************************************
 *
 * Spending Category ListView
 *
/***************************************************************/

public class SpendingCategoryListView extends DefaultListView implements AbsListView.OnScrollListener {

	/**
	 * 0 serves as the at-top value: scrollToSelection sets it when the category has no valid
	 * index, and setSelectedCatgoryId forces it when the first visible row is not a category.
	 */
	public long selectedCategoryId = 0;
	public String selectedMerchantCategoryId = null;
	public boolean isDisplayingMerchants = false;
	public boolean isTouchDown = false;
	public boolean isScrolling = false;
	/**
	 * Set on touch down; while true, every scroll callback recomputes the selection from the top
	 * item. It is cleared by a lift without scrolling, by a cancel, or when scrolling goes idle
	 * with no finger down.
	 */
	public boolean isTrackingSelection = false;
	/**
	 * -1 means no saved position; onPause sets it and each selection setter resets it to -1 before
	 * returning.
	 */
	public int firstVisiblePositionOnPause = -1;
	public View footerPaddingView;

	//
	// Data Source
	public interface SpendingCategoryListViewDataSource {
		int getListItemHeight();
		int startingItemIndexForCategoryId(long categoryId);
		/**
		 * Maps an item index back to its section's category id; onScroll ignores results below 0,
		 * and setSelectedCatgoryId treats 0 or less as a row that is not a category.
		 */
		long sectionCategoryIdIndex(int index);
		int startingItemIndexForMerchantCategoryId(long merchantCategoryId);
		String sectionMerchantCategoryIdIndex(int index);
	};
	public SpendingCategoryListViewDataSource dataSource = null;
	
	public void setDataSource(SpendingCategoryListViewDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	//
	// Delegate
	public interface SpendingCategoryListViewDelegate {
		void onSpendingCategoryListViewSelectionChanged(SpendingCategoryListView view, long selectedCategoryId, String selectedMerchantCategoryId);
		void onSpendingCategoryListViewSnapToSelection(SpendingCategoryListView view, long selectedCategoryId, String selectedMerchantCategoryId);
	}
	public SpendingCategoryListViewDelegate delegate = null;
	
	public void setDelegate(SpendingCategoryListViewDelegate newDelegate) {
		delegate = newDelegate;
	}
	
	// -----------------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------------

	//
	// Init
	public SpendingCategoryListView(Context context) {
		// With a null data source, most methods here return early until setDataSource is called.
		this(context, null);
	}

	//
	// Init
	public SpendingCategoryListView(Context context, SpendingCategoryListViewDataSource newDataSource) {
		super(context);
		// Footer Padding
		footerPaddingView = new View(context);
		// Added before any adapter is set; its height is filled in by updateFooterPadding once the
		// view has a size.
		addFooterView(footerPaddingView);
		// Data Source
		setDataSource(newDataSource);
		// Listeners
		this.setOnScrollListener(this);
	}

	//
	// -----------------------------------------------------------------------------
	// * Size changed
	// -----------------------------------------------------------------------------
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			this.updateFooterPadding();			
		}
	}
	
	//
	// -----------------------------------------------------------------------------
	// * Selection Methods
	// -----------------------------------------------------------------------------

	//
	// Getter/Setter
	public long getSelectedCategoryId() {
		return selectedCategoryId;
	}
	
	public void setSelectedCatgoryId(long selectedCategoryId, boolean forceUpdate) {
		// Without a data source, only the position saved by onPause is restored, and only if it
		// lies within the adapter's item count.
		if (dataSource == null) {
			if (getAdapter() != null &&
				firstVisiblePositionOnPause >= 0 &&
				firstVisiblePositionOnPause < getAdapter().getCount()) {
					setSelectionFromTop(firstVisiblePositionOnPause, 0);
			}
		} else if (!forceUpdate &&
				   selectedCategoryId > 0 &&
		           this.selectedCategoryId == selectedCategoryId) {
			// The same non-zero id was requested without force, so the category is re-derived from
			// the row saved on pause instead of scrolling.
			if (firstVisiblePositionOnPause >= 0) {
				long idx = dataSource.sectionCategoryIdIndex(firstVisiblePositionOnPause);
				// The recursive forced call stores 0, scrolls to its start and also clears the
				// saved position.
				if (idx <= 0) {
					// First row showing is not a category
					setSelectedCatgoryId(0, true);
				} else if (this.selectedCategoryId != idx) {
					// The saved row lies in another category, so that category is adopted and
					// reported without a scroll.
					this.selectedCategoryId = idx;
					if (delegate != null) {
						delegate.onSpendingCategoryListViewSelectionChanged(this, idx, selectedMerchantCategoryId);
					}
				} else {
					// Resume from where we left off
					setSelectionFromTop(firstVisiblePositionOnPause, 0);
				}
			}
		} else {
			// A forced call or a different id is stored and the list jumps to that section's first
			// item.
			this.selectedCategoryId = selectedCategoryId;
			scrollToSelection();
		}
		// Cleared on every path, so a later call cannot restore a stale position.
		firstVisiblePositionOnPause = -1;
	}

	public String getSelectedMerchantCategoryId() {
		return selectedMerchantCategoryId;
	}

	/**
	 * Mirrors the category setter with string ids; TextUtils.equals lets null match null.
	 */
	public void setSelectedMerchantCategoryId(String selectedMerchantCategoryId, boolean forceUpdate) {
		if (dataSource == null) {
			if (getAdapter() != null &&
				firstVisiblePositionOnPause >= 0 &&
				firstVisiblePositionOnPause < getAdapter().getCount()) {
					setSelectionFromTop(firstVisiblePositionOnPause, 0);
			}
		} else if (!forceUpdate &&
				   selectedMerchantCategoryId != null &&
				   !selectedMerchantCategoryId.isEmpty() &&
				   TextUtils.equals(this.selectedMerchantCategoryId, selectedMerchantCategoryId)) {
			if (firstVisiblePositionOnPause >= 0) {
				String idx = dataSource.sectionMerchantCategoryIdIndex(firstVisiblePositionOnPause);
				if (idx == null || idx.isEmpty()) {
					// Stores the null or empty id and calls scrollToSelection, which positions by
					// category id, not merchant id.
					setSelectedMerchantCategoryId(idx, true);
				} else if (!TextUtils.equals(this.selectedMerchantCategoryId, idx)) {
					this.selectedMerchantCategoryId = idx;
					if (delegate != null) {
						delegate.onSpendingCategoryListViewSelectionChanged(this, selectedCategoryId, idx);
					}
				} else {
					setSelectionFromTop(firstVisiblePositionOnPause, 0);
				}
			}
		} else {
			this.selectedMerchantCategoryId = selectedMerchantCategoryId;
			scrollToSelection();
		}
		firstVisiblePositionOnPause = -1;		
	}

	public void setIsDisplayingMerchants(boolean isDisplayingMerchants) {
		this.isDisplayingMerchants = isDisplayingMerchants;
		// Leaving merchant mode drops the merchant selection, so later delegate calls pass null
		// for it.
		if (!isDisplayingMerchants) {
			selectedMerchantCategoryId = null;
		}
	}
	
	//
	// Update the footer padding based on the current size
	// and the list item height
	public void updateFooterPadding() {
		if (dataSource == null) {
			return;
		}
		int myHeight = this.getHeight();
		int listItemHeight = dataSource.getListItemHeight();
		// Example: an 800 px view with 100 px items gives a 700 px footer, so the last item can
		// scroll up to the top. A zero item height or a view shorter than one item hides the
		// footer.
		int paddingHeight = myHeight - listItemHeight;
		if (listItemHeight > 0 && paddingHeight > 0) {
			footerPaddingView.setVisibility(View.VISIBLE);
			footerPaddingView.setMinimumHeight(paddingHeight);
		} else {
			footerPaddingView.setVisibility(View.GONE);
			footerPaddingView.setMinimumHeight(0);
		}
	}

	//
	// Scroll to the selected category id
	public void scrollToSelection() {
		if (dataSource == null) {
			return;
		}
		if (selectedCategoryId < 0) {
			return;
		}
		if (getAdapter() == null) {
			return;
		}
		// Scroll the list view to the current selection
		int index = dataSource.startingItemIndexForCategoryId(selectedCategoryId);
		// An unknown id, such as an index of -1, falls back to the top. In merchant mode the
		// category id is kept.
		if (index < 0 || index >= getAdapter().getCount()) {
			// Only change the selected category id if we are not currently displaying merchants!
			if (!this.isDisplayingMerchants) {
				// At top
				selectedCategoryId = 0;
			}
			setSelectionFromTop(0, 0);
		} else {
			// Jump to the index
			setSelectionFromTop(index, 0);
		}
	}

	//
	// -----------------------------------------------------------------------------
	// * Resume/Pause
	// -----------------------------------------------------------------------------

	//
	// Pause
	public void onPause() {
		// Save the starting item
		firstVisiblePositionOnPause = getFirstVisiblePosition();
		// Reset touch and scroll tracking
		isTouchDown = false;
		isScrolling = false;
		// Without this reset, a touch cut off by the pause could leave tracking on, and later
		// scroll callbacks would keep changing the selection.
		isTrackingSelection = false;
	}
	
	//
	// -----------------------------------------------------------------------------
	// * Scrolling
	// -----------------------------------------------------------------------------

	//
	// Get first index
	public int getFirstIndex(int count) {
		int offset = this.computeVerticalScrollOffset();
		int range = this.computeVerticalScrollRange();
		// Estimates the top item from the scroll offset divided by the average scroll range per
		// item. Example: offset 450, range 1000 and count 10 give 1000 / 10 = 100 by integer
		// division, and 4.5 rounds to 5. count must be positive.
		float index = (float) offset / (range / count);
		return Math.round(index);
	}
	
	//
	// Scroll
	public void onScroll(int count) {
		if (dataSource == null) {
			return;
		}
		if (delegate == null) {
			return;
		}
		int firstIndex = getFirstIndex(count);
		if (this.isDisplayingMerchants) {
			// Any change, including to null, is stored and reported.
			String merchantCategoryId = dataSource.sectionMerchantCategoryIdIndex(firstIndex);
			if (!TextUtils.equals(selectedMerchantCategoryId, merchantCategoryId)) {
				selectedMerchantCategoryId = merchantCategoryId;
				delegate.onSpendingCategoryListViewSelectionChanged(this, selectedCategoryId, merchantCategoryId);
			}
		} else {
			long categoryId = dataSource.sectionCategoryIdIndex(firstIndex);
			// A negative id leaves the selection unchanged, while 0 is accepted.
			if (categoryId > -1 && selectedCategoryId != categoryId) {
				selectedCategoryId = categoryId;
				delegate.onSpendingCategoryListViewSelectionChanged(this, categoryId, selectedMerchantCategoryId);
			}
		}
	}
	
	//
	// Touch
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list is scrolled by super first; the flags below only track state, and its result is
		// passed through.
		boolean didHandle = super.onTouchEvent(ev);
		if (dataSource == null) {
			return didHandle;
		}
		// Make sure only 1 pointer state
		if (ev.getPointerCount() == 1) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				isTouchDown = true;
				isTrackingSelection = true;
			} else if (action == MotionEvent.ACTION_UP) {
				isTouchDown = false;
				// A lift after a scroll leaves snapping to onScrollStateChanged at idle, so no
				// snap is sent while a fling still moves.
				if (!isScrolling) {
					isTrackingSelection = false;
					if (delegate != null) {
						delegate.onSpendingCategoryListViewSnapToSelection(this, selectedCategoryId, selectedMerchantCategoryId);
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
				isTouchDown = false;
				isTrackingSelection = false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Moves before the scroll state leaves idle update the selection here; once
				// scrolling starts, the listener's onScroll takes over while tracking is on.
				if (!isScrolling && getAdapter() != null) {
					// Tracking on the fly
					onScroll(getAdapter().getCount());
				}
			}
		}
		return didHandle;
	}

	//
	// -----------------------------------------------------------------------------
	// * Interface: AbsListView.OnScrollListener
	// -----------------------------------------------------------------------------

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// A finger still held at idle defers the snap to ACTION_UP, which then sees
			// isScrolling false.
			if (!isTouchDown) {
				isTrackingSelection = false;
				if (delegate != null) {
					delegate.onSpendingCategoryListViewSnapToSelection(this, selectedCategoryId, selectedMerchantCategoryId);
				}
			}
			isScrolling = false;
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			isScrolling = true;
		} else if (scrollState == SCROLL_STATE_FLING) {
			isScrolling = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scrolls that happen while no touch is tracked, such as setSelectionFromTop jumps after a
		// snap, leave the selection unchanged.
		if (isTrackingSelection) {
			onScroll(totalItemCount);
		}
	}
}
