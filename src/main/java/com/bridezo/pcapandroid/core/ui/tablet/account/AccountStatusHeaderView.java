/*
 * Builds a tablet account header in code and fills it from an Account. The constructor lays out
 * four rows in a RelativeLayout: the firm title at top left, the balance plus an info button at
 * top right, a middle row of account name, info button, status view and refresh text, and two
 * label/value detail pairs at left and right. setAccount looks up the selected date range, writes
 * the balance and names, then calls setAccountDetails, the inherited setAccountStatus and
 * setAccountClosedTextTreatment in that order. It then switches the info buttons and the balance
 * padding for on-us bank accounts. The constructor calls the inherited createStatusView before it
 * reads getStatusHeight and adds statusView to the middle row.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class AccountStatusHeaderView extends com.bridezo.pcapandroid.core.ui.account.AccountStatusHeaderView {
    public DefaultTextView titleTextView;
    public DefaultTextView valueTextView;
    public LinearLayout middleLayout;
    public DefaultTextView subTitleTextView;
    public DefaultTextView subValueTextView;
    public DefaultTextView detail0LabelTextView;
    public DefaultTextView detail0ValueTextView;
    public DefaultTextView detail1ValueTextView;
    public DefaultTextView detail1LabelTextView;
    /**
     * Right padding the balance view has once its amount style is applied, kept so setAccount can
     * restore it after an on-us account has reduced it.
     */
    private int valueDefaultPaddingRight;

    public AccountStatusHeaderView(Context context) {
        super(context);
        // One gutter is the outer margin of the header, and half a gutter separates the middle-row
        // texts from their neighbours; a 16px gutter gives 16 and 8.
        int paddingVS = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        int paddingHS = paddingVS / 2;

        setPadding(0, 0, 0, paddingVS);

        titleTextView = new DefaultTextView(context);
        titleTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenTitleAttributes(titleTextView);

        RelativeLayout.LayoutParams titleTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These rules carry no anchor id, so alignWithParent makes the parent's left and top edges
        // the anchor, and the margins inset the title by one gutter.
        titleTextViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        titleTextViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        titleTextViewLayoutParams.alignWithParent = true;
        titleTextViewLayoutParams.topMargin = paddingVS;
        titleTextViewLayoutParams.leftMargin = paddingVS;
        addView(titleTextView, titleTextViewLayoutParams);

        RelativeLayout.LayoutParams topInfoLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topInfoLayout.addRule(RelativeLayout.ALIGN_RIGHT);
        topInfoLayout.addRule(RelativeLayout.ALIGN_TOP);
        topInfoLayout.alignWithParent = true;
        topInfoLayout.topMargin = paddingVS;
        topInfoLayout.rightMargin = paddingVS;
        // Holds the balance followed by the top info button on one vertically centred row, pinned
        // to the parent's top-right corner the same way the title is pinned top-left.
        LinearLayout btnBatch = new LinearLayout(context);
        btnBatch.setOrientation(LinearLayout.HORIZONTAL);
        btnBatch.setLayoutParams(topInfoLayout);
        btnBatch.setGravity(Gravity.CENTER_VERTICAL);
        addView(btnBatch);

        valueTextView = new DefaultTextView(context);
        valueTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenAmountAttributes(valueTextView);
        // Read after the amount attributes are applied, so the stored value is the styled default
        // rather than the bare view's padding.
        valueDefaultPaddingRight = valueTextView.getPaddingRight();
        LinearLayout.LayoutParams valueLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueTextView.setLayoutParams(valueLP);
        btnBatch.addView(valueTextView);
        // topInfoBtn comes from the superclass; it sits right of the balance, and setAccount shows
        // it only for on-us accounts.
        btnBatch.addView(topInfoBtn);

        middleLayout = new LinearLayout(context);
        middleLayout.setId(ViewUtils.generateViewId());
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLayout.setBackgroundColor(Color.TRANSPARENT);
        middleLayout.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CLIP_HORIZONTAL);

        createStatusView(context);

        int statusHeights=getStatusHeight();

        LinearLayout leftLayout=new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setId(ViewUtils.generateViewId());
        leftLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives this left block all the width left over once the status
        // view and the refresh text take their wrapped widths.
        LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f);
        leftLayout.setLayoutParams(llp);
        middleLayout.addView(leftLayout);

        subTitleTextView = new DefaultTextView(context);
        subTitleTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenSubtitleAttributes(subTitleTextView);
        // The name gets a full gutter on the outer left edge and half a gutter on its inner side;
        // the refresh text below mirrors this with the full gutter on the right.
        subTitleTextView.setPadding(paddingVS,0,paddingHS,0);
        subTitleTextView.setSingleLine();
        subTitleTextView.setEllipsize();
        // The minimum height equals the status height, so the name and the refresh text are at
        // least as tall as the status view and centre against it in the middle row.
        subTitleTextView.setMinimumHeight(statusHeights);
        subTitleTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

         subValueTextView = new DefaultTextView(context);
        subValueTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenSubtitleAttributes(subValueTextView);
        subValueTextView.setPadding(paddingHS,0,paddingVS,0);
        subValueTextView.setMinimumHeight(statusHeights);
        subValueTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        llp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        llp.gravity=Gravity.START | Gravity.CENTER_VERTICAL;
        leftLayout.addView(subTitleTextView,llp);
        leftLayout.addView(middleInfoBtn);

        // MATCH_PARENT height stretches the status view to the height of the middle row, which is
        // set by its taller neighbours.
        llp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        llp.gravity=Gravity.CENTER_VERTICAL;
        middleLayout.addView(statusView,llp);

        llp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity=Gravity.CENTER_VERTICAL;
        middleLayout.addView(subValueTextView,llp);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Full-width middle row placed directly beneath the title.
        rlp.addRule(RelativeLayout.BELOW, titleTextView.getId());
        addView(middleLayout,rlp);

        detail0LabelTextView = new DefaultTextView(context);
        detail0LabelTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenSubtitleAttributes(detail0LabelTextView);

        RelativeLayout.LayoutParams detail0LabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // All four detail views sit under the middle row; detail 0 starts from the left edge and
        // detail 1 from the right edge.
        detail0LabelLayout.addRule(RelativeLayout.BELOW, middleLayout.getId());
        detail0LabelLayout.addRule(RelativeLayout.ALIGN_LEFT);
        detail0LabelLayout.alignWithParent = true;
        detail0LabelLayout.leftMargin = paddingVS;
        detail0LabelLayout.rightMargin = paddingVS;
        addView(detail0LabelTextView, detail0LabelLayout);

        detail0ValueTextView = new DefaultTextView(context);
        detail0ValueTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenSubtitleAttributes(detail0ValueTextView);
        RelativeLayout.LayoutParams detail0ValueLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detail0ValueLayout.addRule(RelativeLayout.BELOW, middleLayout.getId());
        // The value follows its label on the right and shares its text baseline, so the two texts
        // line up along one line of type.
        detail0ValueLayout.addRule(RelativeLayout.RIGHT_OF, detail0LabelTextView.getId());
        detail0ValueLayout.addRule(RelativeLayout.ALIGN_BASELINE, detail0LabelTextView.getId());
        addView(detail0ValueTextView, detail0ValueLayout);

        detail1ValueTextView = new DefaultTextView(context);
        detail1ValueTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenSubtitleAttributes(detail1ValueTextView);
        RelativeLayout.LayoutParams detail1ValueLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detail1ValueLayout.addRule(RelativeLayout.BELOW, middleLayout.getId());
        detail1ValueLayout.addRule(RelativeLayout.ALIGN_RIGHT);
        detail1ValueLayout.alignWithParent = true;
        detail1ValueLayout.rightMargin = paddingVS;
        detail1ValueLayout.leftMargin = paddingVS;
        addView(detail1ValueTextView, detail1ValueLayout);

        detail1LabelTextView = new DefaultTextView(context);
        detail1LabelTextView.setId(ViewUtils.generateViewId());
        TextViewUtils.applyScreenSubtitleAttributes(detail1LabelTextView);
        RelativeLayout.LayoutParams detail1LabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detail1LabelLayout.addRule(RelativeLayout.BELOW, middleLayout.getId());
        // Detail 1 is anchored the other way round: the value is pinned to the parent's right edge
        // and the label sits to its left on the same baseline.
        detail1LabelLayout.addRule(RelativeLayout.LEFT_OF, detail1ValueTextView.getId());
        detail1LabelLayout.addRule(RelativeLayout.ALIGN_BASELINE, detail1ValueTextView.getId());
        addView(detail1LabelTextView, detail1LabelLayout);
    }

    @Override
    public void setAccount(Account account, DateRangeType type) {
        // The selected range for this range type decides both the date of the balance and whether
        // the current-only fields are filled.
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(type);
        boolean current = dateRange.isCurrent();
        Context c = this.getContext();

        titleTextView.setText(account.firmName);
        Double accountValue = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountBalance(account.userAccountId, dateRange.getEndDate(true), type);
        // A null balance means there is no value for the range's end date, and it is shown as the
        // data_not_available string instead of an amount.
        if (accountValue == null) {
            valueTextView.setText(getContext().getString(R.string.data_not_available));
        } else {
            valueTextView.setText(FormatNumberUtils.formatCurrency(accountValue, true, false, 2));
        }

        subTitleTextView.setText(account.name);
        // The closed note or last-refresh date describes the account only as it is now, so for a
        // past range the text is cleared rather than left over from an earlier call.
        if(current){
            subValueTextView.setText(account.isClosed() ? account.getClosedString() : account.getFormattedLastRefreshedDate(false));
        }else{
            subValueTextView.setText("");
        }

        setAccountDetails(account, current);
        setAccountStatus(account, current);
        setAccountClosedTextTreatment(account.isClosed());

        // Each branch sets the right padding and both info buttons, so a later call for a
        // different account undoes the on-us look of an earlier one.
        if (account.isOnUsBank) {
            // The float gutter is cast to int before halving, so a 17.5px gutter gives 17 / 2 = 8
            // pixels of right padding.
            int paddingHS =(int) c.getResources().getDimension(R.dimen.gutter)/2;
            valueTextView.setPadding(valueTextView.getPaddingLeft(),valueTextView.getPaddingTop(),paddingHS,valueTextView.getPaddingBottom());
            topInfoBtn.setVisibility(View.VISIBLE);
            middleInfoBtn.setVisibility(View.VISIBLE);
        } else {
            valueTextView.setPadding(valueTextView.getPaddingLeft(),valueTextView.getPaddingTop(),valueDefaultPaddingRight,valueTextView.getPaddingBottom());
            topInfoBtn.setVisibility(View.GONE);
            middleInfoBtn.setVisibility(View.GONE);
        }
    }

    public void setAccountDetails(Account account, boolean current) {
        // All four detail views are hidden unless the range is current and the account is open and
        // not on-us.
        if (!current || account.isClosed() || account.isOnUsBank) {
            detail0LabelTextView.setVisibility(View.GONE);
            detail0ValueTextView.setVisibility(View.GONE);
            detail1LabelTextView.setVisibility(View.GONE);
            detail1ValueTextView.setVisibility(View.GONE);
        } else {
            // Branches are tried in order: bank, then investment, then product type, so an account
            // reporting as a bank never reaches the credit-card test.
            ProductType productType = ProductType.getProductType(account);
            if (account.isBank()) {
                // Bank and investment accounts fill only the right-hand pair, so detail 0 is
                // hidden in both.
                detail0LabelTextView.setVisibility(View.GONE);
                detail0ValueTextView.setVisibility(View.GONE);
                detail1LabelTextView.setText(R.string.available_balance);
                detail1LabelTextView.setVisibility(View.VISIBLE);
                String availableBalance = account.getFormattedAvailableBalance(true, 2);
                // Each formatted value that comes back empty is replaced by the not_available
                // string, so the label never stands beside a blank value.
                if (availableBalance.isEmpty()) {
                    detail1ValueTextView.setText(R.string.not_available);
                } else {
                    detail1ValueTextView.setText(availableBalance);
                }
                detail1ValueTextView.setVisibility(View.VISIBLE);
            } else if (account.isInvestment()) {
                detail0ValueTextView.setVisibility(View.GONE);
                detail0LabelTextView.setVisibility(View.GONE);
                detail1LabelTextView.setText(R.string.prior_balance);
                detail1LabelTextView.setVisibility(View.VISIBLE);
                String priorBalance = account.getFormattedPriorBalance(true, 2);
                if (priorBalance.isEmpty()) {
                    detail1ValueTextView.setText(R.string.not_available);
                } else {
                    detail1ValueTextView.setText(priorBalance);
                }
                detail1ValueTextView.setVisibility(View.VISIBLE);
            } else if (productType == ProductType.Credit_Cards) {
                detail0LabelTextView.setText(R.string.credit_limit);
                detail0LabelTextView.setVisibility(View.VISIBLE);
                String creditLimit = account.getFormattedCreditLimit(true, 2);
                if (creditLimit.isEmpty()) {
                    detail0ValueTextView.setText(R.string.not_available);
                } else {
                    detail0ValueTextView.setText(creditLimit);
                }
                detail0ValueTextView.setVisibility(View.VISIBLE);
                detail1LabelTextView.setText(R.string.available_credit);
                detail1LabelTextView.setVisibility(View.VISIBLE);
                String availableCredit = account.getFormattedAvailableCredit(true, 2);
                if (availableCredit.isEmpty()) {
                    detail1ValueTextView.setText(R.string.not_available);
                } else {
                    detail1ValueTextView.setText(availableCredit);
                }
                detail1ValueTextView.setVisibility(View.VISIBLE);
            } else {
                // Every other open account lands here: it reuses the credit-limit pair from the
                // card branch but shows the interest rate on the right instead of available
                // credit.
                detail0LabelTextView.setText(R.string.credit_limit);
                detail0LabelTextView.setVisibility(View.VISIBLE);
                String creditLimit = account.getFormattedCreditLimit(true, 2);
                if (creditLimit.isEmpty()) {
                    detail0ValueTextView.setText(R.string.not_available);
                } else {
                    detail0ValueTextView.setText(creditLimit);
                }
                detail0ValueTextView.setVisibility(View.VISIBLE);
                detail1LabelTextView.setText(R.string.interest_rate);
                detail1LabelTextView.setVisibility(View.VISIBLE);
                String interestRate = account.getFormattedInterestRate(true);
                if (interestRate.isEmpty()) {
                    detail1ValueTextView.setText(R.string.not_available);
                } else {
                    detail1ValueTextView.setText(interestRate);
                }
                detail1ValueTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void setAccountClosedTextTreatment(boolean isClosed) {
        // Closed accounts get the closed-account colour on six text views; open ones get the title
        // colour on title and balance and the subtitle colour on the rest. The two detail value
        // views are not recoloured in either case.
        if (isClosed) {
            int color = PCColors.closedAccountColor();
            titleTextView.setTextColor(color);
            valueTextView.setTextColor(color);
            subTitleTextView.setTextColor(color);
            subValueTextView.setTextColor(color);
            detail0LabelTextView.setTextColor(color);
            detail1LabelTextView.setTextColor(color);
        } else {
            titleTextView.setTextColor(PCColors.screenTitleLabelColor());
            valueTextView.setTextColor(PCColors.screenTitleLabelColor());
            subTitleTextView.setTextColor(PCColors.subtitleColor());
            subValueTextView.setTextColor(PCColors.subtitleColor());
            detail0LabelTextView.setTextColor(PCColors.subtitleColor());
            detail1LabelTextView.setTextColor(PCColors.subtitleColor());

        }
        // Italic follows the same flag on the same six views, so switching between closed and open
        // accounts reverts both colour and style.
        titleTextView.setFontStyleItalic(isClosed);
        valueTextView.setFontStyleItalic(isClosed);
        subTitleTextView.setFontStyleItalic(isClosed);
        subValueTextView.setFontStyleItalic(isClosed);
        detail0LabelTextView.setFontStyleItalic(isClosed);
        detail1LabelTextView.setFontStyleItalic(isClosed);
    }

    /**
     * These getters return the text now displayed, which after setAccount is the firm name, the
     * account name, and the formatted balance or the data_not_available string.
     */
    public String getTitleTextViewText() {
        return titleTextView.getText().toString();
    }

    public String getSubtitleTextViewText() {
        return subTitleTextView.getText().toString();
    }


    public String getValueTextViewText() {
        return valueTextView.getText().toString();
    }

    public DefaultTextView getValueTextView() {
        return valueTextView;
    }

}
