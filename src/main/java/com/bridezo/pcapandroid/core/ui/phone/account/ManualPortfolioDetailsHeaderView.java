package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.account.AccountDetailsInputView;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

/**
 * Header of an account whose values the user keeps by hand: account name and balance on top, firm
 * name and last update at the bottom, and below them an amount input (label and field) that starts
 * hidden. The middle row starts hidden too; subclasses show what they use.
 */
public class ManualPortfolioDetailsHeaderView extends AccountStatusHeaderView {
    public AccountDetailsInputView inputView;

    public ManualPortfolioDetailsHeaderView(Context context, AccountDetailsInputView.AccountDetailsInputViewListener listener) {
        super(context);

        middleLeftLabel.setVisibility(GONE);
        middleRightLabel.setVisibility(GONE);

        inputView = new AccountDetailsInputView(context, listener);
        inputView.setId(ViewUtils.generateViewId());
        inputView.setVisibility(GONE);
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.addRule(RelativeLayout.BELOW, bottomRightLabel.getId());
        addView(inputView, inputParams);
    }

    @Override
    public void setAccount(Account account, DateRangeType dateRangeType) {
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);

        topLeftLabel.setText(account.name);
        Double balance = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountBalance(account.userAccountId, dateRange.getEndDate(true), dateRangeType);
        topRightLabel.setText(balance == null ? res.getString(R.string.data_not_available) : FormatNumberUtils.formatCurrency(balance.doubleValue(), true, false, 2));

        bottomLeftLabel.setText(account.firmName);
        bottomRightLabel.setText(account.isClosed() ? account.getClosedString() : account.getFormattedLastRefreshedDate(false));

        setAccountClosedTextTreatment(account.isClosed());
    }

    public void setInputLabel(String label) {
        inputView.setLabel(label);
    }

    public void setInputValue(String value) {
        inputView.setValue(value);
    }
}
