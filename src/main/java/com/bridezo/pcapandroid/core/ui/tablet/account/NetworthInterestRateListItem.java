/*
 * Builds the tablet list row for an interest-bearing account by adding a single right-aligned
 * interest rate cell to the middle of the row laid out by AccountManagerListItem.
 * interestRateTextView is null until createMiddleListItems assigns it, so that call must come
 * before setDetailedAccountInfo and setAccountClosed, which fill and restyle the cell.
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

public class NetworthInterestRateListItem extends AccountManagerListItem {
    public DefaultTextView interestRateTextView;

    public NetworthInterestRateListItem(Context context) {
        this(context, 0, 0);
    }

    public NetworthInterestRateListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context, accountStatusIconWidth, accountStatusIconHeight);
    }

    @Override
    public void createMiddleListItems(Context context) {
        // The gutter is truncated to whole pixels and halved with integer division for the
        // vertical padding, for example 15 px gives 7 px.
        float px = context.getResources().getDimension(R.dimen.gutter);
        int gutter = (int) px;
        int halfGutter = gutter / 2;

        interestRateTextView = new DefaultTextView(context);
        interestRateTextView.setPadding(gutter, halfGutter, gutter, halfGutter);
        interestRateTextView.setListLabelTextSize();
        interestRateTextView.setId(ViewUtils.generateViewId());
        interestRateTextView.setSingleLine();
        interestRateTextView.setEllipsize(TextUtils.TruncateAt.END);
        interestRateTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
        // Zero width with weight 1.0 lets the cell take its weighted share of the row's remaining
        // width.
        this.addView(interestRateTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    @Override
    public void setDetailedAccountInfo(Account account) {
        // A closed account shows an empty cell rather than the "-" placeholder.
        if (account.isClosed()) {
            interestRateTextView.setText("");
        } else {
            String label = account.getFormattedInterestRate(false);
            // An empty formatted rate is replaced by "-" so open accounts always show something in
            // the cell.
            interestRateTextView.setText(label.isEmpty() ? "-" : label);
        }
    }


    @Override
    public void setAccountClosed(boolean accountIsClosed) {
        // The parent applies its own closed styling first; this class then switches only its own
        // cell between the closed colour in light italic and the default colour in normal weight.
        super.setAccountClosed(accountIsClosed);
        if (accountIsClosed) {
            interestRateTextView.setTextColor(PCColors.closedAccountColor());
            interestRateTextView.setFontStyleLightItalic();
        } else {
            interestRateTextView.setDefaultTextColor();
            interestRateTextView.setFontStyleNormal();
        }
    }
}
