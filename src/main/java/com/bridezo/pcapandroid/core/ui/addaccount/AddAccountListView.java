/*
 * A ListView that builds its own placeholder for an empty result and inserts it next to itself
 * once it has a parent. Each of the three constructors runs initialize, which sets the standard
 * list id, a white cache hint, persistent caches, no overscroll footer and the default background,
 * and creates the empty view under the standard empty id. onAttachedToWindow then puts that view
 * into the parent, at the list's own index, and registers it with setEmptyView, so the parent must
 * be a ViewGroup. layoutChildren logs exceptions from the base layout pass instead of letting them
 * propagate.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AddAccountListView extends ListView {
    /**
     * Built in initialize and shown by the ListView in place of the rows whenever the adapter
     * reports no items.
     */
    public AddAccountListEmptyView emptyView;

    public AddAccountListView(Context context) {
        super(context);

        initialize(context);
    }

    public AddAccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public AddAccountListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    public void initialize(Context context) {
        // The platform's standard list id lets code that looks up android.R.id.list find this
        // view.
        setId(android.R.id.list);
        setCacheColorHint(Color.WHITE);
        setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE | ViewGroup.PERSISTENT_SCROLLING_CACHE);
        // A null footer means nothing is drawn below the last row while overscrolling.
        setOverscrollFooter(null);

        ViewUtils.setDefaultBackgroundColor(this);

        emptyView = new AddAccountListEmptyView(context);
        ViewUtils.setDefaultBackgroundColor(emptyView);
        // The standard empty id pairs this view with the list under the usual convention.
        emptyView.setId(android.R.id.empty);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The list has no parent during construction, so the empty view can only be inserted after
        // the list has been added to its container.
        addEmptyView();
    }


    @Override
    public void layoutChildren() {
        // An exception from the base layout pass is logged and swallowed, so that pass leaves the
        // rows as they were instead of crashing the screen.
        try {
            super.layoutChildren();
        } catch (Exception e) {
            Log.e("DefaultListView", "layoutChildren: " + e.toString(), e);
        }
    }

    private void addEmptyView() {
        // The view is added only if no empty view is registered yet and it has no parent, because
        // adding a view that already has a parent throws IllegalStateException.
        if (getEmptyView() == null) {
            ViewGroup vg = (ViewGroup) getParent();
            if (vg != null && emptyView.getParent() == null) {
                // Inserting at the list's own index places the empty view just before the list,
                // e.g. a list at child index 2 moves to 3 and the empty view takes 2.
                vg.addView(emptyView, vg.indexOfChild(this), new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setEmptyView(emptyView);
            }
        }
    }

    /**
     * A vertical column with a bold title and three bulleted lines, all spaced by the same
     * input_gutter dimension.
     */
    public static class AddAccountListEmptyView extends LinearLayout {
        public AddAccountListEmptyView(Context context) {
            super(context);

            Resources r = context.getResources();

            // This one size serves as the outer padding, the gap below each line and the bullet
            // gap width.
            int padding = r.getDimensionPixelSize(R.dimen.input_gutter);

            this.setPadding(padding, padding, padding, padding);
            this.setOrientation(VERTICAL);

            DefaultTextView titleTV = new DefaultTextView(context);
            titleTV.setListLabelTextSize();
            titleTV.setPadding(0, 0, 0, padding);
            titleTV.setBold(true);
            titleTV.setText(R.string.addaccount_empty_search_message0);
            this.addView(titleTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            DefaultTextView textView1 = new DefaultTextView(context);
            textView1.setListLabelTextSize();
            textView1.setPadding(0, 0, 0, padding);
            Spannable spannable1 = Spannable.Factory.getInstance().
                    newSpannable(r.getText(R.string.addaccount_empty_search_message1));
            // The bullet span covers the whole text in the brand color, and its gap is the padding
            // width; INCLUSIVE_INCLUSIVE extends it over text inserted at either end.
            spannable1.setSpan(new BulletSpan(padding, FlavorUtils.getBrandColor()), 0, spannable1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView1.setText(spannable1);
            this.addView(textView1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            DefaultTextView textView2 = new DefaultTextView(context);
            textView2.setListLabelTextSize();
            textView2.setPadding(0, 0, 0, padding);
            Spannable spannable2 = Spannable.Factory.getInstance().
                    newSpannable(r.getText(R.string.addaccount_empty_search_message2));
            spannable2.setSpan(new BulletSpan(padding, FlavorUtils.getBrandColor()), 0, spannable2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView2.setText(spannable2);
            this.addView(textView2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            DefaultTextView textView3 = new DefaultTextView(context);
            textView3.setListLabelTextSize();
            textView3.setPadding(0, 0, 0, padding);
            Spannable spannable3 = Spannable.Factory.getInstance().
                    newSpannable(r.getText(R.string.addaccount_empty_search_message3));
            spannable3.setSpan(new BulletSpan(padding, FlavorUtils.getBrandColor()), 0, spannable3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView3.setText(spannable3);
            this.addView(textView3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
