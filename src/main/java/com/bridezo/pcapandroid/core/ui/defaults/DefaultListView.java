/*
 * ListView preset with the framework list id, a default background and a hidden selector, which
 * owns a PCEmptyListView that it inserts into its own parent as the empty view. Insertion needs a
 * parent, so every setter that changes empty text, loading state or layout params calls
 * addEmptyView, and onAttachedToWindow tries again. removeEmptyView blanks the empty view and
 * detaches it. Exceptions thrown during layoutChildren are logged rather than propagated.
 */
package com.bridezo.pcapandroid.core.ui.defaults;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.widget.PCEmptyListView;
import com.bridezo.pcapandroid.core.util.PCColors;

public class DefaultListView extends ListView {

	public PCEmptyListView emptyView;

	public DefaultListView(Context context) {
		super(context);
		initialize(context);
	}

	public DefaultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DefaultListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public void initialize(Context context) {
		// The platform ids android.R.id.list and android.R.id.empty let code that looks views up
		// by those ids find this list and its empty view.
		setId(android.R.id.list);
		setBackgroundColor(PCColors.defaultBackgroundColor());
		setCacheColorHint(Color.WHITE);
		setPersistentDrawingCache(PERSISTENT_ALL_CACHES);
		setOverscrollFooter(null);
		// Hide the list selector.
		getSelector().setAlpha(0);

		emptyView = new PCEmptyListView(context);
		emptyView.setId(android.R.id.empty);
		// The default is full width and wrap height; the setEmptyViewLayoutParams overloads
		// replace this before or after insertion.
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		emptyView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
	}
	
	/**
	 * Resource ids of 0 or less mean "not given", so setEmptyText(title, 0, 0) changes only the
	 * title and leaves the subtitle and loading text as they were.
	 */
	public void setEmptyText(int emptyTitleTextResource, int emptySubtitleTextResource, int loadingTextResource) {
		if(emptyTitleTextResource > 0) {
			setEmptyTitleText(emptyTitleTextResource);
		}
		if(emptySubtitleTextResource > 0) {
			setEmptySubtitleText(emptySubtitleTextResource);
		}
		if(loadingTextResource > 0) {
			setEmptyLoadingText(loadingTextResource);
		}
	}
	
	/**
	 * A null or empty string removes the empty view entirely instead of showing a blank title; the
	 * int overload has no such branch.
	 */
	public void setEmptyTitleText(String text) {
		if(!TextUtils.isEmpty(text)) {
			emptyView.setTitleText(text);
			addEmptyView();
		}
		else{
            removeEmptyView();
		}
	}
	
	public void setEmptyTitleText(int resourceId) {
		emptyView.setTitleText(resourceId);
		addEmptyView();
	}
	
	public void setEmptySubtitleText(String text) {
		emptyView.setSubtitleText(text);
		addEmptyView();
	}
	
	public void setEmptyLoadingText(int resourceId) {
		emptyView.setLoadingText(resourceId);
		addEmptyView();
	}
	
	public void setEmptyLoadingText(String text) {
		emptyView.setLoadingText(text);
		addEmptyView();
	}
	
	public void setEmptyLoadingIndicator(boolean isLoading) {
		emptyView.setLoading(isLoading);
		addEmptyView();
	}

	public void setEmptySubtitleText(int resourceId) {
		emptyView.setSubtitleText(resourceId);
		addEmptyView();
	}
	
	public void setEmptyViewLayoutParams(ViewGroup.LayoutParams layoutParams) {
		emptyView.setLayoutParams(layoutParams);
		addEmptyView();
	}
	
	public void setEmptyViewLayoutParams(RelativeLayout.LayoutParams layoutParams) {
		emptyView.setLayoutParams(layoutParams);
		addEmptyView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		addEmptyView();
	}

	@Override
	public void layoutChildren() {
		// Any exception from the framework layout pass is logged and swallowed, so that pass ends
		// without finishing its layout instead of crashing.
		try {
			super.layoutChildren();
		} catch (Exception e) {
			Log.e("DefaultListView","layoutChildren: " + e.toString(),e);
		}
	}
	
	/**
	 * Acts only when no empty view is registered, the list has a parent, and emptyView is not
	 * attached anywhere. Before attachment this does nothing, which is why onAttachedToWindow
	 * repeats it. The view goes into the list's parent, not the list.
	 */
	private void addEmptyView() {
		if(getEmptyView() == null) {
			ViewGroup parent = (ViewGroup) getParent();
			if(parent != null) {
				if(emptyView.getParent() == null) {
					parent.addView(emptyView);
					setEmptyView(emptyView);
				}
			}
		}
	}

    public void removeEmptyView(){
        emptyView.setTitleText(null);
        emptyView.setMinimumHeight(0);
        // The view is detached only if it is still a child of the current parent, but
        // setEmptyView(null) always runs, so a later addEmptyView can insert it again.
        if(getEmptyView()!=null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null && emptyView.getParent() == parent) {
                parent.removeView(emptyView);
            }
        }
        setEmptyView(null);
    }
    /**
     * These three public wrappers expose View's protected scroll computations, in whatever units
     * the list computes them, so callers outside the class can read offset, range and thumb
     * extent.
     */
    public int getVerticalScrollOffset(){
        return computeVerticalScrollOffset();
    }
    public int getVerticalScrollRange(){
        return computeVerticalScrollRange();
    }
    public int getVerticalScrollThumbHeight(){
        return computeVerticalScrollExtent();
    }
}
