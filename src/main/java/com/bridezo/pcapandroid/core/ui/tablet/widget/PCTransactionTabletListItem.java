/*
 * Builds one tablet transaction list entry as a vertical stack: a top row of date, description,
 * firm name and amount; a bottom row of subtitle, account name and tag count; and a container for
 * split rows. The constructor styles every label once, and setTransaction fills them for each
 * transaction, picking colors and italics from its duplicate, pending and credit state. When a
 * filter term matches some of the transaction's splits, the bottom subtitle is hidden and one row
 * per matched split is added, each built by createSplitTransactionItem. setTransaction restores
 * the default visibility of the subtitle and the split container before any early return.
 */
package com.bridezo.pcapandroid.core.ui.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.phone.widget.PCTransactionListItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.List;

public class PCTransactionTabletListItem extends LinearLayout {

    public PCTransactionsTabletRow topRow;
    public PCTransactionsTabletRow bottomRow;

    private final PCTransactionListItem.PCTransactionTagsCountView mTagsCountView;
    private final LinearLayout mSplitsContainer;

    public PCTransactionTabletListItem(Context context) {
        super(context);

        Resources res = context.getResources();
        final int gutter = (int)res.getDimension(R.dimen.gutter);
        // Half a gutter goes above the top row and below the bottom row, so the two rows sit close
        // together with spacing only around the whole item.
        final int side_offset = gutter / 2;
        setBackground(new DefaultSelector());
        setOrientation(LinearLayout.VERTICAL);

        // Top Row
        topRow = new PCTransactionsTabletRow(context);
        topRow.setPadding(0, side_offset, 0, 0);

        topRow.dateLabel.setListLabelTextSize();
        topRow.dateLabel.setBold(false);
        topRow.dateLabel.setDefaultTextColor();
        topRow.dateLabel.setText(""); //(placeholder)

        topRow.descriptionLabel.setListLabelTextSize();
        topRow.descriptionLabel.setBold(false);
        topRow.descriptionLabel.setEllipsize(TextUtils.TruncateAt.END);
        topRow.descriptionLabel.setDefaultTextColor();
        topRow.descriptionLabel.setSingleLine();
        topRow.descriptionLabel.setText(""); //(placeholder)

        topRow.accountLabel.setListLabelTextSize();
        topRow.accountLabel.setBold(false);
        topRow.accountLabel.setEllipsize(TextUtils.TruncateAt.END);
        topRow.accountLabel.setDefaultTextColor();
        topRow.accountLabel.setSingleLine();
        topRow.accountLabel.setText(""); //(placeholder)

        topRow.amountLabel.setListLabelTextSize();
        topRow.amountLabel.setBold(false);
        topRow.amountLabel.setDefaultTextColor();
        topRow.amountLabel.setText(""); //(placeholder)

        addView(topRow);

        // Bottom Row
        bottomRow = new PCTransactionsTabletRow(context);
        bottomRow.setPadding(0, 0, 0, side_offset);

        // INVISIBLE rather than GONE keeps the date column's weighted width, so the bottom row's
        // columns stay aligned under the top row.
        bottomRow.dateLabel.setVisibility(INVISIBLE);
        bottomRow.dateLabel.setText(""); //(placeholder)

        bottomRow.descriptionLabel.setListSubLabelTextSize();
        bottomRow.descriptionLabel.setBold(false);
        bottomRow.descriptionLabel.setEllipsize(TextUtils.TruncateAt.END);
        bottomRow.descriptionLabel.setSubtitleTextColor();
        bottomRow.descriptionLabel.setSingleLine();
        bottomRow.descriptionLabel.setFontStyleLight();
        bottomRow.descriptionLabel.setText(""); //(placeholder)

        bottomRow.accountLabel.setListSubLabelTextSize();
        bottomRow.accountLabel.setBold(false);
        bottomRow.accountLabel.setEllipsize(TextUtils.TruncateAt.END);
        bottomRow.accountLabel.setSubtitleTextColor();
        bottomRow.accountLabel.setSingleLine();
        bottomRow.accountLabel.setFontStyleLight();
        bottomRow.accountLabel.setText(""); //(placeholder)

        // The bottom row's amount column is taken out of the layout; the tags count view added
        // below fills that weighted slot instead.
        bottomRow.amountLayout.setVisibility(GONE);

        RelativeLayout.LayoutParams lpTagsCount = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTagsCount.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTagsCount.addRule(RelativeLayout.BELOW, bottomRow.amountLabel.getId());

        // position the tags count just like the amount column on the top row
        mTagsCountView = new PCTransactionTagsCountTabletView(context);
        // Width 0 with the amount column's weight (0.26) gives the tags count the same share of
        // width as the amount column in the top row.
        mTagsCountView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,
                PCTransactionsTabletRow.getColumnWidthPercentAmount()));
        mTagsCountView.setPadding(gutter, 0, gutter, 0);
        mTagsCountView.setId(ViewUtils.generateViewId());
        bottomRow.addView(mTagsCountView);

        addView(bottomRow);

        mSplitsContainer = new LinearLayout(context);
        mSplitsContainer.setOrientation(VERTICAL);
        // Split rows are pushed to the end (right in left-to-right layouts).
        mSplitsContainer.setGravity(Gravity.END);
        mSplitsContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSplitsContainer);
    }

    /**
     * Fills both rows from the transaction and, when filterText matches splits, replaces the
     * subtitle with split rows. filterAccountId is passed to the shared subtitle helper; a null
     * filterText is treated as empty.
     */
    public void setTransaction(Transaction transaction, @Nullable String filterAccountId, boolean showDuplicateTransactions, @Nullable String filterText) {
        boolean isItalic = false;
        int defaultTextColor = PCColors.tableCellFontColor();
        int subtitleTextColor = PCColors.tableCellSubtitleFontColor();

        int amountTextColor = PCColors.tableCellFontColor();
        int amountSubtitleTextColor = PCColors.tableCellSubtitleFontColor();

        // Colors and italics change only when showDuplicateTransactions is true; otherwise every
        // label keeps the table cell colors with no italics. The checks run in order, so a
        // duplicate wins over pending, and pending wins over credit. For example, a pending credit
        // gets the pending color on its amount, not the income color.
        if (showDuplicateTransactions) {
            // Duplicates leave amountSubtitleTextColor at its default, unlike pending
            // transactions, which recolor every text.
            if (transaction.isDuplicate) {
                defaultTextColor = PCColors.duplicateTransactionColor();
                subtitleTextColor = defaultTextColor;
                amountTextColor = defaultTextColor;
                isItalic = true;
            } else if (!transaction.isPosted()) {
                defaultTextColor = PCColors.pendingTransactionTextColor();
                subtitleTextColor = defaultTextColor;
                amountTextColor = defaultTextColor;
                amountSubtitleTextColor = defaultTextColor;
            } else if (transaction.isCredit) {
                amountTextColor = PCColors.getGraphModeColor(PCColors.INCOME_COLOR);
            }
        }

        topRow.dateLabel.setText(transaction.getFormattedDateForTransactions());
        topRow.dateLabel.setTextColor(defaultTextColor);
        topRow.descriptionLabel.setText(transaction.description);
        topRow.descriptionLabel.setTextColor(defaultTextColor);
        AutomationUtils.setAutomationTagForComponent(transaction.description, this);
        // The subtitle text comes from the phone list item's shared helper, so phone and tablet
        // show the same subtitle.
        String transactionSubtitleText = PCTransactionListItem.getTransactionSubtitle(filterAccountId, transaction);
        bottomRow.descriptionLabel.setText(transactionSubtitleText);
        bottomRow.descriptionLabel.setTextColor(subtitleTextColor);

        // The top row shows the firm name of the account found by the transaction's userAccountId;
        // the bottom row shows the transaction's own account name.
        topRow.accountLabel.setText(AccountManager.getInstance(this.getContext())
                .getAccountWithUserAccountId(transaction.userAccountId).firmName);
        topRow.accountLabel.setTextColor(defaultTextColor);
        bottomRow.accountLabel.setText(transaction.accountName);
        bottomRow.accountLabel.setTextColor(subtitleTextColor);

        topRow.amountLabel.setText(transaction.getFormattedAmount(true, 2));
        topRow.amountLabel.setTextColor(amountTextColor);

        // Cancelled or rejected status text is set only for unposted transactions; posted ones
        // have the status text cleared and the subtitle color restored.
        if(!transaction.isPosted()) {
            if (transaction.isCancelled()) {
                bottomRow.amountLabel.setText(StringUtils.getResourceString(R.string.status_canceled));
            }else if (transaction.isRejected()) {
                bottomRow.amountLabel.setText(StringUtils.getResourceString(R.string.status_rejected));
            }
            bottomRow.amountLabel.setTextColor(amountSubtitleTextColor);
        }else {
            bottomRow.amountLabel.setText("");
            bottomRow.amountLabel.setSubtitleTextColor();
        }

        topRow.dateLabel.setFontStyleItalic(isItalic);
        topRow.descriptionLabel.setFontStyleItalic(isItalic);
        topRow.accountLabel.setFontStyleItalic(isItalic);
        topRow.amountLabel.setFontStyleItalic(isItalic);
        bottomRow.descriptionLabel.setFontStyleItalic(isItalic);
        bottomRow.accountLabel.setFontStyleItalic(isItalic);
        // This count may be replaced further down by the tag count of the matched splits.
        mTagsCountView.setTagCount(transaction.tagCount());
        setTag(transaction.getAutomationTag());

        // The split icon shows when the transaction has splits of its own or carries a splitId.
        topRow.showSplitIcon(!transaction.splits.isEmpty() || !TextUtils.isEmpty(transaction.splitId));
        // These two resets run before either early return, so a call without a matching filter
        // leaves no split rows from an earlier call visible.
        bottomRow.descriptionLayout.setVisibility(VISIBLE);
        // see if we need to show any splits
        mSplitsContainer.setVisibility(GONE);

        if (filterText == null) {
            filterText = "";
        }
        // Trimmed and lowercased before matching, e.g. "  Food " becomes "food"; whitespace-only
        // input counts as empty.
        String sanitizedTerm = filterText.trim().toLowerCase();
        // filter text is empty, nothing to do
        if (TextUtils.isEmpty(sanitizedTerm)) {
            return;
        }
        // find the splits matching the filter text
        List<PCTransactionSplit> matchedSplits = PCTransactionListItem.getMatchedSplits(sanitizedTerm, transaction);
        // do not show anything if no split matches
        if (matchedSplits.isEmpty()) {
            return;
        }

        // at least one split matches the filter text, so hide the subtitle
        // and show the splits instead
        bottomRow.descriptionLayout.setVisibility(INVISIBLE);
        mSplitsContainer.setVisibility(VISIBLE);
        // for the splits we actually have to hide the split icon
        topRow.showSplitIcon(false);
        // show the parent amount in the subtitle color
        topRow.amountLabel.setTextColor(PCColors.subtitleColor());

        // Clearing first stops split rows from an earlier call from piling up.
        mSplitsContainer.removeAllViews();
        for (PCTransactionSplit split : matchedSplits) {
            mSplitsContainer.addView(createSplitTransactionItem(transaction, split));
        }
        // get the unique tags from all splits
        int countUniqueTags = PCTransactionListItem.getUniqueTags(matchedSplits).size();
        mTagsCountView.setTagCount(countUniqueTags);
    }

    // returns the text in the transaction description label
    public String getTopRowDescriptionLabelText() {
        return topRow.descriptionLabel.getText().toString();
    }

    /**
     * Builds one split row with the same column layout as the parent rows: date and account
     * columns are INVISIBLE so the category name and amount line up under the parent's description
     * and amount. Credit parents show the split amount as is; others negate it, e.g. a split
     * amount of 25 on a debit parent is formatted from -25.
     */
    public View createSplitTransactionItem(Transaction parentTransaction, PCTransactionSplit split) {
        TransactionManager transactionManager = TransactionManager.getInstance(ApplicationUtils.getApplicationContext());

        int marginViewSize = getResources().getDimensionPixelSize(R.dimen.gutter);
        PCTransactionsTabletRow splitRow = new PCTransactionsTabletRow(getContext());
        splitRow.setPadding(0, 0, 0, marginViewSize);
        splitRow.dateLabel.setVisibility(INVISIBLE);
        splitRow.descriptionLabel.setListSubLabelTextSize();
        splitRow.descriptionLabel.setBold(false);
        splitRow.descriptionLabel.setEllipsize(TextUtils.TruncateAt.END);
        splitRow.descriptionLabel.setSubtitleTextColor();
        splitRow.descriptionLabel.setSingleLine();
        splitRow.descriptionLabel.setFontStyleLight();
        splitRow.descriptionLabel.setText(transactionManager.getTransactionCategoryName(split.categoryId));
        splitRow.showSplitIcon(true);

        splitRow.accountLabel.setVisibility(INVISIBLE);
        double amount = parentTransaction.isCredit ? split.amount : -split.amount;
        splitRow.amountLabel.setText(FormatNumberUtils.formatCurrency(amount, true, false, true, 2));
        return splitRow;
    }

    /**
     * Tags count cell for the tablet rows; it hides itself when there are no tags but still holds
     * its place.
     */
    public static class PCTransactionTagsCountTabletView extends PCTransactionListItem.PCTransactionTagsCountView {

        public PCTransactionTagsCountTabletView(Context context) {
            super(context);
        }

        @Override
        public void setTagCount(int tagCount) {
            super.setTagCount(tagCount);
            // INVISIBLE rather than GONE for a count of zero or less keeps the amount-column slot
            // reserved, so the bottom row's other columns keep their widths.
            setVisibility(tagCount > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
