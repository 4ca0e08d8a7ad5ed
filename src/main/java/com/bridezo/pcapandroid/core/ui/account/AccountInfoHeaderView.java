/*
 * Builds a two-by-two header in a RelativeLayout: firm name top left, balance top right, account
 * name bottom left, last refresh time bottom right. Each right-hand label is created and given an
 * id before its left-hand partner, because the left labels' rules refer to those ids. setAccount
 * fills all four labels and hides the balance or the date with GONE on request.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AccountInfoHeaderView extends RelativeLayout
{
	public DefaultTextView topLeftLabel;
	public DefaultTextView topRightLabel;
	public DefaultTextView bottomLeftLabel;
	public DefaultTextView bottomRightLabel;

	public AccountInfoHeaderView(Context context)
	{
		super(context);

		Resources resources = context.getResources();

		setGravity(Gravity.CENTER_VERTICAL);

		int gutter = (int) resources.getDimension(R.dimen.gutter);
		this.setPadding(gutter, gutter, gutter, gutter);

		int gutterByTwo = gutter / 2;
		int gutterByFour = gutter / 4;

		ViewUtils.setDefaultBackgroundColor(this);
		AutomationUtils.setAutomationTagForComponent("AccountInfoHeaderView", this);

		// The top-right label is pinned to the parent's top-right corner; every other label is
		// placed relative to it or to the labels after it.
		LayoutParams topRight = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// With alignWithParent set, a rule whose anchor is GONE uses the parent's edge instead. So
		// when setAccount hides the balance, the firm name can stretch to the right edge.
		topRight.alignWithParent = true;

		this.topRightLabel = new DefaultTextView(context);
		// Right-hand labels carry a left padding of one gutter, which keeps the two columns apart
		// while the left labels have no padding.
		this.topRightLabel.setPadding(gutter, 0, 0, 0);
		this.topRightLabel.setListLabelTextSize();
		this.topRightLabel.setId(ViewUtils.generateViewId());
		this.topRightLabel.setGravity(Gravity.RIGHT);
		this.topRightLabel.setBold(false);

		this.addView(this.topRightLabel, topRight);

		LayoutParams topLeft = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF plus ALIGN_PARENT_LEFT limits the firm name to the width left of the balance.
		// getId works here because setId already ran. The firm name shares the balance's baseline.
		topLeft.addRule(RelativeLayout.LEFT_OF, topRightLabel.getId());
		topLeft.addRule(RelativeLayout.ALIGN_BASELINE, topRightLabel.getId());
		topLeft.alignWithParent = true;

		this.topLeftLabel = new DefaultTextView(context);
		this.topLeftLabel.setPadding(0, 0, 0, 0);
		this.topLeftLabel.setListLabelTextSize();
		this.topLeftLabel.setId(ViewUtils.generateViewId());
		this.topLeftLabel.setGravity(Gravity.LEFT);
		this.topLeftLabel.setSingleLine();
		this.topLeftLabel.setBold(false);
		// Being single-line and ellipsized, a long firm name is cut off rather than wrapping under
		// the balance.
		this.topLeftLabel.setEllipsize();

		this.addView(this.topLeftLabel, topLeft);

		LayoutParams bottomRight = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The date sits under the balance, against the right edge.
		bottomRight.addRule(RelativeLayout.BELOW, topRightLabel.getId());
		bottomRight.alignWithParent = true;

		this.bottomRightLabel = new DefaultTextView(context);
		this.bottomRightLabel.setPadding(gutter, 0, 0, 0);
		this.bottomRightLabel.setSubtitleTextColor();
		this.bottomRightLabel.setListSubLabelTextSize();
		this.bottomRightLabel.setId(ViewUtils.generateViewId());
		this.bottomRightLabel.setGravity(Gravity.RIGHT);
		this.bottomRightLabel.setFontStyleLight();

		this.addView(this.bottomRightLabel, bottomRight);

		LayoutParams bottomLeft = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The account name sits under the firm name, left of the date, and shares the date's
		// baseline.
		bottomLeft.addRule(RelativeLayout.BELOW, topLeftLabel.getId());
		bottomLeft.addRule(RelativeLayout.LEFT_OF, bottomRightLabel.getId());
		bottomLeft.addRule(RelativeLayout.ALIGN_BASELINE, bottomRightLabel.getId());
		bottomLeft.alignWithParent = true;

		this.bottomLeftLabel = new DefaultTextView(context);
		this.bottomLeftLabel.setPadding(0, 0, 0, 0);
		this.bottomLeftLabel.setSubtitleTextColor();
		this.bottomLeftLabel.setListSubLabelTextSize();
		this.bottomLeftLabel.setId(ViewUtils.generateViewId());
		this.bottomLeftLabel.setGravity(Gravity.LEFT);
		this.bottomLeftLabel.setFontStyleLight();

		this.addView(this.bottomLeftLabel, bottomLeft);
	}

	public void setAccount(Account account, boolean displayBalance, boolean displayDate)
	{
		this.topLeftLabel.setText(account.firmName);

		// The link color is applied on every call, even when the balance label is about to be
		// hidden.
		this.topRightLabel.setLinkColor();
		if (displayBalance) {
			this.topRightLabel.setText(account.getFormattedBalance(true, true, 2));
			this.topRightLabel.setVisibility(TextView.VISIBLE);
		} else
			this.topRightLabel.setVisibility(TextView.GONE);

		this.bottomLeftLabel.setText(account.name);

		if (displayDate) {
			// Shown as both date and time; when displayDate is false the label is GONE, so the
			// account name can stretch across.
			this.bottomRightLabel.setText(DateUtils.convertDateToDateAndTimeString(account.lastRefreshed));
			this.bottomRightLabel.setVisibility(TextView.VISIBLE);
		} else
			this.bottomRightLabel.setVisibility(TextView.GONE);
	}
}
