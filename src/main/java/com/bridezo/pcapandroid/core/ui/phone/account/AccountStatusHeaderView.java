/*
 * Builds and fills a three-row account summary header laid out in a RelativeLayout. The
 * constructor builds the top row (firm name and balance, plus the inherited info button), the
 * middle row (account name, the inherited status view and a refresh or closed note) and the bottom
 * row (a type-specific label and value). The rows are built in that order because each later row
 * is placed by the id of a view from the row above. setAccount then writes text for one account
 * and date range, recolors the labels through setAccountClosedTextTreatment, and for isOnUsBank
 * accounts swaps the bottom row for the info buttons. The header consumes all touches itself.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class AccountStatusHeaderView extends com.bridezo.pcapandroid.core.ui.account.AccountStatusHeaderView
{
	// layout elements
	public DefaultTextView bottomLeftLabel;
	public DefaultTextView bottomRightLabel;
	public LinearLayout middleLayout;
	public DefaultTextView middleLeftLabel;
	public DefaultTextView middleRightLabel;
	public DefaultTextView topLeftLabel;
	public DefaultTextView topRightLabel;

	/**
	 * Resources from the constructing context, kept so the row builders and setAccount can read
	 * the gutter dimension and strings.
	 */
	public Resources res;

	public AccountStatusHeaderView(Context context)
	{
		super(context);

		// res must be set before the create*HeaderView calls, since each of them reads the gutter
		// dimension through it.
		res = context.getResources();

		setGravity(Gravity.CENTER_VERTICAL);

		// Order matters: the middle row is placed BELOW topLeftLabel and the bottom row BELOW
		// middleLayout, so each builder needs the ids made by the one before it.
		createTopHeaderView(context);
		createMiddleHeaderView(context);
		createBottomHeaderView(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning true claims every touch event, including the first ACTION_DOWN, so touches on
		// the header are not handed on to the parent's onTouchEvent.
		return true;
	}

	private void createTopHeaderView(Context context)
	{
		// The gutter is truncated to whole pixels and then halved and quartered by integer
		// division; with an 18.0 px gutter, halfGutter is 9 and quarterGutter is 4.
		int gutter = (int)res.getDimension(R.dimen.gutter);
		int halfGutter = gutter / 2;
		int quarterGutter = gutter / 4;

		// The balance layout hugs the top right corner, and its height sets the row that the title
		// aligns its bottom to.
		RelativeLayout.LayoutParams topRightLabelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topRightLabelViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topRightLabelViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topRightLabelViewParams.alignWithParent = true;

        LinearLayout topRightLLayout = new LinearLayout(context);
        topRightLLayout.setOrientation(LinearLayout.HORIZONTAL);
        topRightLLayout.setLayoutParams(topRightLabelViewParams);
        topRightLLayout.setGravity(Gravity.CENTER_VERTICAL);
        // A generated id is needed because topLeftLabel's LEFT_OF and ALIGN_BOTTOM rules refer to
        // this layout by id.
        topRightLLayout.setId(ViewUtils.generateViewId());
        addView(topRightLLayout);


        topRightLabel = new DefaultTextView(context);
		TextViewUtils.applyScreenAmountAttributes(topRightLabel);
        // The right padding is only a starting value: setAccount resets it to half a gutter when
        // the info button shows to its right, and to a full gutter otherwise. The bottom padding
        // is a quarter gutter, unlike the half gutter on the title.
        topRightLabel.setPadding(halfGutter, halfGutter, gutter, quarterGutter);
        topRightLabel.setId(ViewUtils.generateViewId());
		topRightLabel.setGravity(Gravity.END);
		topRightLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		topRightLLayout.addView(topRightLabel);

        topLeftLabel = new DefaultTextView(context);
		TextViewUtils.applyScreenTitleAttributes(topLeftLabel);
        topLeftLabel.setPadding(gutter, halfGutter, halfGutter, halfGutter);
        topLeftLabel.setId(ViewUtils.generateViewId());
		topLeftLabel.setGravity(Gravity.START);
		// Single line with an ellipsis keeps a long firm name from wrapping; because the label is
		// held LEFT_OF the balance layout, the name is cut short rather than running into the
		// balance.
		topLeftLabel.setSingleLine();
		topLeftLabel.setEllipsize();

        // The info button follows the balance in the same row. setAccount shows it for
        // isOnUsBank accounts and hides it for any other account.
        topRightLLayout.addView(topInfoBtn);


        RelativeLayout.LayoutParams topLeftLabelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLeftLabelViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF plus ALIGN_BOTTOM tie the title to the balance layout, so the two texts share a
		// bottom edge even though they use different text attributes.
		topLeftLabelViewParams.addRule(RelativeLayout.LEFT_OF, topRightLLayout.getId());
		topLeftLabelViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, topRightLLayout.getId());
		// If the balance layout were GONE, alignWithParent would make these sibling rules align to
		// the parent edge instead.
		topLeftLabelViewParams.alignWithParent = true;

        addView(topLeftLabel, topLeftLabelViewParams);
	}

	private void createMiddleHeaderView(Context context)
	{
		int gutter = (int)res.getDimension(R.dimen.gutter);
		int halfGutter = gutter / 2;

        middleLayout = new LinearLayout(context);
        middleLayout.setId(ViewUtils.generateViewId());
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLayout.setBackgroundColor(Color.TRANSPARENT);
        middleLayout.setGravity(Gravity.CENTER);

		// createStatusView must run before getStatusHeight and before statusView is added below,
		// since both use the inherited status view it builds.
		createStatusView(context);
		int statusDimension = getStatusHeight();


        middleRightLabel = new DefaultTextView(context);
        middleRightLabel.setPadding(halfGutter, 0, gutter, 0);
        TextViewUtils.applyScreenSubtitleAttributes(middleRightLabel);
        middleRightLabel.setId(ViewUtils.generateViewId());
        middleRightLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Using the status view's height as a minimum keeps the middle row's texts vertically
        // centred on the same line as the status view.
        middleRightLabel.setMinimumHeight(statusDimension);

        LinearLayout centralLayout = new LinearLayout(context);
        centralLayout.setOrientation(LinearLayout.HORIZONTAL);
        centralLayout.setId(ViewUtils.generateViewId());
        centralLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
        // Zero width with weight 1 lets this layout take all the width left after the status view
        // and the right label, which pushes those two to the right edge.
        LinearLayout.LayoutParams centralLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        centralLayout.setLayoutParams(centralLayoutParams);
        middleLayout.addView(centralLayout);

        middleLeftLabel = new DefaultTextView(context);
        middleLeftLabel.setPadding(gutter, 0, halfGutter, 0);
        TextViewUtils.applyScreenSubtitleAttributes(middleLeftLabel);
        middleLeftLabel.setSingleLine();
        middleLeftLabel.setEllipsize();
        middleLeftLabel.setId(ViewUtils.generateViewId());
        middleLeftLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        middleLeftLabel.setMinimumHeight(statusDimension);
        LinearLayout.LayoutParams leftLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLabelParams.gravity = Gravity.CENTER_VERTICAL|Gravity.START;
        centralLayout.addView(middleLeftLabel, leftLabelParams);


        // The inherited middle info button sits right after the account name; setAccount shows it
        // only for isOnUsBank accounts.
        centralLayout.addView(middleInfoBtn);

        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        statusParams.gravity = Gravity.CENTER_VERTICAL;
        middleLayout.addView(statusView, statusParams);

        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        middleLayout.addView(middleRightLabel, rightParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title and the balance are bottom-aligned, so placing the middle row below the title
        // puts it under the whole top row.
        layoutParams.addRule(RelativeLayout.BELOW, topLeftLabel.getId());
		addView(middleLayout, layoutParams);
	}

	private void createBottomHeaderView(Context context)
	{
		int gutter = (int)res.getDimension(R.dimen.gutter);
		int halfGutter = gutter / 2;

        RelativeLayout.LayoutParams bottomRightLabelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomRightLabelViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// middleLayout must already exist with its id, which is why createMiddleHeaderView runs
		// before this builder.
		bottomRightLabelViewParams.addRule(RelativeLayout.BELOW, middleLayout.getId());
		bottomRightLabelViewParams.alignWithParent = true;

		bottomRightLabel = new DefaultTextView(context);
        bottomRightLabel.setPadding(halfGutter, halfGutter, gutter, halfGutter);
		TextViewUtils.applyScreenSubtitleAttributes(bottomRightLabel);
        bottomRightLabel.setId(ViewUtils.generateViewId());
		bottomRightLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        addView(bottomRightLabel, bottomRightLabelViewParams);

        RelativeLayout.LayoutParams bottomLeftLabelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLeftLabelViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomLeftLabelViewParams.addRule(RelativeLayout.BELOW, middleLayout.getId());
		// As in the top row, the left label is held left of the right one and bottom-aligned to
		// it; bottomRightLabel is created first so its id is set when these rules are built.
		bottomLeftLabelViewParams.addRule(RelativeLayout.LEFT_OF, bottomRightLabel.getId());
		bottomLeftLabelViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, bottomRightLabel.getId());
		bottomLeftLabelViewParams.alignWithParent = true;

        bottomLeftLabel = new DefaultTextView(context);
        bottomLeftLabel.setPadding(gutter, halfGutter, halfGutter, halfGutter);
        TextViewUtils.applyScreenSubtitleAttributes(bottomLeftLabel);
        bottomLeftLabel.setId(ViewUtils.generateViewId());
        bottomLeftLabel.setGravity(Gravity.START);
        addView(bottomLeftLabel, bottomLeftLabelViewParams);
	}

	@Override
	public void setAccount(Account account, DateRangeType dateRangeType) {
		// setup data
		PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
		// isCurrent decides whether the refresh note and the bottom row get filled; for a past
		// range both stay empty.
		boolean isCurrentDateRange = dateRange.isCurrent();

		topLeftLabel.setText(account.firmName);
		AccountManager accountManager = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
		// The balance is looked up as of the range's end date. A null result shows the
		// not-available string; otherwise the amount is formatted with two decimals.
		Double balance = accountManager.getAccountBalance(account.userAccountId, dateRange.getEndDate(true), dateRangeType);
		if(balance == null)
			topRightLabel.setText(getContext().getString(R.string.data_not_available));
		else
			topRightLabel.setText(FormatNumberUtils.formatCurrency(balance.doubleValue(), true, false, 2));

		middleLeftLabel.setText(account.name);

		// For a current range, a closed account shows its closed text and an open one its last
		// refresh date; otherwise the note is cleared, so text from a previous account does not
		// remain.
		if(isCurrentDateRange)
			middleRightLabel.setText(account.isClosed() ? account.getClosedString() : account.getFormattedLastRefreshedDate(false));
		else
			middleRightLabel.setText("");

		// Colors and italics are reapplied on every call, so switching from a closed account to an
		// open one restores the normal styling.
		setAccountClosedTextTreatment(account.isClosed());

		// setup bottom label
		String valueText = "";
		String labelText = "";
		// The branches are tested in order, so an account that is both bank and investment gets
		// the available balance. Example: an open credit card account on a current range shows the
		// available credit label with its formatted amount.
		if(isCurrentDateRange && !account.isClosed()) {
			ProductType type = ProductType.getProductType(account);
			if(account.isBank()) {
				labelText = AccountStatusHeaderView.this.res.getString(R.string.available_balance);
				valueText = account.getFormattedAvailableBalance(true, 2);
			} else if(account.isInvestment()) {
				labelText = AccountStatusHeaderView.this.res.getString(R.string.prior_balance);
				valueText = account.getFormattedPriorBalance(true, 2);
			} else if(type == ProductType.Credit_Cards) {
				labelText = AccountStatusHeaderView.this.res.getString(R.string.available_credit);
				valueText = account.getFormattedAvailableCredit(true, 2);
			} else if(type == ProductType.Loan || type == ProductType.Mortgage) {
				labelText = AccountStatusHeaderView.this.res.getString(R.string.interest_rate);
				valueText = account.getFormattedInterestRate(true);
			}
			// An empty value, whether from a matched branch or from no match at all, becomes the
			// not-available string. Closed accounts and past ranges skip this block and leave both
			// bottom labels blank.
			if(valueText.isEmpty())
				valueText = AccountStatusHeaderView.this.res.getString(R.string.not_available);
		}
		bottomLeftLabel.setText(labelText);
		bottomRightLabel.setText(valueText);
		
		// The inherited setAccountStatus updates the status view using the same current-range
		// flag.
		setAccountStatus(account, isCurrentDateRange);

        // For isOnUsBank accounts the info buttons replace the bottom row, and the balance's right
        // padding drops to half a gutter so it sits next to the top info button; the else branch
        // restores the full gutter and the bottom row.
        if(account.isOnUsBank) {
            int gutter = (int) res.getDimension(R.dimen.gutter);

            topRightLabel.setPadding(topRightLabel.getPaddingLeft(), topRightLabel.getPaddingTop(), gutter / 2, topRightLabel.getPaddingBottom());
            topInfoBtn.setVisibility(View.VISIBLE);
            middleInfoBtn.setVisibility(View.VISIBLE);
            bottomLeftLabel.setVisibility(View.GONE);
            bottomRightLabel.setVisibility(View.GONE);
        } else {
            topRightLabel.setPadding(topRightLabel.getPaddingLeft(), topRightLabel.getPaddingTop(), (int) res.getDimension(R.dimen.gutter), topRightLabel.getPaddingBottom());
            topInfoBtn.setVisibility(View.GONE);
            middleInfoBtn.setVisibility(View.GONE);
            bottomLeftLabel.setVisibility(View.VISIBLE);
            bottomRightLabel.setVisibility(View.VISIBLE);
        }
	}

	public void setAccountClosedTextTreatment(boolean isAccountClosed)
	{
		// A closed account gets one shared closed color on all six labels; an open account gets
		// the title color on the top row and the subtitle color on the other two rows.
		if (isAccountClosed)
		{
			int color = PCColors.closedAccountColor();

			topLeftLabel.setTextColor(color);
			topRightLabel.setTextColor(color);

			middleLeftLabel.setTextColor(color);
			middleRightLabel.setTextColor(color);

			bottomLeftLabel.setTextColor(color);
			bottomRightLabel.setTextColor(color);

		} else {
			topLeftLabel.setTextColor(PCColors.screenTitleLabelColor());
			topRightLabel.setTextColor(PCColors.screenTitleLabelColor());

			middleLeftLabel.setTextColor(PCColors.subtitleColor());
			middleRightLabel.setTextColor(PCColors.subtitleColor());

			bottomLeftLabel.setTextColor(PCColors.subtitleColor());
			bottomRightLabel.setTextColor(PCColors.subtitleColor());
		}
		// Italics are set from the flag outside the branch, so they are switched off again for
		// open accounts.
		topLeftLabel.setFontStyleItalic(isAccountClosed);
		topRightLabel.setFontStyleItalic(isAccountClosed);

		middleLeftLabel.setFontStyleItalic(isAccountClosed);
		middleRightLabel.setFontStyleItalic(isAccountClosed);

		bottomLeftLabel.setFontStyleItalic(isAccountClosed);
		bottomRightLabel.setFontStyleItalic(isAccountClosed);
	}

    /**
     * These getters return the labels' current text as plain strings, so they reflect whatever the
     * last setAccount wrote.
     */
    public String getTopLeftLabelText() {
        return topLeftLabel.getText().toString();
    }

    public String getTopRightLabelText() {
        return topRightLabel.getText().toString();
    }

    public String getMiddleLeftLabel() {
        return middleLeftLabel.getText().toString();
    }
}
