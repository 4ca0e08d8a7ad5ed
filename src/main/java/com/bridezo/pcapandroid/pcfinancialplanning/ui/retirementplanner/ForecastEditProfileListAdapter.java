/*
 * Supplies rows and sticky section headers for a sectioned list of people, where each section is a
 * ForecastEditProfileSection holding ForecastEditProfileSectionPerson entries. getItem looks a
 * person up by section and position, and getView uses it to draw either a named row or, for an
 * entry whose id is -1, a centred add-child button. getHeaderView shows the section title. Taps on
 * the button are forwarded to the delegate given through setDelegate, if one is set.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.ui.list.SectionedStickyHeaderAdapter;
import com.bridezo.pcapandroid.core.ui.widget.ListItemView;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.util.List;

public class ForecastEditProfileListAdapter extends SectionedStickyHeaderAdapter {
    private Context context;
    private ForecastEditProfileListAdapterDelegate delegate;

    public ForecastEditProfileListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setDelegate(ForecastEditProfileListAdapterDelegate theDelegate) {
        delegate = theDelegate;
    }

    @Override
    public ForecastEditProfileSectionPerson getItem(int section, int position) {
        // The cast expects every section handed to this adapter to be a
        // ForecastEditProfileSection; any other Section type throws ClassCastException.
        ForecastEditProfileSection sectionedData = (ForecastEditProfileSection) getSection(section);
        List<ForecastEditProfileSectionPerson> people = sectionedData.getItems();
        // A position at or beyond the person count yields null instead of an
        // IndexOutOfBoundsException.
        if (position < people.size()) {
            return people.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        ForecastEditProfileSectionPerson item = getItem(section, position);
        // The id comes straight from the person, so the add-child placeholder reports -1 as its
        // item id.
        return item.getId();
    }

    @Override
    public View getView(final int section, final int position, View convertView, ViewGroup parent) {
        ForecastEditProfileSectionPerson item = getItem(section, position);
        // An item with id -1 is the "add child" placeholder row
        if (item.getId() == -1) {
            LinearLayout layout = null;
            // A recycled LinearLayout already holds the button and its listener, so it is returned
            // as is; the placeholder row has no per-item data to bind.
            if (convertView instanceof LinearLayout) {
                layout = (LinearLayout) convertView;
            } else {
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                Button addChild = ButtonUtils.rectButtonWithTitle(context, R.string.add_child, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
                ButtonUtils.setLayoutParamMargins(addChild, false);
                layout.addView(addChild);
                addChild.setOnClickListener(mAddChildClickedListener);
            }
            return layout;
        }
        ListItemView view = null;
        // Only a recycled ListItemView is reused here; a recycled button layout is never rebound
        // as a person row, and a new ListItemView is built instead.
        if (convertView instanceof ListItemView) {
            view = (ListItemView) convertView;
        } else {
            view = new ListItemView(context, true);
            view.getTitleLabel().setDefaultTextColor();
        }
        // Only the person's name is shown; the second value is left null.
        view.setData(item.getName(), null);
        return view;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        ForecastEditProfileSection sectionData = (ForecastEditProfileSection) getSection(section);
        PCSectionHeaderListItem view = null;
        if (convertView == null || !(convertView instanceof PCSectionHeaderListItem)) {
            view = new PCSectionHeaderListItem(context);
        } else {
            view = (PCSectionHeaderListItem) convertView;
        }
        view.setData(sectionData.getTitle(), null);
        return view;
    }

    /**
     * The delegate is checked at click time, so setDelegate may be called after rows are built;
     * with no delegate, a tap does nothing.
     */
    private View.OnClickListener mAddChildClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.onForecastEditProfileListAdapterAddChild();
            }
        }
    };

    public interface ForecastEditProfileListAdapterDelegate {
        void onForecastEditProfileListAdapterAddChild();
    }
}
