/*
 * Lays out one account-balance cell as a RelativeLayout, with the balance text right-aligned on
 * top and a refreshed-on line right-aligned beneath it. An indeterminate spinner sits to the left
 * of the refreshed line and stays hidden until showProgressView(true). The setters hide a text
 * view when it gets no value and restyle both lines when the account is closed.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AccountManagerBalanceListItem extends RelativeLayout {
  public ProgressBar progressView;

  public DefaultTextView balanceTextView;
  public DefaultTextView refreshedTextView;

  public AccountManagerBalanceListItem(Context context) {
    // A 0 x 0 spinner takes no space, so callers that want a visible spinner must use the
    // three-argument constructor.
    this(context, 0, 0);
  }

  public AccountManagerBalanceListItem (Context context, int progressWidth, int progressHeight) {
    super(context);
    Resources resources = context.getResources();
    int gutter = (int) resources.getDimension(R.dimen.gutter);
    // Half the gutter is used for the vertical padding and for the spinner's right margin; for
    // example, a 16 px gutter gives 8 px.
    int gutterHalf = gutter / 2;
    this.setGravity(Gravity.CENTER_VERTICAL);
    this.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
    this.setPadding(gutter, gutterHalf, gutter, gutterHalf);
    //Balance
    LayoutParams balanceLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    balanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // With alignWithParent, a rule whose anchor is GONE aligns to the parent instead, so the
    // refreshed line moves to the top when setAccountBalance(null) hides the balance.
    balanceLayoutParams.alignWithParent = true;
    balanceTextView = new DefaultTextView(context);
    balanceTextView.setListLabelTextSize();
    // The id must be set before the refreshed line's BELOW rule is built, because that rule stores
    // the id value when it is created.
    balanceTextView.setId(ViewUtils.generateViewId());
    balanceTextView.setGravity(Gravity.RIGHT);
    this.addView(balanceTextView, balanceLayoutParams);
    balanceTextView.setTag("amount");

    //Refreshed on
    LayoutParams refreshedOnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    refreshedOnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    refreshedOnLayoutParams.addRule(RelativeLayout.BELOW, balanceTextView.getId());
    refreshedOnLayoutParams.alignWithParent = true;
    refreshedTextView = new DefaultTextView(context);
    refreshedTextView.setFontStyleLight();
    refreshedTextView.setSubtitleTextColor();
    refreshedTextView.setListSubLabelTextSize();
    refreshedTextView.setId(ViewUtils.generateViewId());
    refreshedTextView.setGravity(Gravity.RIGHT);
    this.addView(refreshedTextView, refreshedOnLayoutParams);
    refreshedTextView.setTag("subAmount");

    //Progress bar
    LayoutParams progressBarLayoutParams = new LayoutParams(progressWidth, progressHeight);
    // The spinner sits below the balance, bottom-aligned with the refreshed text and directly to
    // its left, so it lines up with that line. This only works because refreshedTextView already
    // has its id.
    progressBarLayoutParams.addRule(RelativeLayout.BELOW, balanceTextView.getId());
    progressBarLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, refreshedTextView.getId());
    progressBarLayoutParams.addRule(RelativeLayout.LEFT_OF, refreshedTextView.getId());
    progressBarLayoutParams.rightMargin = gutterHalf;
    progressView = new ProgressBar(context);
    progressView.setIndeterminate(true);
    progressView.setVisibility(View.GONE);
    progressView.setId(ViewUtils.generateViewId());
    this.addView(progressView, progressBarLayoutParams);
  }

  public void setAccountBalance(String balance) {
    // Only null hides the balance; an empty string is still shown. The refreshed date, by
    // contrast, is also hidden when empty.
    if (balance == null) {
      balanceTextView.setVisibility(GONE);
    } else {
      balanceTextView.setText(balance);
      balanceTextView.setVisibility(VISIBLE);
    }
  }

  public void setAccountBalanceColor(int color) {
    balanceTextView.setTextColor(color);
  }

  public void setAccountRefreshedDate(String dateStr) {
    if (dateStr == null || dateStr.isEmpty()) {
      refreshedTextView.setVisibility(GONE);
    } else {
      refreshedTextView.setText(dateStr);
      refreshedTextView.setVisibility(VISIBLE);
    }
  }

  public void showProgressView(boolean show) {
    progressView.setVisibility(show ? VISIBLE : GONE);
  }

  /**
   * The open-account branch resets both views to their default colour and font, so a recycled row
   * loses any closed styling. It also overwrites any colour from setAccountBalanceColor, so that
   * setter has to be called after this one to keep its colour.
   */
  public void setAccountClosed(boolean accountClosed) {
    if (accountClosed) {
      balanceTextView.setTextColor(PCColors.closedAccountColor());
      balanceTextView.setFontStyleLight();
      refreshedTextView.setTextColor(PCColors.closedAccountColor());
      refreshedTextView.setFontStyleLightItalic();
    } else {
      balanceTextView.setDefaultTextColor();
      balanceTextView.setFontStyleNormal();
      refreshedTextView.setSubtitleTextColor();
      refreshedTextView.setFontStyleLight();
    }
  }
}
