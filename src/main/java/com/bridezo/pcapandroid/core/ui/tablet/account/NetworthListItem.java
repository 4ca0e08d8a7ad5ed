/*
 * Builds the plain net-worth tablet row, whose middle part is a single left-and-bottom-aligned
 * subtitle cell in light style. setDetailedAccountInfo hides that cell for every account, so for
 * this row type the cell's text is never set and only its styling changes through
 * setAccountClosed. The field is null until createMiddleListItems assigns it, so that call must
 * come first.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class NetworthListItem extends AccountManagerListItem {
    public DefaultTextView accountTypeTextView;

    public NetworthListItem(Context context) {
        this(context, 0, 0);
    }

    public NetworthListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context, accountStatusIconWidth, accountStatusIconHeight);
    }

    @Override
    public void createMiddleListItems(Context context) {
        float px = context.getResources().getDimension(R.dimen.gutter);
        int gutter = (int) px;
        // The gutter is truncated to whole pixels and halved with integer division for the top and
        // bottom padding, for example 15 px gives 7 px.
        int halfGutter = gutter / 2;

        accountTypeTextView = new DefaultTextView(context);
        accountTypeTextView.setFontStyleLight();
        accountTypeTextView.setPadding(gutter, halfGutter, gutter, halfGutter);
        accountTypeTextView.setSubtitleTextColor();
        accountTypeTextView.setListSubLabelTextSize();
        accountTypeTextView.setId(ViewUtils.generateViewId());
        accountTypeTextView.setSingleLine();
        // Left and bottom alignment sets this subtitle cell apart from the right and top aligned
        // numeric cells of the other row types.
        accountTypeTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        accountTypeTextView.setEllipsize(TextUtils.TruncateAt.END);

        this.addView(accountTypeTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }


    @Override
    public void setDetailedAccountInfo(Account account) {
        // The cell is hidden whatever the account holds, and GONE also stops its weighted width
        // from being reserved in the row.
        accountTypeTextView.setVisibility(View.GONE);
    }


    @Override
    public void setAccountClosed(boolean accountIsClosed) {
        super.setAccountClosed(accountIsClosed);
        if (accountIsClosed) {
            accountTypeTextView.setTextColor(PCColors.closedAccountColor());
            accountTypeTextView.setFontStyleLightItalic();
        } else {
            // On reopening, the cell returns to the subtitle colour and light style it was given
            // at creation, not the default colour and normal weight the other row types restore.
            accountTypeTextView.setSubtitleTextColor();
            accountTypeTextView.setFontStyleLight();
        }
    }
}
