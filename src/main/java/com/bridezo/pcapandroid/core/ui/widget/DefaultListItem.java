/*
 * Builds a list row with four text labels in a RelativeLayout: a title and a value on the top row,
 * and a subtitle and a subvalue beneath them. The constructor creates the labels in a fixed order
 * because each layout-parameter builder reads the id of a label created earlier. setData fills all
 * four labels through private setters, and then autoAdjustLayout centres the top row when both
 * bottom strings are empty. Each private setter hides its label on empty text; otherwise it sets
 * the colour, which makes the label visible again, and then the text. The public colour, bold,
 * invalid and closed methods restyle the labels after data is set.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class DefaultListItem extends RelativeLayout {
    /**
     * Top-left title label; setData hides it for null or empty text and shows it again through
     * setTitleColor.
     */
    public DefaultTextView leftLabel;
    /**
     * Top-right value label, laid out first so the title can be placed to its left.
     */
    public DefaultTextView rightLabel;
    public DefaultTextView bottomLeftLabel;
    public DefaultTextView bottomRightLabel;

    public DefaultListItem(Context context) {
        super(context);

        setId(ViewUtils.generateViewId());

        int verticalPadding = TextViewUtils.outerVerticalPadding();
        int interVerticalPadding = TextViewUtils.innerVerticalPadding();
        int gutterPadding = (int) context.getResources().getDimension(R.dimen.gutter);

        int minHeight = getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT);
        setMinimumHeight(minHeight);
        setBackground(new DefaultSelector());
        // Horizontal padding is one gutter on each side and vertical padding is the outer value,
        // while the minimum height keeps a row with little text at the table row height.
        this.setPadding(gutterPadding, verticalPadding, gutterPadding, verticalPadding);

        // Right label
        rightLabel = new DefaultTextView(context);
        // rightLabel must be built before leftLabel because getLeftLayoutParam reads rightLabel's
        // id; swapping the order would throw a NullPointerException there.
        rightLabel.setTag("amount");
        TextViewUtils.applyListItemTitleAttributes(rightLabel);
        // Top labels pad only their bottom and bottom labels only their top, so the gap between
        // rows is twice the inner padding; with 4 px inner padding the rows sit 8 px apart.
        rightLabel.setPadding(0, 0, 0, interVerticalPadding);
        rightLabel.setGravity(Gravity.END);
        rightLabel.setSingleLine();
        rightLabel.setAdjustedFontSize(TextViewUtils.LIST_ITEM_TITLE_FONT_SIZE);
        this.addView(rightLabel, getRightLayoutParam());

        // Left label
        leftLabel = new DefaultTextView(context);
        leftLabel.setTag("title");
        TextViewUtils.applyListItemTitleAttributes(leftLabel);
        leftLabel.setPadding(0, 0, 0, interVerticalPadding);
        leftLabel.setAdjustedFontSize(TextViewUtils.LIST_ITEM_TITLE_FONT_SIZE);
        // Starts the title as one ellipsized line; this needs leftLabel assigned, so it has to
        // stay after the construction above.
        setTitleEllipsized(true);
        this.addView(leftLabel, getLeftLayoutParam());

        // Bottom right label
        bottomRightLabel = new DefaultTextView(context);
        bottomRightLabel.setTag("subAmount");
        TextViewUtils.applyListItemSubtitleAttributes(bottomRightLabel);
        bottomRightLabel.setPadding(0, interVerticalPadding, 0, 0);
        bottomRightLabel.setGravity(Gravity.END);
        bottomRightLabel.setSingleLine();
        bottomRightLabel.setAdjustedFontSize(TextViewUtils.LIST_ITEM_SUBTITLE_FONT_SIZE);
        // Added after leftLabel because its params place it below leftLabel, and before
        // bottomLeftLabel, whose params read this label's id.
        this.addView(bottomRightLabel, getBottomRightLayoutParam());

        // Bottom left label
        bottomLeftLabel = new DefaultTextView(context);
        bottomLeftLabel.setTag("subTitle");
        TextViewUtils.applyListItemSubtitleAttributes(bottomLeftLabel);
        bottomLeftLabel.setPadding(0, interVerticalPadding, 0, 0);
        bottomLeftLabel.setSingleLine();
        // The subtitle is squeezed to the left of the subvalue, so it is cut with a trailing
        // ellipsis instead of wrapping.
        bottomLeftLabel.setEllipsize(TextUtils.TruncateAt.END);
        bottomLeftLabel.setAdjustedFontSize(TextViewUtils.LIST_ITEM_SUBTITLE_FONT_SIZE);
        this.addView(bottomLeftLabel, getBottomLeftLayoutParam());
    }

    /**
     * Passing null or an empty string for any slot removes that label from the row. The layout
     * pass runs last because it depends on both bottom strings. Example: setData("Cash", null,
     * "10.00", "") hides both bottom labels and centres the title and value vertically.
     */
    public void setData(String title, String subtitle, String value, String subvalue) {
        setTitle(title);
        setSubTitle(subtitle);
        setValue(value);
        setSubValue(subvalue);
        autoAdjustLayout(subtitle, subvalue);
    }

    /**
     * Fresh params are built on every call, so a reused row that was centred loses CENTER_VERTICAL
     * once it gets a subtitle again; the check reads the strings, not the labels' visibility.
     */
    private void autoAdjustLayout(String subtitle, String subvalue) {
        if (TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(subvalue)) {
            RelativeLayout.LayoutParams leftLayoutParam = getLeftLayoutParam();
            leftLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            leftLabel.setLayoutParams(leftLayoutParam);

            RelativeLayout.LayoutParams rightLayoutParam = getRightLayoutParam();
            rightLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            rightLabel.setLayoutParams(rightLayoutParam);
        } else {
            leftLabel.setLayoutParams(getLeftLayoutParam());
            rightLabel.setLayoutParams(getRightLayoutParam());
        }
    }

    private RelativeLayout.LayoutParams getRightLayoutParam() {
        RelativeLayout.LayoutParams rightLayoutParam =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // alignWithParent makes RelativeLayout use the parent for any rule whose anchor view is
        // GONE.
        rightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParam.alignWithParent = true;
        return rightLayoutParam;
    }

    private RelativeLayout.LayoutParams getLeftLayoutParam() {
        RelativeLayout.LayoutParams leftLayoutParam =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        leftLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // LEFT_OF keeps the title from running under the value, and ALIGN_BOTTOM gives both top
        // labels a shared bottom edge; if the value label is GONE, these rules fall back to the
        // parent.
        leftLayoutParam.addRule(RelativeLayout.LEFT_OF, rightLabel.getId());
        leftLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, rightLabel.getId());
        leftLayoutParam.alignWithParent = true;
        return leftLayoutParam;
    }

    private RelativeLayout.LayoutParams getBottomRightLayoutParam() {
        RelativeLayout.LayoutParams bottomRightLayoutParam =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        bottomRightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Both bottom labels are anchored below leftLabel rather than rightLabel.
        bottomRightLayoutParam.addRule(RelativeLayout.BELOW, leftLabel.getId());
        bottomRightLayoutParam.alignWithParent = true;
        return bottomRightLayoutParam;
    }

    private RelativeLayout.LayoutParams getBottomLeftLayoutParam() {
        RelativeLayout.LayoutParams bottomLeftLayoutParam =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        bottomLeftLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomLeftLayoutParam.addRule(RelativeLayout.BELOW, leftLabel.getId());
        bottomLeftLayoutParam.addRule(RelativeLayout.LEFT_OF, bottomRightLabel.getId());
        bottomLeftLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, bottomRightLabel.getId());
        bottomLeftLayoutParam.alignWithParent = true;
        return bottomLeftLayoutParam;
    }

    private void setTitle(String title) {
        setTitle(title, PCColors.tableCellFontColor());
    }

    /**
     * Empty text only hides the label. Non-empty text goes through setTitleColor, which is what
     * makes a previously hidden label visible again. The other three setter pairs follow the same
     * pattern.
     */
    private void setTitle(String title, int color) {
        if (TextUtils.isEmpty(title)) {
            leftLabel.setVisibility(GONE);
        } else {
            setTitleColor(color);
            leftLabel.setText(title);
        }
    }

    private void setSubTitle(String subtitle) {
        setSubTitle(subtitle, PCColors.tableCellSubtitleFontColor());
    }

    private void setSubTitle(String subtitle, int color) {
        if (TextUtils.isEmpty(subtitle)) {
            bottomLeftLabel.setVisibility(GONE);
        } else {
            setSubTitleColor(color);
            bottomLeftLabel.setText(subtitle);
        }
    }

    private void setValue(String value) {
        setValue(value, PCColors.tableCellFontColor());
    }

    private void setValue(String value, int color) {
        if (TextUtils.isEmpty(value)) {
            rightLabel.setVisibility(GONE);
        } else {
            setValueColor(color);
            rightLabel.setText(value);
        }
    }

    private void setSubValue(String subvalue) {
        setSubValue(subvalue, PCColors.tableCellSubtitleFontColor());
    }

    private void setSubValue(String subvalue, int color) {
        if (TextUtils.isEmpty(subvalue)) {
            bottomRightLabel.setVisibility(GONE);
        } else {
            setSubValueColor(color);
            bottomRightLabel.setText(subvalue);
        }
    }

    public void setTitleColor(int color) {
        // -1 is treated as "use the default table cell font colour" rather than applied as a
        // colour; every call also forces the label visible.
        if (color == -1) {
            leftLabel.setTextColor(PCColors.tableCellFontColor());
        } else {
            leftLabel.setTextColor(color);
        }
        leftLabel.setVisibility(VISIBLE);
    }

    public void setSubTitleColor(int color) {
        if (color == -1) {
            // Here -1 falls back to the label's own subtitle colour rather than a PCColors value.
            bottomLeftLabel.setSubtitleTextColor();
        } else {
            bottomLeftLabel.setTextColor(color);
        }
        bottomLeftLabel.setVisibility(VISIBLE);
    }

    public void setValueColor(int color) {
        if (color == -1) {
            rightLabel.setTextColor(PCColors.tableCellFontColor());
        } else {
            rightLabel.setTextColor(color);
        }
        rightLabel.setVisibility(VISIBLE);
    }

    public void setSubValueColor(int color) {
        if (color == -1) {
            bottomRightLabel.setSubtitleTextColor();
        } else {
            bottomRightLabel.setTextColor(color);
        }
        bottomRightLabel.setVisibility(VISIBLE);
    }

    /**
     * Applies one weight to all four labels at once.
     */
    public void setBold(boolean isBold) {
        leftLabel.setBold(isBold);
        rightLabel.setBold(isBold);
        bottomLeftLabel.setBold(isBold);
        bottomRightLabel.setBold(isBold);
    }

    /**
     * Overrides any colours given through setData or the colour setters. Passing false restores
     * default colours, not those earlier custom ones.
     */
    public void setInvalidTextColor(boolean isInvalid) {
        if (isInvalid) {
            int color = PCColors.invalidTextColor();
            leftLabel.setTextColor(color);
            bottomLeftLabel.setTextColor(color);
            rightLabel.setTextColor(color);
            bottomRightLabel.setTextColor(color);
        } else {
            leftLabel.setDefaultTextColor();
            rightLabel.setDefaultTextColor();
            bottomLeftLabel.setSubtitleTextColor();
            bottomRightLabel.setSubtitleTextColor();
        }
    }

    /**
     * Marks the row as closed by combining the invalid colour with italics on all four labels;
     * false undoes both.
     */
    public void setClosed(boolean isClosed) {
        setInvalidTextColor(isClosed);
        leftLabel.setFontStyleItalic(isClosed);
        rightLabel.setFontStyleItalic(isClosed);
        bottomLeftLabel.setFontStyleItalic(isClosed);
        bottomRightLabel.setFontStyleItalic(isClosed);
    }

    /**
     * Passing false only lifts the single-line limit; the end ellipsis set by true stays
     * configured on the label.
     */
    public void setTitleEllipsized(boolean ellipsized) {
        if (ellipsized) {
            leftLabel.setSingleLine();
            leftLabel.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            leftLabel.setSingleLine(false);
        }
    }
}
