/*
 * A padded row that wraps a PCAccountListItem to show one account's firm name, icon, name or error
 * status, and closed state. It shows its checked state by swapping its background between the
 * default selector and a selected drawable in the brand color. The isChecked field holds that
 * state, and setChecked updates both the field and the background.
 */
package com.bridezo.pcapandroid.core.ui.tablet.accountselector;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

public class AccountSelectorListItem extends RelativeLayout {
    public PCAccountListItem accountListItem;

    public boolean isChecked = false;

    public AccountSelectorListItem(Context context) {
        // This delegates with zero icon width and height.
        this(context, 0, 0);
    }

    public AccountSelectorListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        DefaultSelector selector = new DefaultSelector();
        setBackground(selector);

        setPadding(padding, padding, padding, padding);

        accountListItem = new PCAccountListItem(context, accountStatusIconWidth, accountStatusIconHeight);
        // The inner item's background, minimum height and padding are cleared so the outer row's
        // selector and gutter padding define its look.
        accountListItem.setBackground(null);
        accountListItem.setMinimumHeight(0);
        RelativeLayout.LayoutParams accountListItemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        accountListItem.setPadding(0, 0, 0, 0);
        addView(accountListItem, accountListItemParams);
    }

    public void setData(Account account) {
        // Zestimate accounts show the firm name, then " - ", then the localized Zestimate label.
        // Other accounts show only the firm name.
        String title = account.isZestimate() ? account.firmName + " - " + getContext().getString(R.string.zillow_zestimate) : account.firmName;
        accountListItem.setTitle(title);
        accountListItem.setImageView(account.getIconResouce());
        accountListItem.setSubTitle(account.getNameOrErrorStatus());
        accountListItem.setAccountClosed(account.isClosed());
        AutomationUtils.setAutomationTagForComponent(account.getAutomationTag(), this);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        if (isChecked == true) {
            // A new background drawable is created on every call, for both the checked and
            // unchecked states.
            setBackground(new DefaultSelector.SelectedBackgroundDrawable(FlavorUtils.getBrandColor()));
        } else {
            setBackground(new DefaultSelector());
        }
    }
}
