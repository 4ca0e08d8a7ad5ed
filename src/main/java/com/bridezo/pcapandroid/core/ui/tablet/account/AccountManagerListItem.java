/*
 * One tablet account row laid out horizontally: a name column with weight 2, any middle columns a
 * subclass adds in `createMiddleListItems`, a balance column of `balance_list_item_width`, and an
 * edit button. `setAccount` binds the row in three steps, in order: the common name, status and
 * balance fields, then the subclass's `setDetailedAccountInfo` hook, then the closed styling. A
 * tap on the edit button reports the row's stored section and offset to its listener, which the
 * adapter sets on each bind.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountNextAction;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class AccountManagerListItem extends LinearLayout implements View.OnClickListener {

    public AccountManagerNameListItem accountNameListItem;
    public AccountManagerBalanceListItem accountBalanceListItem;
    public ImageButton editButton;

    /**
     * -1 until the adapter sets both on bind.
     */
    public int sectionIndex = -1, offsetInSection = -1;
    public OnAccountManagerListItemListener listener;

    public AccountManagerListItem(Context context) {
        this(context, 0, 0);
    }

    public AccountManagerListItem(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context);

        final Resources resources = context.getResources();
        final int balanceWidth = resources.getDimensionPixelSize(R.dimen.balance_list_item_width);

        setOrientation(HORIZONTAL);

        // If either size is 0, both fall back to the default dot size, so the two-argument call
        // with 0, 0 still gets a visible dot.
        if (accountStatusIconHeight == 0 || accountStatusIconWidth == 0) {
            accountStatusIconWidth = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
            accountStatusIconHeight = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
        }

        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setBackground(new DefaultSelector());

        accountNameListItem = new AccountManagerNameListItem(context, accountStatusIconWidth, accountStatusIconHeight);
        addView(accountNameListItem, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

        // Called from the constructor between the name and balance columns, so any views a
        // subclass adds land in the middle. Being a constructor call, it runs before the
        // subclass's own field initializers.
        createMiddleListItems(context);

        accountBalanceListItem = new AccountManagerBalanceListItem(context, accountStatusIconWidth, accountStatusIconHeight);
        addView(accountBalanceListItem, new LinearLayout.LayoutParams(balanceWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        editButton = new ImageButton(context);
        editButton.setBackground(null);
        editButton.setScaleType(ImageView.ScaleType.CENTER);
        final Drawable editIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_edit);
        editButton.setImageDrawable(DrawableUtils.setDrawableColor(editIcon, FlavorUtils.getLinkColor()));
        // Not focusable, so the button does not take focus away from the row itself.
        editButton.setFocusable(false);

        addView(editButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editButton.setOnClickListener(this);

        AutomationUtils.setAutomationTagForComponent("EditAccountButton", editButton);
    }

    public void createMiddleListItems(Context context) {}

    public void setAccount(Account account, boolean showRefreshTime) {
        setDefaultAccountInfo(account, showRefreshTime);
        setDetailedAccountInfo(account);
        setAccountClosed(account.isClosed());

        // Relayout is requested because text and visibility may have changed sizes.
        requestLayout();
    }

    public void setDefaultAccountInfo(Account account, boolean showRefreshTime) {
        // A null firm name that is not a Zestimate hides the firm name line.
        accountNameListItem.setFirmName(account.isZestimate() ? account.firmName + " - " + getResources().getString(R.string.zillow_zestimate) : account.firmName);
        accountNameListItem.setAccountName(account.getNameOrErrorStatus());

        final int iconResource = account.getIconResouce();
        accountNameListItem.setAggregationStatus(iconResource);

        // Rows are recycled, so both branches must set the dot's click handling. The blackout
        // branch posts its work so that `getHitRect` reads the dot's laid-out bounds; it then
        // widens the touch area by one gutter on each side. For example, with a 10×10 dot at
        // (0,20) and a gutter of 16, the touch area is (-16,4)–(26,46).
        if (account.isBlackout()) {
            accountNameListItem.aggregationStatusIndicatorView.setOnClickListener(v -> {
                AlertUtils.displayGenericErrorDialog(getContext(), account.nextAction.nextActionMessage, false);
            });

            accountNameListItem.post(() -> {
                final int delta = getResources().getDimensionPixelSize(R.dimen.gutter);
                final Rect r = new Rect();
                accountNameListItem.aggregationStatusIndicatorView.getHitRect(r);
                r.top -= delta;
                r.right += delta;
                r.bottom += delta;
                r.left -= delta;
                accountNameListItem.setTouchDelegate(new TouchDelegate(r, accountNameListItem.aggregationStatusIndicatorView));
            });
        } else {
            accountNameListItem.aggregationStatusIndicatorView.setOnClickListener(null);
            // `setOnClickListener(null)` leaves the view clickable, so clickability is cleared as
            // well.
            accountNameListItem.aggregationStatusIndicatorView.setClickable(false);
            // Posted so it runs after any delegate setup still queued from an earlier binding.
            accountNameListItem.post(() -> accountNameListItem.setTouchDelegate(null));
        }

        // AGGREGATING_ICON also hides the status dot in setAggregationStatus. Here it shows the
        // progress view instead.
        if (iconResource == AccountNextAction.AGGREGATING_ICON) {
            accountBalanceListItem.showProgressView(true);
        } else {
            accountBalanceListItem.showProgressView(false);
        }

        // Balances not validated for the date show a "data not available" string instead of an
        // amount.
        if (account.balanceValidatedForDate) {
            accountBalanceListItem.setAccountBalance(account.getFormattedBalance(true, true, 2));
        } else {
            accountBalanceListItem.setAccountBalance(getContext().getString(R.string.data_not_available));
        }

        if (showRefreshTime) {
            accountBalanceListItem.setAccountRefreshedDate(account.isClosed() ? account.getClosedString() : account.getFormattedLastRefreshedDate(true));
        } else {
            // Cleared explicitly so a recycled row does not keep the previous account's date.
            accountBalanceListItem.setAccountRefreshedDate("");
        }

        setEditable(account);
    }

    public void setDetailedAccountInfo(Account account) {}

    public void setEditable(Account account) {
        if (account.isEditable()) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setEnabled(true);
        } else {
            // INVISIBLE keeps the button's width, so the balance column stays lined up with the
            // header and with editable rows. Disabling it also blocks taps.
            editButton.setVisibility(View.INVISIBLE);
            editButton.setEnabled(false);
        }
    }

    public void setListener(OnAccountManagerListItemListener listener) {
        this.listener = listener;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setOffsetInSection(int offsetInSection) {
        this.offsetInSection = offsetInSection;
    }

    public interface OnAccountManagerListItemListener {
        void onAccountManagerListItemEdit(AccountManagerListItem accountManagerListItem, int section, int offsetInSection);
    }

    @Override
    public void onClick(View v) {
        // Only the edit button has this row as its click listener.
        if (listener == null) return;
        listener.onAccountManagerListItemEdit(this, sectionIndex, offsetInSection);
    }

    public void setAccountClosed(boolean isClosed) {
        accountNameListItem.setAccountClosed(isClosed);
        accountBalanceListItem.setAccountClosed(isClosed);
    }
}
