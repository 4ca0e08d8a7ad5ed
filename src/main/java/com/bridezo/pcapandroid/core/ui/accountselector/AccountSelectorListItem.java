/*
 * Row view for the account selector: a PCAccountListItem wrapped in a padded RelativeLayout whose
 * own background shows whether the row is checked. setData fills the inner item from an Account or
 * a plain name and sets an automation tag on this row. setChecked swaps the background between the
 * default selector and a selected drawable in the brand color.
 */
package com.bridezo.pcapandroid.core.ui.accountselector;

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
        // Passes 0 for both status icon dimensions.
        this(context, 0, 0);
    }

    public AccountSelectorListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context);

        // The outer layout gets gutter padding on every side. The inner item's padding and minimum
        // height are zeroed, so the outer layout alone sets the row's spacing.
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        // background
        DefaultSelector defaultSelector = new DefaultSelector();
        setBackground(defaultSelector);

        setPadding(gutter, gutter, gutter, gutter);

        // account list item
        accountListItem = new PCAccountListItem(context, accountStatusIconWidth, accountStatusIconHeight);
        // Clears the inner background so the outer selector, which also shows the checked state,
        // stays visible.
        accountListItem.setBackground(null);
        accountListItem.setMinimumHeight(0);

        // layout params
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        accountListItem.setPadding(0, 0, 0, 0);
        addView(accountListItem, layoutParams);
    }

    public void setData(Account account) {
        // Always passes true as the current flag, unlike the sectioned list adapter.
        accountListItem.setDefaultView(account, true);
        AutomationUtils.setAutomationTagForComponent(account.getAutomationTag(), this);
    }

    public void setData(String name) {
        // Clears the subtitle, value, sub-value and closed state, so a reused row shows nothing
        // left over from an account it displayed before.
        accountListItem.setTitle(name);
        accountListItem.setImageView(-1);
        accountListItem.setSubTitle(null);
        accountListItem.setValue(null);
        accountListItem.setSubValue(null);
        accountListItem.setAccountClosed(false);
        AutomationUtils.setAutomationTagForComponent(name, this);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        // The field stays in step with the background, and a new drawable is created on each call.
        this.isChecked = isChecked;
        if (isChecked) {
            setBackground(new DefaultSelector.SelectedBackgroundDrawable(FlavorUtils.getBrandColor()));
        } else {
            setBackground(new DefaultSelector());
        }
    }

}
