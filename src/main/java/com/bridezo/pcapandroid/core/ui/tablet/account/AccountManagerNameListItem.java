/*
 * Two-line name cell inside a RelativeLayout. The firm name sits on top. Below it are a status dot
 * and, to the dot's right, the account name, with the dot's bottom aligned to the account name's
 * bottom. Passing null to either text setter hides that line, and `setAggregationStatus` shows or
 * hides the dot. `setAccountClosed` switches both lines between the closed color with italic text
 * and their default styles.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.AccountNextAction;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AccountManagerNameListItem extends RelativeLayout {

    public DefaultTextView firmNameTextView;
    public AnimatedDotIndicatorView aggregationStatusIndicatorView;
    public DefaultTextView accountNameTextView;

    public AccountManagerNameListItem(Context context) {
        this(context, 0, 0);
    }

    public AccountManagerNameListItem(Context context, int accountStatusIconWidth, int accountStatusIndicatorHeight) {
        super(context);

        final Resources resources = context.getResources();
        // Padding is one gutter on each side and half a gutter on top and bottom; a gutter of 16
        // gives 16, 8, 16, 8.
        final int margin = (int) resources.getDimension(R.dimen.gutter);
        final int vertPadding = margin / 2;

        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setPadding(margin, vertPadding, margin, vertPadding);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // With alignWithParent, a rule whose anchor is GONE falls back to the parent. So if the
        // firm name is hidden, the second line moves to the top, and if the dot is hidden, the
        // account name moves to the left edge.
        lp.alignWithParent = true;

        firmNameTextView = new DefaultTextView(context);
        firmNameTextView.setListLabelTextSize();
        firmNameTextView.setId(ViewUtils.generateViewId());
        firmNameTextView.setGravity(Gravity.LEFT);
        firmNameTextView.setSingleLine();
        firmNameTextView.setEllipsize(TextUtils.TruncateAt.END);

        addView(firmNameTextView, lp);

        firmNameTextView.setTag("title");

        // The single-argument constructor passes 0 here, so the dot is zero-sized in that case.
        lp = new RelativeLayout.LayoutParams(accountStatusIconWidth, accountStatusIndicatorHeight);
        lp.addRule(RelativeLayout.BELOW, firmNameTextView.getId());
        // With a gutter of 16 the margin is -7, pulling the dot 7 pixels into the left padding.
        lp.leftMargin = -vertPadding + 1;	// Pull the icon left into the padding

        aggregationStatusIndicatorView = new AnimatedDotIndicatorView(context);
        aggregationStatusIndicatorView.setVisibility(View.GONE);
        aggregationStatusIndicatorView.setId(ViewUtils.generateViewId());
        addView(aggregationStatusIndicatorView, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, firmNameTextView.getId());
        lp.addRule(RelativeLayout.RIGHT_OF, aggregationStatusIndicatorView.getId());
        lp.alignWithParent = true;

        accountNameTextView = new DefaultTextView(context);
        accountNameTextView.setFontStyleLight();
        accountNameTextView.setSubtitleTextColor();
        accountNameTextView.setListSubLabelTextSize();
        accountNameTextView.setId(ViewUtils.generateViewId());
        accountNameTextView.setSingleLine();
        accountNameTextView.setGravity(Gravity.LEFT);
        accountNameTextView.setEllipsize(TextUtils.TruncateAt.END);

        addView(accountNameTextView, lp);

        accountNameTextView.setTag("subTitle");

        // Added after the account name exists because the rule needs that view's id. The same
        // params object was already given to the dot, so the rule takes effect at the next layout.
        lp = (RelativeLayout.LayoutParams) aggregationStatusIndicatorView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, accountNameTextView.getId());
    }

    public void setFirmName(String title) {
        if (title == null) {
            firmNameTextView.setVisibility(View.GONE);
        } else {
            firmNameTextView.setText(title);
            firmNameTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setAccountName(String subTitle) {
        if (subTitle == null) {
            accountNameTextView.setVisibility(View.GONE);
        } else {
            accountNameTextView.setText(subTitle);
            accountNameTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setAggregationStatus(int resource) {
        // Both -1 and AGGREGATING_ICON hide the dot. Every other value is colored through
        // AccountNextAction.getIconColor.
        if (resource == -1) {
            aggregationStatusIndicatorView.setVisibility(View.GONE);
        } else if (resource == AccountNextAction.AGGREGATING_ICON) {
            aggregationStatusIndicatorView.setVisibility(View.GONE);
        } else {
            aggregationStatusIndicatorView.updateColor(AccountNextAction.getIconColor(resource));
            aggregationStatusIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    public void setAccountClosed(boolean isClosed) {
        // Both branches set color and font, because a recycled cell may still carry the other
        // state.
        if (isClosed) {
            firmNameTextView.setTextColor(PCColors.closedAccountColor());
            firmNameTextView.setFontStyleItalic(isClosed);
            accountNameTextView.setTextColor(PCColors.closedAccountColor());
            accountNameTextView.setFontStyleLightItalic();
        } else {
            firmNameTextView.setDefaultTextColor();
            firmNameTextView.setFontStyleNormal();
            accountNameTextView.setSubtitleTextColor();
            accountNameTextView.setFontStyleLight();
        }
    }
}
