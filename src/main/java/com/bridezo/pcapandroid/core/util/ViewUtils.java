package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.person.NameInfo;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * Static helpers for views built in code: ids, separators, paddings of grouped content, label
 * and header views, and state lists.
 */
public class ViewUtils {

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Id of the view, or 0 when there is no view yet (0 is what screens without a scrolling view
     * report).
     */
    public static int getViewID(View view) {
        return view != null ? view.getId() : 0;
    }

    public static void setDefaultBackgroundColor(View view) {
        view.setBackgroundColor(PCColors.defaultBackgroundColor());
    }

    /**
     * Space between items of one group: one gutter.
     */
    public static int verticalGroupingInnerPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.gutter);
    }

    /**
     * Space around a group: two gutters (same as ButtonUtils.verticalGroupingOuterBottomPadding).
     */
    public static int verticalGroupingOuterPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
    }

    /**
     * Top position where the content of a screen starts.
     */
    public static int startContentY(Context context) {
        return verticalGroupingOuterPadding(context);
    }

    /**
     * Adds a 1dp full-width line in the divider color at the end of the parent and returns it. The
     * line carries LinearLayout params, so callers may adjust its margins.
     */
    public static View addSeparatorLine(ViewGroup parent) {
        return addSeparatorLine(parent, generateViewId());
    }

    public static View addSeparatorLine(ViewGroup parent, int id) {
        return addSeparatorLine(parent, id, PCColors.dividerColor());
    }

    public static View addSeparatorLine(ViewGroup parent, int id, @ColorInt int color) {
        return addSeparatorLine(parent, id, color, UIUtils.dpToPixel(parent.getContext(), 1));
    }

    public static View addSeparatorLine(ViewGroup parent, int id, @ColorInt int color, int height) {
        View separator = new View(parent.getContext());
        separator.setId(id);
        separator.setBackgroundColor(color);
        parent.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return separator;
    }

    /**
     * The heavier (2dp) divider line that closes a takeaway section.
     */
    public static View addTakeawaySeparatorLine(ViewGroup parent) {
        return addSeparatorLine(parent, generateViewId(), PCColors.dividerColor(), UIUtils.dpToPixel(parent.getContext(), 2));
    }

    /**
     * A shadow strip: dark at the top fading to transparent. Its height comes from its layout
     * params.
     */
    public static View newShadowSeparator(Context context) {
        View shadow = new View(context);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{PCColors.colorWithAlpha(Color.BLACK, 0.25f), Color.TRANSPARENT});
        shadow.setBackground(gradient);
        return shadow;
    }

    /**
     * A small bold input-title label.
     */
    public static DefaultTextView newLabel(Context context, @StringRes int textResId) {
        DefaultTextView label = new DefaultTextView(context);
        label.setId(generateViewId());
        TextViewUtils.applyInputTitleAttributes(label);
        if (textResId != 0) {
            label.setText(textResId);
        }
        return label;
    }

    /**
     * A label above a separator line. The label is the view's android.R.id.text1; a text id of 0
     * leaves it empty for the caller to fill.
     */
    public static View newLabelSeparator(Context context, @StringRes int textResId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(generateViewId());

        DefaultTextView label = newLabel(context, textResId);
        label.setId(android.R.id.text1);
        label.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.half_gutter));
        layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addSeparatorLine(layout);
        return layout;
    }

    /**
     * A form header: screen-content text with a vertical padding of one grouping step.
     */
    public static TextView createFormTextHeaderView(Context context, String text) {
        DefaultTextView headerView = new DefaultTextView(context);
        headerView.setId(generateViewId());
        TextViewUtils.applyScreenContentAttributes(headerView);
        headerView.setText(text);
        int padding = verticalGroupingInnerPadding(context);
        headerView.setPadding(padding, padding, padding, padding);
        return headerView;
    }

    /**
     * The note shown to a delegate above forms of the person they act for.
     */
    public static String getDelegateFormHeader(Context context, NameInfo name) {
        String personName = name != null ? name.fullName().trim() : "";
        return context.getString(R.string.delegate_form_header, personName);
    }

    /**
     * Sets the list's height to the total height of its rows and dividers, so that it shows every
     * row inside a scrolling parent.
     */
    public static void calculateListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Colors for enabled and disabled states (the disabled entry first, as state lists take the
     * first match).
     */
    public static ColorStateList makeColorStateList(@ColorInt int enabledColor, @ColorInt int disabledColor) {
        return new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{},
        }, new int[]{
                disabledColor,
                enabledColor,
        });
    }

    /**
     * A drawable showing pressedDrawable while pressed and normalDrawable otherwise.
     */
    public static StateListDrawable makeStateListDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }
}
