/*
 * Builds the tablet list row for a credit account by adding two right-aligned cells, credit limit
 * and APR, to the middle of the row that AccountManagerListItem lays out. The two text view fields
 * are null until createMiddleListItems assigns them, so it must run before setDetailedAccountInfo
 * or setAccountClosed, which both use them. setDetailedAccountInfo fills in the text, and
 * setAccountClosed restyles both cells after the parent has applied its own closed state.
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

public class NetworthCreditListItem extends AccountManagerListItem {
    public DefaultTextView creditLimitTextView;
    public DefaultTextView aprTextView;

    public NetworthCreditListItem(Context context) {
        this(context, 0, 0);
    }

    public NetworthCreditListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context, accountStatusIconWidth, accountStatusIconHeight);
    }

    @Override
    public void createMiddleListItems(Context context) {
        // The dimension is truncated to whole pixels, and halfGutter uses integer division, so a
        // 15 px gutter gives 7 px of top and bottom padding.
        float px = context.getResources().getDimension(R.dimen.gutter);
        int gutter = (int) px;
        int halfGutter = gutter / 2;

        creditLimitTextView = new DefaultTextView(context);
        creditLimitTextView.setPadding(gutter, halfGutter, gutter, halfGutter);
        creditLimitTextView.setListLabelTextSize();
        creditLimitTextView.setId(ViewUtils.generateViewId());
        creditLimitTextView.setSingleLine();
        creditLimitTextView.setEllipsize(TextUtils.TruncateAt.END);
        creditLimitTextView.setGravity(Gravity.RIGHT | Gravity.TOP);

        // A width of 0 with weight 1.0 makes this cell share the row's spare width in proportion
        // to the other weighted children, so both numeric cells get equal width.
        this.addView(creditLimitTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        aprTextView = new DefaultTextView(context);
        aprTextView.setPadding(gutter, halfGutter, gutter, halfGutter);
        aprTextView.setListLabelTextSize();
        aprTextView.setId(ViewUtils.generateViewId());
        aprTextView.setSingleLine();
        aprTextView.setEllipsize(TextUtils.TruncateAt.END);
        aprTextView.setGravity(Gravity.RIGHT | Gravity.TOP);

        this.addView(aprTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    @Override
    public void setDetailedAccountInfo(Account account) {
        String label;

        // Closed accounts get blank cells, not the "-" placeholder that open accounts with no
        // value show.
        if (account.isClosed()) {
            creditLimitTextView.setText("");
            aprTextView.setText("");
        } else {
            label = account.getFormattedCreditLimit(true, 2);
            // An empty formatted limit becomes "-" so an open account never shows a blank cell;
            // the same rule applies to the APR below.
            creditLimitTextView.setText(label.isEmpty() ? "-" : label);

            label = account.getFormattedAPR(false);
            aprTextView.setText(label.isEmpty() ? "-" : label);
        }
    }


    @Override
    public void setAccountClosed(boolean accountIsClosed) {
        // The parent handles the views it owns first; the branches below then restyle only the two
        // cells this class added, using the closed-account colour with light italic, or back to
        // the default colour and normal weight.
        super.setAccountClosed(accountIsClosed);
        if (accountIsClosed) {
            creditLimitTextView.setTextColor(PCColors.closedAccountColor());
            creditLimitTextView.setFontStyleLightItalic();

            aprTextView.setTextColor(PCColors.closedAccountColor());
            aprTextView.setFontStyleLightItalic();
        } else {
            creditLimitTextView.setDefaultTextColor();
            creditLimitTextView.setFontStyleNormal();

            aprTextView.setDefaultTextColor();
            aprTextView.setFontStyleNormal();
        }
    }
}
