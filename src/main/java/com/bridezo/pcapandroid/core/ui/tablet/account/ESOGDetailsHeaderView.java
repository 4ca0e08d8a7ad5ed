/*
 * Header for the grant-account screen, built on the account status header. Its detail views are
 * repurposed: detail0 shows the current price either as read-only text or in an editable field at
 * the same spot, and detail1's label names the what-if field. setAccount sets the titles and the
 * isClosed flag. setGrantDetails later replaces the price display and the subtitles with query
 * summaries, and it only touches the price views when isClosed is false. Pressing Done in either
 * price field notifies the listener, which reads the values back through getCurrentPrice and
 * getWhatIfPrice.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.GrantSummaries;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;
import com.bridezo.pcapandroid.core.ui.forms.PCQuantityTextWatcher;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class ESOGDetailsHeaderView extends AccountStatusHeaderView implements TextView.OnEditorActionListener {
    /**
     * There is one callback per price field; onEditorAction fires them only for IME_ACTION_DONE.
     */
    public interface OnESOGDetailsHeaderViewListener {
        void onESOGDetailsHeaderViewCurrentPriceInput(ESOGDetailsHeaderView headerView, TextView view, int actionId, KeyEvent event);
        void onESOGDetailsHeaderViewWhatIfPriceInput(ESOGDetailsHeaderView headerView, TextView view, int actionId, KeyEvent event);
    }

    public OnESOGDetailsHeaderViewListener listener;
    public DefaultEditText whatIfEditText;
    public DefaultEditText currentPriceEditText;
    /**
     * Defaults to false, so setGrantDetails treats the account as open until setAccountDetails has
     * run.
     */
    public boolean isClosed;

    /**
     * Every row view is placed below middleLayout and aligned to the what-if field's baseline so
     * the price row lines up. The what-if field sits at the right with gutter margins and its
     * label to its left. The current-price label sits at the left, with the price text and price
     * field both to its right.
     */
    public ESOGDetailsHeaderView(Context context) {
        super(context);
        
        Resources r = context.getResources();
        int gutter = r.getDimensionPixelSize(R.dimen.gutter);
        int width;

        subTitleTextView.setText(R.string.vested_value);
        subValueTextView.setText(R.string.total_value);

        whatIfEditText = EditTextUtils.newTextInputField(context, InputType.TYPE_CLASS_TEXT, "$0");
        whatIfEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The id must be set before the rules below refer to whatIfEditText.getId().
        whatIfEditText.setId(ViewUtils.generateViewId());
        whatIfEditText.setOnEditorActionListener(this);
        // The 4 matches the four decimal places used when the value is parsed in getWhatIfPrice
        // and formatted elsewhere in this class.
        whatIfEditText.addTextChangedListener(new PCQuantityTextWatcher(whatIfEditText, "$", 4, null));
        
        width = r.getDimensionPixelSize(R.dimen.balance_list_item_width);
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, middleLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
        layoutParams.alignWithParent = true;
        layoutParams.rightMargin = gutter;
        layoutParams.leftMargin = gutter;
        addView(whatIfEditText, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, middleLayout.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, whatIfEditText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, whatIfEditText.getId());
        detail1LabelTextView.setLayoutParams(layoutParams);
        detail1LabelTextView.setText(R.string.what_if_price);
        // The what-if edit field takes the place of this value view.
        detail1ValueTextView.setVisibility(View.GONE);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, subTitleTextView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, whatIfEditText.getId());
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = gutter;
        layoutParams.rightMargin = gutter;
        detail0LabelTextView.setLayoutParams(layoutParams);
        detail0LabelTextView.setText(R.string.current_price);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, middleLayout.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, detail0LabelTextView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, whatIfEditText.getId());
        // detail0ValueTextView and currentPriceEditText share this position; setAccountDetails and
        // setGrantDetails keep only one of them visible.
        detail0ValueTextView.setLayoutParams(layoutParams);

        currentPriceEditText = EditTextUtils.newTextInputField(context, InputType.TYPE_CLASS_TEXT, "$0");
        currentPriceEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        currentPriceEditText.setId(ViewUtils.generateViewId());
        currentPriceEditText.setOnEditorActionListener(this);
        currentPriceEditText.addTextChangedListener(new PCQuantityTextWatcher(currentPriceEditText, "$", 4, null));
        
        width = r.getDimensionPixelSize(R.dimen.balance_list_item_width);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, middleLayout.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, detail0LabelTextView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, whatIfEditText.getId());
        addView(currentPriceEditText, layoutParams);
    }

    public void setListener(OnESOGDetailsHeaderViewListener listener) {
        this.listener = listener;
    }

    public void setAccount(Account account, DateRangeType dateRangeType) {
        titleTextView.setText(account.name);
        valueTextView.setText(account.ticker);

        DateRangeSelectionManager drsManager = DateRangeSelectionManager.getInstance();
        boolean instantaneous = drsManager.getSelectedDateRange(dateRangeType).isCurrent();
        setAccountDetails(account, instantaneous);

        setAccountClosedTextTreatment(account.isClosed());
    }

    /**
     * Handles three cases. When closed, the price views are hidden and the field is disabled. When
     * market priced, the price is shown as text and the field is disabled, so getCurrentPrice
     * returns null. Otherwise the field holds the price to four decimals and is enabled for
     * editing. whatIfEditText is never disabled here, so getWhatIfPrice always parses its text.
     */
    public void setAccountDetails(Account account, boolean instantaneous) {
        isClosed = account.isClosed();
        if (isClosed) {
            // INVISIBLE keeps these views' space, and the what-if field and detail0 label are
            // anchors for other layout rules. The current-price field is fully GONE.
            whatIfEditText.setVisibility(View.INVISIBLE);
            detail1LabelTextView.setVisibility(View.INVISIBLE);
            detail0LabelTextView.setVisibility(View.INVISIBLE);
            currentPriceEditText.setVisibility(View.GONE);
            currentPriceEditText.setEnabled(false);
            detail0ValueTextView.setVisibility(View.INVISIBLE);
        } else {
            whatIfEditText.setVisibility(View.VISIBLE);
            detail1LabelTextView.setVisibility(View.VISIBLE);
            detail0LabelTextView.setVisibility(View.VISIBLE);
            if (account.isMarketPriced) {
                currentPriceEditText.setVisibility(View.GONE);
                currentPriceEditText.setEnabled(false);
                detail0ValueTextView.setText(FormatNumberUtils.formatCurrency(
                                                 account.currentPrice, true, false, 4));
                detail0ValueTextView.setVisibility(View.VISIBLE);
            } else {
                detail0ValueTextView.setVisibility(View.GONE);
                currentPriceEditText.setText(FormatNumberUtils.formatCurrency(
                                                 account.currentPrice, false, false, false, 4));
                currentPriceEditText.setVisibility(View.VISIBLE);
                currentPriceEditText.setEnabled(true);
            }
        }
    }

    /**
     * Uses the same two branches as setAccountDetails, but reads summaries.isMarketPriced and
     * summaries.currentPrice, so query results override the account's values. Price views are left
     * alone for closed accounts. The two subtitles are always rewritten as the resource text, ": "
     * and the formatted total.
     */
    public void setGrantDetails(GrantSummaries summaries) {
        if (!isClosed) {
            if (summaries.isMarketPriced) {
                currentPriceEditText.setVisibility(View.GONE);
                currentPriceEditText.setEnabled(false);
                detail0ValueTextView.setText(FormatNumberUtils.formatCurrency(
                                                 summaries.currentPrice, true, false, 4));
                detail0ValueTextView.setVisibility(View.VISIBLE);
            } else {
                detail0ValueTextView.setVisibility(View.GONE);
                currentPriceEditText.setText(FormatNumberUtils.formatCurrency(
                                                 summaries.currentPrice, false, false, false, 4));
                currentPriceEditText.setVisibility(View.VISIBLE);
                currentPriceEditText.setEnabled(true);
            }
        }

        Resources r = getContext().getResources();
        subTitleTextView.setText(r.getString(R.string.vested_value) + ": " + summaries.getFormattedTotalVestedValue());
        subValueTextView.setText(r.getString(R.string.total_value) + ": " + summaries.getFormattedTotalValue());
    }

    /**
     * Returns null whenever the field is disabled, which happens for closed or market-priced
     * accounts. The fragment passes that null on to the grant-history query.
     */
    public Number getCurrentPrice() {
        if (currentPriceEditText.isEnabled()) {
            String priceString = currentPriceEditText.getText().toString();
            return PCNumberUtils.quantityFromString(priceString, 4);
        } else {
            return null;
        }
    }

    public Number getWhatIfPrice() {
        if (whatIfEditText.isEnabled()) {
            String priceString = whatIfEditText.getText().toString();
            return PCNumberUtils.quantityFromString(priceString, 4);
        } else {
            return null;
        }
    }

    // TextView.OnEditorActionListener implementation

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed (returns true), and the keyboard is hidden even when no
        // listener is set. Any other action returns false, so the default handling proceeds.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (null != listener) {
                if (view == currentPriceEditText) {
                    listener.onESOGDetailsHeaderViewCurrentPriceInput(this, view, actionId, event);
                } else if (view == whatIfEditText) {
                    listener.onESOGDetailsHeaderViewWhatIfPriceInput(this, view, actionId, event);
                }
            }
            UIUtils.hideSoftKeyboard(getContext(), view);
            return true;
        }
        return false;
    }
}
