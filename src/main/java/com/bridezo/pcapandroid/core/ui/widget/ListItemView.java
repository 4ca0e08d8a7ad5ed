/*
 * Builds a list row with a title and subtitle stacked in a label column that fills the width, plus
 * an accessory indicator image at the right edge. The constructor lays out the DEFAULT
 * arrangement, and setStyle rearranges the same views for CENTER or VALUE1. setData fills or hides
 * each label. The row implements Checkable: setChecked keeps its own flag and the view's selected
 * state in step and respects the checkable switch. Input rows get wider side padding and labels
 * that wrap instead of ellipsizing.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class ListItemView extends LinearLayout implements Checkable {
    public enum ListItemViewStyle {
        DEFAULT,
        CENTER,
        VALUE1
    };

    /**
     * setStyle compares against this field and relayouts only on change, so assigning it directly
     * leaves the views in their old arrangement; it starts as DEFAULT, which matches the layout
     * the constructor builds.
     */
    public ListItemViewStyle style = ListItemViewStyle.DEFAULT;

    // Managed views
    public LinearLayout labelView;
    public DefaultTextView titleLabel;
    public DefaultTextView subtitleLabel;
    public ImageView accessoryIndicator;

    public boolean isInputView;
    public boolean isCheckable;
    /**
     * Written by setChecked together with setSelected and refreshDrawableState; assigning it
     * directly skips both.
     */
    public boolean isChecked;

    public ListItemView(Context context, boolean isInputView) {
        super(context);
        this.isInputView = isInputView;

        // Layout
        Resources resources = context.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.gutter);
        int minHeight = resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT);

        setMinimumHeight(minHeight);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Background and selectable
        setBackground(new DefaultSelector());

        // Input rows get twice the gutter on the left and right, e.g. a 16px gutter gives 32px
        // sides with 16px top and bottom.
        if (isInputView) {
            setPadding(margin * 2, margin, margin * 2, margin);
        } else {
            setPadding(margin, margin, margin, margin);
        }

        // Label View
        labelView = new LinearLayout(context);
        labelView.setOrientation(LinearLayout.VERTICAL);

        // Title Label
        titleLabel = new DefaultTextView(context);
        TextViewUtils.applyListItemTitleAttributes(titleLabel);
        titleLabel.setId(ViewUtils.generateViewId());
        titleLabel.setGravity(Gravity.START);
        // Wrapping follows isInputView: input rows wrap over several lines, other rows stay on one
        // line and ellipsize at the end.
        setShouldWrapTitle(isInputView);
        labelView.addView(titleLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Subtitle Label
        subtitleLabel = new DefaultTextView(context);
        TextViewUtils.applyListItemSubtitleAttributes(subtitleLabel);
        subtitleLabel.setId(ViewUtils.generateViewId());
        subtitleLabel.setGravity(Gravity.START);
        setShouldWrapSubTitle(isInputView);
        labelView.addView(subtitleLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Zero width with weight 1 gives the label column all width left over after the indicator,
        // which keeps the indicator at the right edge.
        addView(labelView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        // Indicator
        accessoryIndicator = new ImageView(context);
        // The default indicator is tinted with the default text color; setAccessoryIndicator
        // replaces the drawable as given.
        accessoryIndicator.setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_accessory_indicator, PCColors.defaultTextColor()));
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.setMargins(margin, 0, 0, 0);
        addView(accessoryIndicator, indicatorParams);
    }

    public ListItemView(Context context) {
        this(context, false);
    }

    public void setStyle(ListItemViewStyle styleType) {
        // Repeating the current style does nothing, so a first call with DEFAULT keeps the
        // constructor's layout untouched.
        if(this.style != styleType) {
            this.style = styleType;

            // VALUE1 puts title and subtitle side by side: the weighted title takes the spare
            // width, pushing the end-aligned subtitle to the right, and both get title text
            // attributes with the subtitle bold.
            if (style == ListItemViewStyle.VALUE1) {
                labelView.setOrientation(LinearLayout.HORIZONTAL);
                titleLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                titleLabel.setGravity(Gravity.START);
                subtitleLabel.setGravity(Gravity.END);

                TextViewUtils.applyListItemTitleAttributes(titleLabel);
                TextViewUtils.applyListItemTitleAttributes(subtitleLabel);
                subtitleLabel.setBold(true);
            } else if (style == ListItemViewStyle.CENTER) {
                labelView.setOrientation(LinearLayout.VERTICAL);
                titleLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                titleLabel.setGravity(Gravity.CENTER);
                subtitleLabel.setGravity(Gravity.CENTER);
            } else {
                labelView.setOrientation(LinearLayout.VERTICAL);
                titleLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                titleLabel.setGravity(Gravity.START);
                subtitleLabel.setGravity(Gravity.START);
            }
        }
    }

    public ListItemViewStyle getStyle() {
        return style;
    }

    public LinearLayout getLabelView() {
        return labelView;
    }

    public DefaultTextView getTitleLabel() {
        return titleLabel;
    }

    public DefaultTextView getSubtitleLabel() {
        return subtitleLabel;
    }

    /**
     * A null value hides that label with GONE so it takes no space, e.g. setData("Name", null)
     * leaves one line centered by the row's vertical gravity; an empty string still shows the
     * label.
     */
    public void setData(String title, String subtitle) {
        if (title == null) {
            this.titleLabel.setVisibility(View.GONE);
        } else {
            this.titleLabel.setText(title);
            this.titleLabel.setVisibility(View.VISIBLE);
        }

        if (subtitle == null) {
            this.subtitleLabel.setVisibility(View.GONE);
        } else {
            this.subtitleLabel.setText(subtitle);
            this.subtitleLabel.setVisibility(View.VISIBLE);
        }
    }

    public void setAccessoryIndicator(Drawable drawable) {
        accessoryIndicator.setImageDrawable(drawable);
    }

    public ImageView getAccessoryIndicator() {
        return accessoryIndicator;
    }

    public boolean isCheckable() {
        return isCheckable;
    }

    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // A row that is not checkable refuses only to become checked; unchecking still goes
        // through so the state can always be cleared.
        if (!isCheckable && checked) {
            return;
        }

        // Selected state is set on every accepted call, while the drawable state is refreshed only
        // when the checked value really changes.
        setSelected(checked);

        if (isChecked != checked) {
            isChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        // On a non-checkable unchecked row this asks for true, which setChecked drops, so nothing
        // changes.
        setChecked(!isChecked);
    }

    public void setShouldWrapTitle(boolean shouldWrap) {
        if (shouldWrap) {
            titleLabel.setSingleLine(false);
        } else {
            titleLabel.setSingleLine();
            titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setShouldWrapSubTitle(boolean shouldWrap) {
        if (shouldWrap) {
            subtitleLabel.setSingleLine(false);
        } else {
            subtitleLabel.setSingleLine();
            subtitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
