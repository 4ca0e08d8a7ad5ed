/*
 * Lays out one horizontal table row of four weighted columns (date, description, account and
 * amount), each a padded container holding a label, with a hidden split icon placed before the
 * amount. Column widths come from static fractions: date takes 0.185 and amount 0.26. The
 * remaining 0.555 is split 60/40 between description and account, or goes wholly to description
 * once hideAccountInfo removes the account column. The list item reuses these static getters so
 * its extra cells line up with the columns.
 */
package com.bridezo.pcapandroid.core.ui.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class PCTransactionsTabletRow extends LinearLayout {

    public DefaultTextView dateLabel;
    public DefaultTextView descriptionLabel;
    public DefaultTextView accountLabel;
    public DefaultTextView amountLabel;
    public FrameLayout dateLayout;
    public FrameLayout descriptionLayout;
    public FrameLayout accountLayout;
    public LinearLayout amountLayout;

    public ImageView splitIconView;


    public PCTransactionsTabletRow(Context context) {
        super(context);

        Resources res = context.getResources();
        final int gutter = (int)res.getDimension(R.dimen.gutter);

        setOrientation(LinearLayout.HORIZONTAL);
        // This one params object is shared by the date, description and account labels; it is
        // replaced before the icon and amount are added so the icon's right margin does not carry
        // over to the amount label.
        LinearLayout.LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        dateLayout = new FrameLayout(context);
        // Width 0 with a weight lets the row divide its width by weight; with the account column
        // shown, the weights are 0.185 + 0.333 + 0.222 + 0.26 = 1.0.
        LayoutParams lparamsDateLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, getColumnWidthPercentDate());
        dateLayout.setLayoutParams(lparamsDateLabel);
        dateLayout.setPadding(gutter, 0, gutter, 0);
        dateLabel = new DefaultTextView(context);
        dateLabel.setListLabelTextSize();
        dateLabel.setGravity(Gravity.LEFT);
        dateLabel.setId(ViewUtils.generateViewId());
        dateLayout.addView(dateLabel, lparams);
        addView(dateLayout);

        descriptionLayout = new FrameLayout(context);
        LayoutParams lparamsDescriptionLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, getColumnWidthPercentDescription(false));
        descriptionLayout.setLayoutParams(lparamsDescriptionLabel);
        descriptionLayout.setPadding(gutter, 0, gutter, 0);
        descriptionLabel = new DefaultTextView(context);
        descriptionLabel.setListLabelTextSize();
        descriptionLabel.setGravity(Gravity.LEFT);
        descriptionLabel.setId(ViewUtils.generateViewId());
        descriptionLayout.addView(descriptionLabel, lparams);
        addView(descriptionLayout);

        accountLayout = new FrameLayout(context);
        LayoutParams lparamsAccountLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, getColumnWidthPercentAccount());
        accountLayout.setLayoutParams(lparamsAccountLabel);
        accountLayout.setPadding(gutter, 0, gutter, 0);
        accountLabel = new DefaultTextView(context);
        accountLabel.setListSubLabelTextSize();
        accountLabel.setGravity(Gravity.LEFT);
        accountLabel.setId(ViewUtils.generateViewId());
        accountLayout.addView(accountLabel, lparams);
        addView(accountLayout);

        amountLayout = new LinearLayout(context);
        // Right gravity keeps the amount at the right edge, with the split icon, when shown, just
        // to its left.
        amountLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutParams lparamsAmountLayout = new LayoutParams(0, LayoutParams.WRAP_CONTENT, getColumnWidthPercentAmount());
        amountLayout.setLayoutParams(lparamsAmountLayout);
        amountLayout.setPadding(gutter, 0, gutter, 0);
        splitIconView = new ImageView(context);
        splitIconView.setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_split_transaction, PCColors.defaultTextColor()));
        lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, gutter, 0);
        splitIconView.setLayoutParams(lparams);
        // Hidden until showSplitIcon(true) is called.
        splitIconView.setVisibility(GONE);
        amountLayout.addView(splitIconView);
        amountLabel = new DefaultTextView(context);
        amountLabel.setListLabelTextSize();
        amountLabel.setGravity(Gravity.RIGHT);
        amountLabel.setId(ViewUtils.generateViewId());
        lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountLayout.addView(amountLabel, lparams);
        addView(amountLayout);
    }

    public static float getColumnWidthPercentDate() {
        // date
        return 0.185f;
    }

    /**
     * With the account column hidden, description gets 1.0 - 0.185 - 0.26 = 0.555; otherwise it
     * gets 60% of that, about 0.333.
     */
    public static float getColumnWidthPercentDescription(boolean hideAccount) {
        if (hideAccount) {
            // description only
            return 1.0f - getColumnWidthPercentDate() - getColumnWidthPercentAmount();
        }
        else {
            return calculateColumnWidthPercentFor4Columns(false);
        }
    }

    public static float getColumnWidthPercentAccount() {
        return calculateColumnWidthPercentFor4Columns(true);
    }

    public static float getColumnWidthPercentAmount() {
        // amount
        return 0.26f;
    }

    /**
     * Account gets 40% and description 60% of the width left after date and amount, e.g. 0.4 ×
     * 0.555 = 0.222 for the account.
     */
    public static float calculateColumnWidthPercentFor4Columns(boolean forAccount) {
        // account gets 40% and description 60% of the width left by date and amount
        float w = forAccount ? 0.4f : 0.6f;
        return w * (1.0f - getColumnWidthPercentDate() - getColumnWidthPercentAmount());
    }

    /**
     * GONE drops the account column from the layout, and the description is reweighted to 0.555 so
     * the row's weights still add up to 1.0.
     */
    public void hideAccountInfo() {
        accountLayout.setVisibility(GONE);
        descriptionLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, getColumnWidthPercentDescription(true)));
    }

    /**
     * GONE rather than INVISIBLE frees the icon's space; the right gravity of the amount column
     * keeps the amount at the right edge either way.
     */
    public void showSplitIcon(boolean show) {
        splitIconView.setVisibility(show ? VISIBLE : GONE);
    }
}
