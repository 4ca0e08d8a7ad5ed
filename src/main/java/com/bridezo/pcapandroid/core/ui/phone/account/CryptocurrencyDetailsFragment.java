/*
 * Extends the manual portfolio list with a disclaimer footer, shows no empty-list placeholder, and
 * opens EditCryptocurrencyActivity to edit items.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.invest.EditCryptocurrencyActivity;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;

public class CryptocurrencyDetailsFragment extends ManualPortfolioDetailsFragment {

    private DefaultTextView tableFooterDisclaimerView;

    @Override
    public void createListView(Context context, LinearLayout containerLayout) {
        super.createListView(context, containerLayout);
        // The empty view set up by the parent list is removed.
        list.removeEmptyView();
        String disclaimerText =  StringUtils.getResourceString(R.string.crypto_disclaimer);
        // The footer is added only when the disclaimer resource is non-empty; its text goes
        // through setTextWithHtmlLinks so that HTML links in it are rendered.
        if (!TextUtils.isEmpty(disclaimerText)) {
            tableFooterDisclaimerView = new DefaultTextView(context);
            // The gutter in whole pixels pads all four sides of the footer.
            int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.gutter);
            tableFooterDisclaimerView.setPadding(paddingLeftRight, paddingLeftRight, paddingLeftRight, paddingLeftRight);
            TextViewUtils.applyInputFooterAttributes(tableFooterDisclaimerView);
            TextViewUtils.setTextWithHtmlLinks(tableFooterDisclaimerView, disclaimerText, null);
            list.addFooterView(tableFooterDisclaimerView);
        }
    }

    @Override
    public String noItemsLabel() {
        return null;
    }

    @Override
    public Class<?> getEditItemClass() {
        return EditCryptocurrencyActivity.class;
    }

}
