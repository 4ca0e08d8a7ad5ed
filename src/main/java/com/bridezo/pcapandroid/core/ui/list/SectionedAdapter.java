/*
 * Flattens an ordered list of sections into the single position space of a ListView, where each
 * section may add a header row before its items. Row counts are cached in each Section's
 * cachedCount and in a running total. Any change to the section list or its flags calls
 * invalidate, and every position lookup first rebuilds the cache when that flag is set. Lookups
 * walk the sections in order, adding up cached counts until the position falls inside one section.
 * The position is then mapped either to that section's header or to an item offset, which is
 * passed to the abstract per-section methods. Change notifications can be held back while
 * notifications are disabled and sent once when they are enabled again.
 */
package com.bridezo.pcapandroid.core.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Also the growth step: a full array grows by two slots, so length 2 holding 2 sections
     * becomes length 4.
     */
    private static final int INITIAL_CAPACITY = 2;

    private int numSections = 0;
    private int totalCount = 0;

    /**
     * Set by invalidate and cleared once updateCacheIfNeeded has recomputed the counts.
     */
    private boolean updateCacheNeeded = false;
    private boolean notificationsEnabled = true;
    /**
     * Records a change notification that was suppressed while notifications were disabled, so it
     * can be sent when they are enabled again.
     */
    private boolean notificationNeeded = false;

    /**
     * Only the first numSections slots are in use.
     */
    private Section[] sections = new Section[INITIAL_CAPACITY];

    // Section code

    public SectionedAdapter() {
        this(INITIAL_CAPACITY);
    }

    public SectionedAdapter(int initialCapacity) {
        super();
    }

    public void setSections(List<? extends Section> newSections) {
        // Disabling first turns the notifyDataSetChanged calls from clearSections, from each
        // addSection and from the line below into one pending flag. setNotificationsEnabled(true)
        // then sends them as a single notification.
        setNotificationsEnabled(false);
        clearSections();
        for (Section section : newSections) {
            addSection(section);
        }
        invalidate();
        notifyDataSetChanged();
        setNotificationsEnabled(true);
    }

    public void addSection(Section section) {
        // Appends at the end; when the array is full, it is copied into one that is
        // INITIAL_CAPACITY slots longer.
        int index = numSections;
        if (index >= sections.length) {
            int newLength = numSections + INITIAL_CAPACITY;
            Section[] newSections = new Section[newLength];
            System.arraycopy(sections, 0, newSections, 0, index);
            this.sections = newSections;
        }
        this.sections[index] = section;
        numSections++;
        invalidate();
        notifyDataSetChanged();
    }

    public void addSection(Section section, int index) {
        // index may equal numSections, which appends.
        if (index < 0 || index > numSections) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // When the array is full, the prefix is copied and the tail shifted one slot right into
        // the new array; otherwise the tail shifts in place. Example: [A,B,C] in length 4,
        // inserting X at 1 moves B and C to slots 2 and 3, giving [A,X,B,C].
        if (numSections >= sections.length) {
            int newLength = numSections + INITIAL_CAPACITY;
            Section[] newSections = new Section[newLength];
            System.arraycopy(sections, 0, newSections, 0, index);
            if (index != numSections) {
                System.arraycopy(sections, index, newSections, index + 1, numSections - index);
            }
            this.sections = newSections;
        } else if (index != numSections) {
            System.arraycopy(sections, index, sections, index + 1, numSections - index);
        }
        this.sections[index] = section;
        numSections++;
        invalidate();
        notifyDataSetChanged();
    }

    public void removeSection(int position) {
        // Shifts every later section one slot left over the removed one; position is not
        // range-checked here.
        System.arraycopy(sections, position + 1, sections, position, numSections - position - 1);
        numSections--;
        invalidate();
        notifyDataSetChanged();
    }

    public void clearSections() {
        // Nulls the used slots so the array no longer refers to the removed sections.
        for (int i = 0; i < numSections; i++) {
            sections[i] = null;
        }
        numSections = 0;
        invalidate();
        notifyDataSetChanged();
    }

    /**
     * Only invalidates the cache and sends no observer notification; positions out of range are
     * ignored.
     */
    public void setHasHeader(int position, boolean hasHeader) {
        if (position >= 0 && position < numSections) {
            sections[position].hasHeader = hasHeader;
            invalidate();
        }
    }

    public void setShowIfEmpty(int position, boolean showIfEmpty) {
        if (position >= 0 && position < numSections) {
            sections[position].showIfEmpty = showIfEmpty;
            invalidate();
        }
    }

    /**
     * Returns the backing array itself, which can be longer than getSectionCount.
     */
    public Section[] getSections() {
        return sections;
    }

    /**
     * Out-of-range positions give null rather than throwing.
     */
    public Section getSection(int position) {
        if (position >= 0 && position < numSections) {
            return sections[position];
        }
        return null;
    }

    public int getSectionCount() {
        return numSections;
    }

    /**
     * Supplies one section's item count; hasHeader and showIfEmpty decide whether a header row is
     * added in front of its items.
     */
    public abstract static class Section {
        /**
         * Written by updateCacheIfNeeded as the item count plus one for a shown header, so 3 items
         * with a header gives 4.
         */
        public int cachedCount;
        public boolean hasHeader;
        public boolean showIfEmpty;

        public Section(boolean show, boolean empty) {
            this.hasHeader = show;
            this.showIfEmpty = empty;
        }

        public abstract int getCount();
    }

    /**
     * Call this after a section's getCount result changes, because counts are read only when the
     * cache is rebuilt.
     */
    public void invalidate() {
        updateCacheNeeded = true;
    }

    private void updateCacheIfNeeded() {
        if (updateCacheNeeded) {
            totalCount = 0;
            for (int i = 0; i < numSections; i++) {
                int count = sections[i].getCount();
                if (sections[i].hasHeader) {
                    // A header is counted only when the section has items or showIfEmpty is set,
                    // so an empty section without that flag takes no rows at all.
                    if (count != 0 || sections[i].showIfEmpty) {
                        count++;
                    }
                }
                sections[i].cachedCount = count;
                totalCount += count;
            }

            updateCacheNeeded = false;
        }
    }

    // Adapter code reimplemented

    @Override
    public int getCount() {
        updateCacheIfNeeded();
        return totalCount;
    }

    @Override
    public int getPositionForSection(int section) {
        updateCacheIfNeeded();
        // Adds up the cached counts of earlier sections. For example, cached counts 4, 0 and 3 put
        // section 2 at position 4.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += sections[i].cachedCount;
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;
            // An empty section has an empty range and is skipped. With counts 4, 0 and 3, position
            // 4 maps to section 2, not 1, and positions past the end give -1.
            if (position >= check && position < next) {
                return i;
            }
            check = next;
        }
        return -1;
    }

    /**
     * Given a position in the list this returns the offset into the section it
     * belongs to.
     *
     * @param position in the main list
     * @return the offset into the section
     */
    public int getOffsetInSection(int position) {
        // A header row gives -1 here, and positions past the end throw.
        updateCacheIfNeeded();
        int check = 0;
        for (int section = 0; section < numSections; section++) {
            int next = check + sections[section].cachedCount;
            if (position >= check && position < next) {
                int offset = position - check;
                if (sections[section].hasHeader) {
                    return offset - 1;
                } else {
                    return offset;
                }
            }
            check = next;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * position here is the item offset within the section, with the header excluded.
     */
    public abstract Object getItem(int section, int position);

    @Override
    public Object getItem(int position) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;
            if (position >= check && position < next) {
                int offset = position - check;
                if (sections[i].hasHeader) {
                    offset--;
                }
                // Header rows have no item and return null, as do positions past the end.
                if (offset == -1) {
                    return null;
                } else {
                    return getItem(i, offset);
                }
            }
            check = next;
        }
        return null;
    }

    public abstract long getItemId(int section, int position);

    @Override
    public long getItemId(int position) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;
            if (position >= check && position < next) {
                int offset = position - check;
                if (sections[i].hasHeader) {
                    offset--;
                }
                if (offset == -1) {
                    // header
                    return 0;
                }
                return getItemId(i, offset);
            }
            check = next;
        }
        // Header rows and positions out of range both give id 0.
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getViewTypeCount() {
        // Adds one type beyond the item types; header rows themselves report -1 from
        // getItemViewType.
        return getItemViewTypeCount() + 1;
    }

    /**
     * Android expects item view types from 0 to getViewTypeCount() - 1, so overrides must stay
     * within that range; the default of 1 fits the count of 2.
     */
    public int getItemViewType(int section, int position) {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;

            if (position >= check && position < next) {
                // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not recycle header
                // views. Item rows pass the offset in the section to
                // getItemViewType(section, position).
                if (sections[i].hasHeader && position - check == 0) {
                    return -1;
                } else {
                    return getItemViewType(i, sections[i].hasHeader ? position - check - 1 : position - check);
                }
            }
            check = next;
        }
        throw new IndexOutOfBoundsException();
    }

    public abstract View getView(int section, int position, View convertView, ViewGroup parent);

    /**
     * The default null is rejected by getListItemView with a NullPointerException, so any section
     * with a header needs an override.
     */
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows and item rows both go through getListItemView.
        return getListItemView(position, convertView, parent);
    }

    public View getListItemView(int position, View convertView, ViewGroup parent) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;
            if (position >= check && position < next) {
                int offset = position - check;
                if (sections[i].hasHeader) {
                    offset--;
                }
                // offset reaches -1 only for a header row, because it is decremented only when
                // hasHeader is set.
                if (offset == -1) {
                    View view = getHeaderView(i, convertView, parent);
                    if (view == null) {
                        // position in this message is -1 for a header row.
                        throw new NullPointerException("View should not be null, section: " + i + " position: " + offset);
                    }

                    return view;
                } else {
                    View view = getView(i, offset, convertView, parent);
                    if (view == null) {
                        throw new NullPointerException("View should not be null, section: " + i + " position: " + offset);
                    }

                    return view;
                }
            }
            check = next;
        }
        throw new IndexOutOfBoundsException();
    }

    public boolean hasHeader(int section) {
        return section >= 0 && section < numSections && sections[section].hasHeader;
    }

    public boolean isEmpty(int section) {
        // Reads getCount directly instead of the cache, and treats out-of-range sections as empty.
        return section < 0 || section >= numSections || sections[section].getCount() == 0;
    }

    public boolean isHeaderItemEnabled(int section) {
        // Headers are disabled by default, so isEnabled reports them as non-clickable rows.
        return false;
    }

    public boolean isItemEnabled(int section, int position) {
        return true;
    }

    public boolean isHeader(int position) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;
            if (position >= check && position < next) {
                int offset = position - check;
                if (sections[i].hasHeader) {
                    offset--;
                    if (offset == -1) {
                        return true;
                    }
                }
                // Stops at the section that owns the position; an item row there gives false.
                break;
            }
            check = next;
        }
        return false;
    }

    /**
     * Enables or disables notifications to observers that are registered with
     * this adapter. When re-enabled, a pending change notification is sent.
     *
     * @param enabled A boolean indicating whether to enable or disable
     *                notifications to observers.
     */
    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
        // Sends any notification that was held back while notifications were disabled.
        if (notificationsEnabled == true && notificationNeeded) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // While notifications are disabled, the change is only marked as pending.
        if (notificationsEnabled) {
            notificationNeeded = false;
            super.notifyDataSetChanged();
        } else {
            notificationNeeded = true;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        updateCacheIfNeeded();
        int check = 0;
        for (int i = 0; i < numSections; i++) {
            int next = check + sections[i].cachedCount;
            if (position >= check && position < next) {
                int offset = position - check;
                if (sections[i].hasHeader) {
                    offset--;
                }
                // Headers answer through isHeaderItemEnabled and items through isItemEnabled;
                // positions past the end are disabled.
                if (offset == -1) {
                    return isHeaderItemEnabled(i);
                } else {
                    return isItemEnabled(i, offset);
                }
            }
            check = next;
        }
        return false;
    }

    /**
     * Processes all the views belonging to the given {@code section} and
     * returns the height of the given block. This includes the height of its
     * resolved header view if it exists.
     *
     * @param section the section to measure
     * @return the total height of the requested section
     */
    public int measureSectionHeight(int section) {
        Section s = getSection(section);
        if (s == null) {
            return 0;
        }

        // Recomputes the row count from getCount instead of the cache, using the same header rule
        // as updateCacheIfNeeded.
        int count = s.getCount();
        if (s.hasHeader) {
            if (count != 0 || s.showIfEmpty) {
                count++;
            }
        }

        // The start position still comes from the cached counts of earlier sections.
        int index = getPositionForSection(section);
        int end = index + count;
        int totalHeight = 0;

        for (int i = index; i < end; i++) {
            // Each row is requested with no recycled view and no parent.
            View view = getView(i, null, null);

            // Ensure the height is accounted
            int viewWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            ViewGroup.LayoutParams p = view.getLayoutParams();
            int viewHeightSpec;
            // A fixed positive layout height is measured exactly; otherwise the row gets
            // wrap-content params and is measured at its natural height, with the width left
            // unconstrained.
            if (p != null && p.height > 0) {
                viewHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
            } else {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(p);
                viewHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            view.measure(viewWidthSpec, viewHeightSpec);
            totalHeight += view.getMeasuredHeight();
        }
        return totalHeight;
    }
}
