/*
 * Checkbox row that shows one account, with the firm name as title and the account name as
 * subtitle, and keeps the account so tap handling can read its id.
 */
package com.bridezo.pcapandroid.core.ui.tablet.accountselector;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.widget.CheckboxListItem;
import com.bridezo.pcapandroid.core.util.PCColors;

public class SelectAccountsListItem extends CheckboxListItem {

    public Account account;

    public SelectAccountsListItem(Context context) {
        super(context);
    }

    /**
     * Expects a non-null account. Both branches set colour and font style because rows are reused
     * for other accounts; without the else branch, a row that once showed a closed account would
     * keep the closed styling.
     */
    public void setAccount(Account account) {
        this.account = account;
        setData(this.account.firmName, this.account.name);

        if (this.account.isClosed()) {
            titleLabel.setTextColor(PCColors.closedAccountColor());
            titleLabel.setFontStyleItalic(true);
            subtitleLabel.setTextColor(PCColors.closedAccountColor());
            subtitleLabel.setFontStyleItalic(true);
        } else {
            titleLabel.setDefaultTextColor();
            titleLabel.setFontStyleNormal();
            subtitleLabel.setSubtitleTextColor();
            subtitleLabel.setFontStyleNormal();
        }
    }

    public Account getAccount() {
        return account;
    }
}
