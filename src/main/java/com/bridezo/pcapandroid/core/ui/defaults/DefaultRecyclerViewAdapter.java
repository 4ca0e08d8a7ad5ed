/*
 * RecyclerView adapter base that reports exactly one item, an empty-state view, when an empty view
 * is set and shouldShowEmptyView returns true, and no items otherwise. Because shouldShowEmptyView
 * returns false here, subclasses must override it and the counting and binding methods to show
 * anything.
 */
package com.bridezo.pcapandroid.core.ui.defaults;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DefaultRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative view-type codes; view types a subclass defines must stay distinct from these.
     */
    public static final int UNKNOWN = -1;
    public static final int EMPTY = -2;
    public View emptyView = null;

    public DefaultRecyclerViewAdapter() {
        super();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return emptyView != null && shouldShowEmptyView() ? EMPTY : UNKNOWN;
    }

    @Override
    public int getItemCount() {
        // Uses the same condition as getItemViewType, so when the count is 1 its only position
        // always has type EMPTY.
        return emptyView != null && shouldShowEmptyView() ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY) {
            return new ViewHolder(emptyView);
        } else {
            // Any other view type gets a bare placeholder View, so subclasses that add their own
            // types must override this method.
            return new ViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {}

    /**
     * Sets the field without notifying observers, so the caller must signal a data change for the
     * list to show or hide the empty row.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
