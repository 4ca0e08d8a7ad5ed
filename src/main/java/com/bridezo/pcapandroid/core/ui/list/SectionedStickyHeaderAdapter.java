/*
 * Adds sticky-header support to SectionedAdapter by mapping header indexes one to one onto section
 * indexes. Header views are tagged with a fixed type, so a recycled view goes back to
 * getHeaderView only if it was built as a header.
 */
package com.bridezo.pcapandroid.core.ui.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class SectionedStickyHeaderAdapter extends SectionedAdapter implements StickyHeaderListView.StickyHeaderAdapter {

    /** int: section header view type */
    private static final int HEADER_VIEW_TYPE = 0;

    public SectionedStickyHeaderAdapter() {
        super();
    }

    public SectionedStickyHeaderAdapter(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public View getStickyHeaderView(int section, View convertView, ViewGroup parent) {
        if (hasHeader(section)) {
            Integer type = null;
            if (convertView != null) {
                type = (Integer) convertView.getTag();
            }
            // A convertView with no tag, or with another type, is dropped so that getHeaderView
            // builds a new view.
            if (type == null || type != HEADER_VIEW_TYPE) {
                convertView = null;
            }
            convertView = getHeaderView(section, convertView, parent);
            convertView.setTag(HEADER_VIEW_TYPE);
            return convertView;
        } else {
            // Sections without a header have no sticky view.
            return null;
        }
    }

    @Override
    public int getHeaderIndexForPosition(int position) {
        return getSectionForPosition(position);
    }

    @Override
    public int getPositionForHeaderIndex(int index) {
        return getPositionForSection(index);
    }
}
