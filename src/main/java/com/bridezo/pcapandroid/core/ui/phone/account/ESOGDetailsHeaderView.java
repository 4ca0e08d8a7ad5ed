/*
 * Turns the manual portfolio header into a grant summary: account name and ticker on top, vested
 * value in the middle and total value at the bottom. A chart sits between the inherited price
 * input and a grant/vested section header pinned to the bottom edge. setAccount fills only the
 * fixed captions and the state of the input; the amounts and the chart arrive later through
 * setVestedValue, setTotalValue and setChartData.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.model.GrantHistory;
import com.bridezo.pcapandroid.core.ui.account.AccountDetailsInputView;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.ArrayList;

public class ESOGDetailsHeaderView extends ManualPortfolioDetailsHeaderView {
    public ESOGLineChartView chartView;

    public ESOGDetailsHeaderView(Context context, AccountDetailsInputView.AccountDetailsInputViewListener listener) {
        super(context, listener);

        // Style top right label.
        int gutter = (int) res.getDimension(R.dimen.gutter);
        int halfGutter = gutter / 2;
        topRightLabel.setBold(false);

        // Style bottom labels.
        bottomLeftLabel.setPadding(gutter, 0, halfGutter, halfGutter);
        // The bottom labels keep side and bottom padding but no top padding, which keeps the total
        // row close under the vested row.
        bottomRightLabel.setPadding(halfGutter, 0, gutter, halfGutter);

        // Style middle labels.
        middleLeftLabel.setVisibility(View.VISIBLE);
        middleRightLabel.setVisibility(View.VISIBLE);
        middleRightLabel.setBold(true);
        middleRightLabel.setLinkColor();

        // Section header view.
        RelativeLayout.LayoutParams sectionHeaderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The section header is pinned to the bottom and the chart is stretched between the input
        // view and it; sectionHeaderListItem gets its id first so the chart's ABOVE rule can refer
        // to it.
        sectionHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        PCSectionHeaderListItem sectionHeaderListItem = new PCSectionHeaderListItem(context);
        sectionHeaderListItem.setId(ViewUtils.generateViewId());
        sectionHeaderListItem.setData(res.getString(R.string.grant), res.getString(R.string.vested));
        addView(sectionHeaderListItem, sectionHeaderParams);

        // Chart view.
        RelativeLayout.LayoutParams chartViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chartViewParams.addRule(RelativeLayout.BELOW, inputView.getId());
        chartViewParams.addRule(RelativeLayout.ABOVE, sectionHeaderListItem.getId());
        chartView = new ESOGLineChartView(context);
        chartView.setId(ViewUtils.generateViewId());
        addView(chartView, chartViewParams);
    }

    @Override
    public void setAccount(Account account, DateRangeType dateRangeType) {
        topLeftLabel.setText(account.name);
        topRightLabel.setText(account.ticker);
        // Only the captions are set here; the matching amounts come from setVestedValue and
        // setTotalValue after the grant query.
        middleLeftLabel.setText(res.getString(R.string.vested_value));
        bottomLeftLabel.setText(res.getString(R.string.total_value));

        // A closed account hides the price input entirely; an open one shows it, editable only
        // when the account is not market priced.
        if (account.isClosed()) {
            inputView.setVisibility(View.GONE);
        } else {
            inputView.setVisibility(View.VISIBLE);
            setIsMarketPriced(account.isMarketPriced);
        }
        setAccountClosedTextTreatment(account.isClosed());
    }

    public void setVestedValue(String vestedValue) {
        middleRightLabel.setText(vestedValue);
    }

    public void setTotalValue(String totalValue) {
        bottomRightLabel.setText(totalValue);
    }

    public void setIsMarketPriced(boolean isMarketPriced) {
        inputView.setEnabled(!isMarketPriced);
    }

    public Number getCurrentPrice() {
        // Returns the input view's value, which the fragment passes to GrantManager as the stock
        // price.
        return inputView.getValue();
    }

    public void setChartData(ArrayList<Grant> grants, ArrayList<GrantHistory> grantHistories) {
        // Hands the grants and their histories to the chart view, which turns them into its
        // series.
        chartView.translateGrantHistoriesToSeries(grants, grantHistories);
    }
}
