/*
 * Builds a two-row account list row in code: a title and an amount on top, and a subtitle and a
 * secondary amount below. A small slot left of the subtitle shows either a colored indicator dot
 * or a spinner. The constructor creates every child once and links them with RelativeLayout rules,
 * and the setters then only change text, color, font and visibility. setDefaultView fills all four
 * labels and the slot from an Account. It calls setAccountClosed last, so the closed or normal
 * styling wins over colors chosen earlier. setLabelInfoText is a static helper that decorates a
 * label with an info icon.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountNextAction;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PCAccountListItem extends RelativeLayout {

    /**
     * Both of these live inside imageContainer and start hidden; setImageView makes at most one of
     * them visible.
     */
    public AnimatedDotIndicatorView indicatorView;
    public ProgressBar progressView;
    public FrameLayout imageContainer;
    /**
     * The four labels form a two-by-two grid, and the constructor tags each one with its role; for
     * example, leftLabel is tagged "title" and rightLabel "amount".
     */
    public DefaultTextView leftLabel;
    public DefaultTextView bottomLeftLabel;
    public DefaultTextView rightLabel;
    public DefaultTextView bottomRightLabel;

    /**
     * Size sentinels for the constructor. Only UNKNOWN_SIZE is replaced by the indicator's default
     * size. NULL_SIZE is passed through as is, so the one-argument constructor gives the progress
     * bar a 0 by 0 layout size.
     */
    public static final int NULL_SIZE = 0;
    public static final int UNKNOWN_SIZE = -1;

    public PCAccountListItem(Context context) {
        this(context, NULL_SIZE, NULL_SIZE);
    }

    public PCAccountListItem(Context context, int imageViewWidth, int imageViewHeight) {
        super(context);

        setId(ViewUtils.generateViewId());

        int outerVert = TextViewUtils.outerVerticalPadding();
        int innerVert = TextViewUtils.innerVerticalPadding();
        int gutter = (int) context.getResources().getDimension(R.dimen.gutter);
        // Integer division, so an odd gutter such as 15 gives 7.
        int halfGutter = gutter/2;

        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(new DefaultSelector());
        setPadding(gutter, outerVert, gutter, outerVert);

        RelativeLayout.LayoutParams lp;

        // The amount is laid out first and pinned to the right. The title is then placed to its
        // left, so a long title is ellipsized instead of pushing the amount off the row.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // alignWithParent makes a rule fall back to the parent when its anchor is GONE. Hiding a
        // label, as the setters do for null text, therefore lets its neighbors anchor to the row
        // instead of losing their position.
        lp.alignWithParent = true;
        rightLabel = new DefaultTextView(context);
        rightLabel.setTag("amount");
        TextViewUtils.applyListItemTitleAttributes(rightLabel);
        rightLabel.setPadding(0, 0, 0, innerVert);
        rightLabel.setGravity(Gravity.RIGHT);
        rightLabel.setSingleLine();
        addView(rightLabel, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(LEFT_OF, rightLabel.getId());
        // Baseline alignment keeps the title and amount text on one line even though they are
        // separate views.
        lp.addRule(ALIGN_BASELINE, rightLabel.getId());
        lp.alignWithParent = true;
        leftLabel = new DefaultTextView(context);
        leftLabel.setTag("title");
        TextViewUtils.applyListItemTitleAttributes(leftLabel);
        leftLabel.setPadding(0, 0, 0, innerVert);
        leftLabel.setSingleLine();
        leftLabel.setEllipsize(TextUtils.TruncateAt.END);
        addView(leftLabel, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // Placed under the amount, so the right column stacks the amount over the sub-amount.
        lp.addRule(BELOW, rightLabel.getId());
        lp.alignWithParent = true;
        bottomRightLabel = new DefaultTextView(context);
        bottomRightLabel.setTag("subAmount");
        TextViewUtils.applyListItemSubtitleAttributes(bottomRightLabel);
        bottomRightLabel.setPadding(0, innerVert, 0, 0);
        bottomRightLabel.setGravity(Gravity.RIGHT);
        bottomRightLabel.setSingleLine();
        addView(bottomRightLabel, lp);

        imageContainer = new FrameLayout(context);
        // The container needs an id here because bottomLeftLabel's RIGHT_OF rule below refers to
        // it. RelativeLayout resolves rules at measure time, so the container can be added after
        // that label.
        imageContainer.setId(ViewUtils.generateViewId());
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // If either dimension is UNKNOWN_SIZE, both are reset to the default, which keeps the
        // spinner square.
        if (imageViewWidth == UNKNOWN_SIZE || imageViewHeight == UNKNOWN_SIZE) {
            imageViewWidth = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
            imageViewHeight = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
        }

        indicatorView = new AnimatedDotIndicatorView(context);
        indicatorView.setVisibility(GONE);
        indicatorView.setId(ViewUtils.generateViewId());
        FrameLayout.LayoutParams lpClip = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The negative margin pulls the dot left into the row's own gutter padding; with a gutter
        // of 16 it is -16 / 2 + 1 = -7 pixels.
        lpClip.leftMargin = -gutter / 2 + 1;
        lpClip.gravity = Gravity.CENTER_VERTICAL;
        imageContainer.addView(indicatorView, lpClip);

        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(GONE);
        progressView.setId(ViewUtils.generateViewId());
        // No left padding, so the spinner starts at the container edge while keeping half a gutter
        // of space on its other three sides.
        progressView.setPadding(0, halfGutter, halfGutter, halfGutter);
        FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(imageViewWidth, imageViewHeight);
        lpProgress.gravity = Gravity.CENTER_VERTICAL;
        imageContainer.addView(progressView, lpProgress);

        // The subtitle sits under the title, between the image slot on its left and the sub-amount
        // on its right, and is ellipsized when squeezed.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(BELOW, leftLabel.getId());
        lp.addRule(LEFT_OF, bottomRightLabel.getId());
        lp.addRule(RIGHT_OF, imageContainer.getId());
        lp.alignWithParent = true;
        bottomLeftLabel = new DefaultTextView(context);
        bottomLeftLabel.setTag("subTitle");
        TextViewUtils.applyListItemSubtitleAttributes(bottomLeftLabel);
        bottomLeftLabel.setPadding(0, innerVert, 0, 0);
        bottomLeftLabel.setSingleLine();
        bottomLeftLabel.setEllipsize(TextUtils.TruncateAt.END);
        addView(bottomLeftLabel, lp);

        // Aligning the container to the subtitle's top and bottom centers the dot or spinner on
        // the subtitle row rather than on the whole item.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(BELOW, leftLabel.getId());
        lp.addRule(ALIGN_TOP, bottomLeftLabel.getId());
        lp.addRule(ALIGN_BOTTOM, bottomLeftLabel.getId());
        addView(imageContainer, lp);
    }

    public void setTitle(String title) {
        setTitle(title, PCColors.tableCellFontColor());
    }

    /**
     * A null title hides the label, and the neighbors re-anchor through alignWithParent. A color
     * of -1 falls back to the default cell font color. An empty string still shows the label, just
     * blank.
     */
    public void setTitle(String title, int color) {
        if (title == null) {
            leftLabel.setVisibility(GONE);
        } else {
            if (color == -1) {
                leftLabel.setTextColor(PCColors.tableCellFontColor());
            } else {
                leftLabel.setTextColor(color);
            }
            leftLabel.setText(title);
            leftLabel.setVisibility(VISIBLE);
        }
    }

    public void setSubTitle(String subTitle) {
        setSubTitle(subTitle, PCColors.tableCellSubtitleFontColor());
    }

    /**
     * Same rules as setTitle, except that -1 restores the subtitle color through the label's own
     * setSubtitleTextColor.
     */
    public void setSubTitle(String subTitle, int color) {
        if (subTitle == null) {
            bottomLeftLabel.setVisibility(GONE);
        } else {
            if (color == -1) {
                bottomLeftLabel.setSubtitleTextColor();
            } else {
                bottomLeftLabel.setTextColor(color);
            }
            bottomLeftLabel.setText(subTitle);
            bottomLeftLabel.setVisibility(VISIBLE);
        }
    }

    public void setValue(String value) {
        setValue(value, PCColors.tableCellFontColor());
    }

    public void setValue(String value, int color) {
        if (value == null) {
            rightLabel.setVisibility(GONE);
        } else {
            if (color == -1) {
                rightLabel.setTextColor(PCColors.tableCellFontColor());
            } else {
                rightLabel.setTextColor(color);
            }
            rightLabel.setText(value);
            rightLabel.setVisibility(VISIBLE);
        }
    }

    public void setSubValue(String subValue) {
        setSubValue(subValue, PCColors.tableCellSubtitleFontColor());
    }

    /**
     * Same null and -1 handling as setSubTitle, applied to the bottom-right label.
     */
    public void setSubValue(String subValue, int color) {
        if (subValue == null) {
            bottomRightLabel.setVisibility(GONE);
        } else {
            if (color == -1) {
                bottomRightLabel.setSubtitleTextColor();
            } else {
                bottomRightLabel.setTextColor(color);
            }
            bottomRightLabel.setText(subValue);
            bottomRightLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * The int chooses what the slot shows. A value of -1 hides both views, and 100 shows the
     * spinner. Any other value is passed to AccountNextAction.getIconColor, and the dot is shown
     * in that color. setDefaultView passes the account's icon value here.
     */
    public void setImageView(int drawable) {

        if (drawable == -1) {
            indicatorView.setVisibility(GONE);
            progressView.setVisibility(GONE);
        } else if (drawable == 100) {
            indicatorView.setVisibility(GONE);
            progressView.setVisibility(VISIBLE);
        } else {
            indicatorView.updateColor(AccountNextAction.getIconColor(drawable));
            indicatorView.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
        }

        requestLayout();
    }

    /**
     * Closed rows get the closed-account color on all four labels, with italic or light italic
     * fonts; open rows go back to the default and subtitle colors. Either branch replaces colors
     * set earlier through the setters. For example, a custom color passed to setValue is lost
     * after this call.
     */
    public void setAccountClosed(boolean closed) {
        int color;

        if (closed) {
            color = PCColors.closedAccountColor();
            leftLabel.setTextColor(color);
            leftLabel.setFontStyleItalic(closed);
            bottomLeftLabel.setTextColor(color);
            bottomLeftLabel.setFontStyleLightItalic();
            rightLabel.setTextColor(color);
            rightLabel.setFontStyleLight();
            bottomRightLabel.setTextColor(color);
            bottomRightLabel.setFontStyleLightItalic();
        } else {
            leftLabel.setDefaultTextColor();
            leftLabel.setFontStyleNormal();
            bottomLeftLabel.setSubtitleTextColor();
            bottomLeftLabel.setFontStyleLight();
            rightLabel.setDefaultTextColor();
            rightLabel.setFontStyleLight();
            bottomRightLabel.setSubtitleTextColor();
            bottomRightLabel.setFontStyleLight();
        }
    }

    /**
     * Applies to all four labels at once.
     */
    public void setBold(boolean bold) {
        leftLabel.setBold(bold);
        bottomLeftLabel.setBold(bold);
        rightLabel.setBold(bold);
        bottomRightLabel.setBold(bold);
    }

    public void setDefaultView(final Account account, boolean forAccountList) {
        // For Zestimate accounts, the firm name is followed by " - " and the localized
        // zillow_zestimate string; otherwise the firm name is shown alone.
        setTitle(account.isZestimate() ? account.firmName + " - " + getContext().getString(R.string.zillow_zestimate) : account.firmName);
        setImageView(account.getIconResouce());
        setSubTitle(account.getNameOrErrorStatus());

        // For blackout accounts, tapping the image slot opens an error dialog with the next-action
        // message. Otherwise the listener is cleared, so a listener from an earlier call does not
        // stay attached.
        if (account.isBlackout()) {
            imageContainer.setOnClickListener(v -> AlertUtils.displayGenericErrorDialog(getContext(), account.nextAction.nextActionMessage, false));
            // Deferred with post, so the container's hit rect is read on a later pass of the
            // message queue rather than now, when the container may not be laid out yet. The rect
            // is grown by one gutter on each side and given to a TouchDelegate on this row, so
            // taps just around the small slot also reach it.
            post(() -> {
                final int padding = getResources().getDimensionPixelSize(R.dimen.gutter);
                Rect touchRect = new Rect();
                imageContainer.getHitRect(touchRect);

                touchRect.top -= padding;
                touchRect.right += padding;
                touchRect.bottom += padding;
                touchRect.left -= padding;

                setTouchDelegate(new TouchDelegate(touchRect, imageContainer));
            });
        } else {
            imageContainer.setOnClickListener(null);
        }

        // These are empty strings rather than null, so both value labels stay visible but blank
        // when nothing is shown, and their neighbors keep their anchors.
        String sUpperValue = "";
        String sLowerValue = "";

        if (account.isOnUs && account.hasError()) {
            // Don't try and display a value if OnUs account is in an error state
        } else {
            // An unvalidated balance shows the data_not_available string instead of a number. The
            // lower value is filled only for the account list: the closed text for closed
            // accounts, otherwise the last refresh date.
            sUpperValue = account.balanceValidatedForDate ? account.getFormattedBalance(true, true, 2) : getContext().getString(R.string.data_not_available);
            if (forAccountList) {
                sLowerValue = account.isClosed() ? account.getClosedString() : account.getFormattedLastRefreshedDate(true);
            }
        }
        setValue(sUpperValue);
        setSubValue(sLowerValue);
        // Runs after setValue and setSubValue, so the closed or normal styling overrides the
        // colors they applied.
        setAccountClosed(account.isClosed());
        AutomationUtils.setAutomationTagForComponent(account.getAutomationTag(), this);
    }

    public DefaultTextView getLeftLabel() {
        return leftLabel;
    }

    public DefaultTextView getBottomLeftLabel() {
        return bottomLeftLabel;
    }

    /**
     * Reads the current text whether or not the label is visible.
     */
    public String getLeftLabelText() {
        return leftLabel.getText().toString();
    }

    public DefaultTextView getRightLabel() {
        return rightLabel;
    }

    public DefaultTextView getBottomRightLabel() {
        return bottomRightLabel;
    }

    /**
     * Static, so it can be applied to any DefaultTextView. Because it reads the label's current
     * text, calling it twice adds a second asterisk: "Cash" becomes "* Cash" and then "* * Cash".
     * LinkMovementMethod lets clickable spans in the returned text respond to taps, and turning
     * off single-line mode lets the longer text wrap.
     */
    public static void setLabelInfoText(Activity activity, DefaultTextView label, String infoTitle) {
        // prefix the label text with an asterisk and append an info icon
        String labelString = "* " + label.getText();
        CharSequence charSeq = StringUtils.getStringWithEmbeddedInfoIcon(activity, labelString, infoTitle);
        label.setText(charSeq);
        label.setClickable(true);
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setSingleLine(false);
    }
}
