/*
 * Builds a row of text tabs on a Material TabLayout, stacked above a separator line in a vertical
 * LinearLayout. Each tab uses a custom text view that becomes bold and default-colored when
 * selected, and normal with the unselected color otherwise. setupSegmentControl creates the tabs,
 * so it must run before select or the title lookup. Selection changes from a tap or from select
 * reach the single TabSelectedListener with the tab's position.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.List;

public class PCSegmentControl extends FrameLayout {
    public interface TabSelectedListener {
        void onTabSelected(@NonNull PCSegmentControl segmentControl, int index);
    }

    /**
     * In dp, converted to pixels in createTabLayout; TAB_TEXT_SIZE goes to setTextSize, which
     * reads it as sp.
     */
    private static final int TAB_HEIGHT = 30;
    private static final int TAB_TEXT_SIZE = 17;

    public TabLayout tabLayout;
    private TabSelectedListener tabSelectedListener;
    /**
     * Indicator thickness in pixels. Field initializers run after the FrameLayout constructor, so
     * getContext() is already set here.
     */
    private final int STRIPE_HEIGHT = UIUtils.dpToPixel(getContext(), 2);

    public PCSegmentControl(@NonNull Context context) {
        super(context);
        createTabLayout();

        AutomationUtils.setAutomationTagForComponent(getClass().getSimpleName(), this);
    }

    private void createTabLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        tabLayout = new TabLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                UIUtils.dpToPixel(getContext(), TAB_HEIGHT));

        layoutParams.setMargins(0, UIUtils.dpToPixel(getContext(), 4), 0, 0);
        tabLayout.setLayoutParams(layoutParams);
        // The indicator spans the tab's content rather than the whole tab width.
        tabLayout.setTabIndicatorFullWidth(false);
        // A single empty state set matches every state, so the ripple has one color throughout.
        tabLayout.setTabRippleColor(new ColorStateList(new int[][]{new int[]{}}, new int[] {PCColors.rippleColor()}));
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(PCColors.accentColor());
        tabLayout.setSelectedTabIndicatorHeight(STRIPE_HEIGHT);
        linearLayout.addView(tabLayout);

        ViewUtils.addSeparatorLine(linearLayout);

        addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Styling needs a custom text view, but the outside listener is notified either way.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if(textView != null) {
                    setTabSelectedStyle(textView);
                }

                if(tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(PCSegmentControl.this, tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if(textView != null) {
                    setTabUnselectedStyle(textView);
                }
            }

            // Reselecting the current tab neither restyles nor notifies.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void setTabSelectedStyle(@NonNull TextView textView) {
        // Deriving from the current typeface keeps its family and changes only the weight.
        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.BOLD), Typeface.BOLD);
        textView.setTextColor(PCColors.defaultTextColor());
    }

    private void setTabUnselectedStyle(@NonNull TextView textView) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        textView.setTextColor(PCColors.segmentControlUnselectedTextColor());
    }

    @NonNull
    public View createTab(int index, @Nullable String text) {
        DefaultTextView textView = new DefaultTextView(this.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextSize(TAB_TEXT_SIZE);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setDefaultTextColor();

        return textView;
    }

    public void setupSegmentControl(@NonNull List<String> tabTitles) {
        // Clears the old tabs first, so calling this again replaces the whole set.
        tabLayout.removeAllTabs();

        for(int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
            // TabLayout selects the first tab as it is added, before its custom view exists, so
            // that selection cannot style it.
            tabLayout.getTabAt(i).setCustomView(createTab(i, tabTitles.get(i)));
        }

        // Configure first tab as selected.
        TabLayout.Tab tab = tabLayout.getTabAt(0);

        // Null when tabTitles is empty, in which case nothing is styled.
        if(tab != null) {
            TextView textView = (TextView) tab.getCustomView();
            if(textView != null) {
                setTabSelectedStyle(textView);
            }
        }
    }
    public void select(int index) {
        // Selecting a different tab goes through the same listener as a tap, so it restyles both
        // tabs and notifies TabSelectedListener.
        tabLayout.selectTab(tabLayout.getTabAt(index));
    }

    public int getIndexForSelection() {
        // -1 when no tab is selected.
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Returns the first tab whose label matches, or -1 for a null or unmatched title. For example,
     * with titles ["Month", "Year"], "Year" gives 1. contentEquals compares characters, so a
     * styled label still matches.
     */
    public int getIndexForTabTitle(@Nullable String title) {
        int size = tabLayout.getTabCount();
        int indexForTitle = -1;
        if(title == null) {
            return indexForTitle;
        }

        for(int index = 0; index < size; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            TextView textView = (TextView) tab.getCustomView();

            if(textView != null && title.contentEquals(textView.getText())) {
                indexForTitle = index;
                break;
            }
        }

        return indexForTitle;
    }

    public void setTabSelectedListener(@Nullable TabSelectedListener listener) {
        tabSelectedListener = listener;
    }
}
