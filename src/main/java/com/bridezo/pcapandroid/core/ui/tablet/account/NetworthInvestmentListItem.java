/*
 * Builds the tablet list row for an investment account by adding two right-aligned cells,
 * available cash and yearly fees, to the middle of the row laid out by AccountManagerListItem.
 * Both fields stay null until createMiddleListItems assigns them, so it must run before
 * setDetailedAccountInfo or setAccountClosed. setDetailedAccountInfo writes the formatted amounts,
 * and setAccountClosed restyles both cells after the parent has applied its own closed state.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class NetworthInvestmentListItem extends AccountManagerListItem {
    public DefaultTextView availableCashTextView;
    public DefaultTextView feesTextView;

    public NetworthInvestmentListItem(Context context) {
        this(context, 0, 0);
    }

    public NetworthInvestmentListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context, accountStatusIconWidth, accountStatusIconHeight);
    }

    @Override
    public void createMiddleListItems(Context context) {
        // The gutter is truncated to whole pixels; halfGutter uses integer division, so a 15 px
        // gutter gives 7 px of vertical padding.
        float px = context.getResources().getDimension(R.dimen.gutter);
        int gutter = (int) px;
        int halfGutter = gutter / 2;

        availableCashTextView = new DefaultTextView(context);
        availableCashTextView.setPadding(gutter, halfGutter, gutter, halfGutter);
        availableCashTextView.setListLabelTextSize();
        availableCashTextView.setId(ViewUtils.generateViewId());
        availableCashTextView.setSingleLine();
        availableCashTextView.setEllipsize(TextUtils.TruncateAt.END);
        availableCashTextView.setGravity(Gravity.RIGHT | Gravity.TOP);

        // Zero width with weight 1.0 splits the row's spare width between the weighted cells, so
        // cash and fees get equal columns.
        this.addView(availableCashTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        feesTextView = new DefaultTextView(context);
        feesTextView.setPadding(gutter, halfGutter, gutter, halfGutter);
        feesTextView.setListLabelTextSize();
        feesTextView.setId(ViewUtils.generateViewId());
        feesTextView.setSingleLine();
        feesTextView.setEllipsize(TextUtils.TruncateAt.END);
        feesTextView.setGravity(Gravity.RIGHT | Gravity.TOP);

        this.addView(feesTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }


    @Override
    public void setDetailedAccountInfo(Account account) {
        String label;

        // Closed accounts show blank cells instead of values or the "-" placeholder.
        if (account.isClosed()) {
            availableCashTextView.setText("");
            feesTextView.setText("");
        } else {
            label = account.getFormattedAvailableCash(true, 2);
            // An empty formatted cash amount becomes "-"; the fees cell below follows the same
            // rule, so open accounts never show an empty cell.
            availableCashTextView.setText(label.isEmpty() ? "-" : label);

            label = account.getFormattedFeesPerYear(true, 2);
            feesTextView.setText(label.isEmpty() ? "-" : label);
        }
    }


    @Override
    public void setAccountClosed(boolean accountIsClosed) {
        // The parent styles its own views first; both cells here then switch together between the
        // closed colour in light italic and the default colour in normal weight.
        super.setAccountClosed(accountIsClosed);
        if (accountIsClosed) {
            availableCashTextView.setTextColor(PCColors.closedAccountColor());
            availableCashTextView.setFontStyleLightItalic();

            feesTextView.setTextColor(PCColors.closedAccountColor());
            feesTextView.setFontStyleLightItalic();
        } else {
            availableCashTextView.setDefaultTextColor();
            availableCashTextView.setFontStyleNormal();

            feesTextView.setDefaultTextColor();
            feesTextView.setFontStyleNormal();
        }
    }
}
