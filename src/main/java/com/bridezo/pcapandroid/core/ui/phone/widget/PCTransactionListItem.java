/*
 * Renders one transaction as a list row: description and amount on top, then a category subtitle,
 * tag count and status label below. When applyStatusStyle is set, colors and italics come from the
 * duplicate, posted, cancelled, rejected or pending state. The constructor builds the fixed rows
 * once; setTransaction fills them and first resets which rows are shown, so the same instance can
 * be bound again to another transaction. When a non-empty search text matches splits by tag name
 * or category name, the bottom row is hidden and the splits container is rebuilt with one row per
 * matched split plus a tag count. Static helpers build the subtitle, pick the matched splits and
 * gather tag ids, looking up names through the TransactionManager singleton.
 */
package com.bridezo.pcapandroid.core.ui.phone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PCTransactionListItem extends LinearLayout {

    /**
     * Tag icon followed by a count label, laid out horizontally and aligned to the end; used in
     * the bottom row and again under matched split rows.
     */
    public static class PCTransactionTagsCountView extends LinearLayout {
        private final DefaultTextView mTagsLabel;

        public PCTransactionTagsCountView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL | GravityCompat.END);
            // Half the gutter separates the icon from the number.
            int g = getResources().getDimensionPixelSize(R.dimen.gutter);
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_transaction_tag, PCColors.subtitleColor()));
            LayoutParams iv_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv_lp.setMargins(0, 0, g / 2, 0);
            iv.setLayoutParams(iv_lp);
            addView(iv);

            mTagsLabel = new DefaultTextView(context);
            TextViewUtils.applyListItemSubtitleAttributes(mTagsLabel);
            mTagsLabel.setTextColor(PCColors.subtitleColor());
            mTagsLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(mTagsLabel);
        }

        /**
         * A count of 1 shows only the icon with no number, 0 or less hides the whole view, and any
         * larger count shows the icon plus the number, e.g. 3 shows the icon and "3".
         */
        public void setTagCount(int tagCount) {
            mTagsLabel.setText(String.valueOf(tagCount));
            mTagsLabel.setVisibility(tagCount == 1 ? GONE : VISIBLE);
            setVisibility(tagCount > 0? VISIBLE : GONE);
        }
    }

    private final DefaultTextView mTopLeftLabel;
    private final DefaultTextView mTopRightLabel;
    private final DefaultTextView mBottomLeftLabel;
    private final DefaultTextView mBottomRightLabel;
    private final PCTransactionTagsCountView mTagsCountView;
    private final ImageView mSplitIconView;
    /**
     * Kept as a field because setTransaction hides this row when splits match the search and shows
     * it again on the next binding.
     */
    private final LinearLayout mBottomRowContainer;
    /**
     * Holds the per-split rows and the split tag count; emptied and refilled on each binding that
     * has matching splits.
     */
    private final LinearLayout mSplitsContainer;

    public PCTransactionListItem(Context context) {
        super(context);
        setBackground(new DefaultSelector());
        setOrientation(LinearLayout.VERTICAL);
        int g = getResources().getDimensionPixelSize(R.dimen.gutter);

        // top row
        LinearLayout topRowContainer = new LinearLayout(context);
        topRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        topRowContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, g, 0, 0);
        topRowContainer.setLayoutParams(lp);

        mTopLeftLabel = new DefaultTextView(context);
        TextViewUtils.applyListItemTitleAttributes(mTopLeftLabel);
        // Zero width with weight 1 lets the description take all space left over by the icon and
        // amount; single line with ellipsis keeps a long description from pushing the amount off
        // the row.
        LayoutParams tLL_lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        tLL_lp.setMargins(g, 0, g, 0);
        mTopLeftLabel.setLayoutParams(tLL_lp);
        mTopLeftLabel.setSingleLine();
        mTopLeftLabel.setEllipsize();
        topRowContainer.addView(mTopLeftLabel);

        // Sits between description and amount; setTransaction decides its visibility for each
        // transaction.
        mSplitIconView = new ImageView(context);
        mSplitIconView.setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_split_transaction, PCColors.defaultTextColor()));
        LayoutParams siv_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        siv_lp.setMargins(0, 0, g, 0);
        mSplitIconView.setLayoutParams(siv_lp);
        topRowContainer.addView(mSplitIconView);

        mTopRightLabel = new DefaultTextView(context);
        TextViewUtils.applyListItemTitleAttributes(mTopRightLabel);
        LayoutParams tRL_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tRL_lp.setMargins(0, 0, g, 0);
        mTopRightLabel.setLayoutParams(tRL_lp);
        topRowContainer.addView(mTopRightLabel);

        // bottom row
        mBottomRowContainer = new LinearLayout(context);
        mBottomRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        mBottomRowContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams brc_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Half a gutter above the bottom row and a full gutter below it, so it sits close to the
        // top row.
        brc_lp.setMargins(0, g / 2, 0, g);
        mBottomRowContainer.setLayoutParams(brc_lp);

        mBottomLeftLabel = new DefaultTextView(context);
        TextViewUtils.applyListItemSubtitleAttributes(mBottomLeftLabel);
        LayoutParams bLL_lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        bLL_lp.setMargins(g, 0, g, 0);
        mBottomLeftLabel.setLayoutParams(bLL_lp);
        mBottomLeftLabel.setSingleLine();
        mBottomLeftLabel.setEllipsize();
        mBottomRowContainer.addView(mBottomLeftLabel);

        mTagsCountView = new PCTransactionTagsCountView(context);
        LayoutParams tcv_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tcv_lp.setMargins(0, 0, g, 0);
        mTagsCountView.setLayoutParams(tcv_lp);
        mBottomRowContainer.addView(mTagsCountView);

        mBottomRightLabel = new DefaultTextView(context);
        TextViewUtils.applyListItemSubtitleAttributes(mBottomRightLabel);
        LayoutParams bRL_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bRL_lp.setMargins(0, 0, g, 0);
        mBottomRightLabel.setLayoutParams(bRL_lp);
        mBottomRowContainer.addView(mBottomRightLabel);

        // splits container
        mSplitsContainer = new LinearLayout(context);
        mSplitsContainer.setOrientation(LinearLayout.VERTICAL);
        // Split rows and their tag count are aligned to the end of the row.
        mSplitsContainer.setGravity(GravityCompat.END);
        LayoutParams sc_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sc_lp.setMargins(0, 0, 0, g);
        mSplitsContainer.setLayoutParams(sc_lp);

        // Row order is fixed here: top row, bottom row, then splits, which only become visible in
        // search mode.
        addView(topRowContainer);
        addView(mBottomRowContainer);
        addView(mSplitsContainer);
    }

    /**
     * Passes a null search text, so the split matching step is skipped and the normal two-row
     * layout is always shown.
     */
    public void setTransaction(Transaction transaction, @Nullable String subtitle, boolean applyStatusStyle) {
        setTransaction(transaction, subtitle, applyStatusStyle, null);
    }

    public void setTransaction(Transaction transaction, @Nullable String subtitle, boolean applyStatusStyle, @Nullable String searchText) {
        // Default colors, replaced below only when applyStatusStyle is true.
        int titleColor = PCColors.tableCellFontColor();
        int subtitleColor = PCColors.tableCellSubtitleFontColor();
        int amountColor = PCColors.tableCellFontColor();
        int statusColor = PCColors.tableCellSubtitleFontColor();
        int g = getResources().getDimensionPixelSize(R.dimen.gutter);

        boolean setItalic = false;
        // Duplicate is checked first, so a duplicate that is also posted still gets the duplicate
        // color and italics. Posted transactions keep the defaults except credits, whose amount
        // turns positive. Cancelled or rejected rows get the pending color and italics; any other
        // state gets the pending color without italics.
        if (applyStatusStyle) {
            if (transaction.isDuplicate) {
                titleColor = PCColors.duplicateTransactionColor();
                subtitleColor = PCColors.duplicateTransactionColor();
                amountColor = PCColors.duplicateTransactionColor();
                setItalic = true;
            } else if (transaction.isPosted()) {
                if (transaction.isCredit) {
                    amountColor = PCColors.POSITIVE_COLOR;
                }
            } else if (transaction.isCancelled() || transaction.isRejected()) {
                setItalic = true;
                titleColor = PCColors.pendingTransactionTextColor();
                subtitleColor = PCColors.pendingTransactionTextColor();
                amountColor = PCColors.pendingTransactionTextColor();
                statusColor = PCColors.pendingTransactionTextColor();
            } else {
                titleColor = PCColors.pendingTransactionTextColor();
                subtitleColor = PCColors.pendingTransactionTextColor();
                amountColor = PCColors.pendingTransactionTextColor();
                statusColor = PCColors.pendingTransactionTextColor();
            }
        }

        AutomationUtils.setAutomationTagForComponent(transaction.description, this);

        // The status label text is set only for cancelled or rejected transactions; statusColor is
        // used only when that label is shown, so resetting it for posted or other states has no
        // visible effect.
        String rightLabelTitle = "";
        if (transaction.isPosted()) {
            statusColor = PCColors.tableCellSubtitleFontColor();
        } else if (transaction.isCancelled()) {
            rightLabelTitle = StringUtils.getResourceString(R.string.status_canceled);
        } else if (transaction.isRejected()) {
            rightLabelTitle = StringUtils.getResourceString(R.string.status_rejected);
        } else {
            statusColor = PCColors.tableCellSubtitleFontColor();
        }
        String subtitleText = getTransactionSubtitle(subtitle, transaction);

        // The icon shows when the transaction has splits of its own or carries a splitId, e.g. one
        // split part of another transaction.
        mSplitIconView.setVisibility((transaction.splits.isEmpty() && TextUtils.isEmpty(transaction.splitId)) ? GONE : VISIBLE);
        // Restores the normal layout before the search step, since an earlier binding may have
        // switched to split mode.
        mBottomRowContainer.setVisibility(VISIBLE);
        mSplitsContainer.setVisibility(GONE);

        mTopLeftLabel.setText(transaction.description);
        mTopLeftLabel.setTextColor(titleColor);
        mTopLeftLabel.setFontStyleItalic(setItalic);

        mBottomLeftLabel.setText(subtitleText);
        mBottomLeftLabel.setTextColor(subtitleColor);
        mBottomLeftLabel.setFontStyleItalic(setItalic);

        mTopRightLabel.setText(transaction.getFormattedAmount(true, 2));
        mTopRightLabel.setTextColor(amountColor);
        mTopRightLabel.setFontStyleItalic(setItalic);

        if (!TextUtils.isEmpty(rightLabelTitle)) {
            mBottomRightLabel.setVisibility(VISIBLE);
            mBottomRightLabel.setText(rightLabelTitle);
            mBottomRightLabel.setTextColor(statusColor);
            mBottomRightLabel.setFontStyleItalic(setItalic);
        } else {
            mBottomRightLabel.setVisibility(GONE);
        }
        mTagsCountView.setTagCount(transaction.tagCount());
        setTag(transaction.getAutomationTag());

        // Null is treated as empty; trimming and lowercasing pair with getMatchedSplits
        // lowercasing the names, so "  Food " becomes "food" and matches a category named "Fast
        // Food".
        String filterString = (searchText == null) ? "" : searchText;
        String filter = filterString.trim().toLowerCase();
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        List<PCTransactionSplit> matchedSplits = getMatchedSplits(filter, transaction);

        // No matching split leaves the normal layout in place.
        if (matchedSplits.isEmpty()) {
            return;
        }

        // Split mode: the bottom row and split icon are hidden and the total amount is dimmed to
        // the subtitle color so the per-split amounts stand out.
        mBottomRowContainer.setVisibility(GONE);
        mSplitIconView.setVisibility(GONE);
        mSplitsContainer.setVisibility(VISIBLE);
        mTopRightLabel.setTextColor(PCColors.subtitleColor());

        // Clears rows left from a previous binding before adding the new ones.
        mSplitsContainer.removeAllViews();
        for (PCTransactionSplit split : matchedSplits) {
            View v = createSplitTransactionItem(transaction, split);
            mSplitsContainer.addView(v);
        }

        Set<Long> tags = getUniqueTags(matchedSplits);
        if (tags.isEmpty()) {
            return;
        }
        // A fresh tags view, separate from the mTagsCountView field, is appended below the split
        // rows, and the bottom-row tags view stays hidden along with its row. Its count is the
        // number of distinct tag ids across the matched splits, e.g. splits tagged {1, 2} and {2,
        // 3} give 3.
        PCTransactionTagsCountView splitTagsCountView = new PCTransactionTagsCountView(getContext());
        LayoutParams tcv_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tcv_lp.setMargins(g, g, g, 0);
        splitTagsCountView.setLayoutParams(tcv_lp);
        splitTagsCountView.setTagCount(tags.size());
        mSplitsContainer.addView(splitTagsCountView);
    }

    /**
     * A non-empty explicit subtitle wins. Without splits, the transaction's own category name is
     * used. With splits, each split's category name is looked up, empty names and repeats are
     * skipped, and the result is sorted and joined with ", ", e.g. splits in Travel, Food, Travel
     * give "Food, Travel".
     */
    public static String getTransactionSubtitle(@Nullable String subtitle, Transaction transaction) {
        if (!TextUtils.isEmpty(subtitle)) {
            return subtitle;
        }
        List<String> categories = new ArrayList<>();
        if (transaction.splits.isEmpty()) {
            categories.add(transaction.categoryName);
        } else {
            for (PCTransactionSplit split : transaction.splits) {
                TransactionManager tm = TransactionManager.getInstance(ApplicationUtils.getApplicationContext());
                String category = tm.getTransactionCategoryName(split.categoryId);
                if (TextUtils.isEmpty(category) || categories.contains(category)) {
                    continue;
                }
                categories.add(category);
            }
        }
        Collections.sort(categories);
        return TextUtils.join(", ", categories);
    }

    /**
     * A split matches when the name of any of its tags, or its category name, contains the filter
     * after lowercasing the name; the filter is not lowercased here, so callers pass it already
     * lowercased. Unknown tag or category ids are skipped, each split is added at most once, and
     * the input order is kept.
     */
    public static List<PCTransactionSplit> getMatchedSplits(String filter, Transaction transaction) {
        TransactionManager tm = TransactionManager.getInstance(ApplicationUtils.getApplicationContext());
        List<PCTransactionSplit> matchedSplits = new ArrayList<>();

        for (PCTransactionSplit split : transaction.splits) {
            boolean matches = false;
            for (Long sTagId : split.customTags.getAllTags()) {
                PCTransactionTag tag = tm.getTransactionTag(sTagId);
                if (tag != null && tag.tagName.toLowerCase().contains(filter)) {
                    matches = true;
                    break;
                }
            }
            TransactionCategory category = tm.getTransactionCategory(split.categoryId);
            if (category != null && category.name.toLowerCase().contains(filter)) {
                matches = true;
            }
            if (matches) {
                matchedSplits.add(split);
            }
        }
        return matchedSplits;
    }

    /**
     * Union of the tag ids of all given splits; repeated ids collapse, e.g. {1, 2} and {2, 3} give
     * {1, 2, 3}.
     */
    public static Set<Long> getUniqueTags(List<PCTransactionSplit> splits) {
        Set<Long> tags = new HashSet<>();
        for (PCTransactionSplit split : splits) {
            tags.addAll(split.customTags.getAllTags());
        }
        return tags;
    }

    /**
     * Builds one split row: the category name fills the remaining width, then the split icon, then
     * the split amount with half a gutter before it.
     */
    public View createSplitTransactionItem(Transaction transaction, PCTransactionSplit split) {
        TransactionManager tm = TransactionManager.getInstance(ApplicationUtils.getApplicationContext());
        Context context = getContext();
        int g = getResources().getDimensionPixelSize(R.dimen.gutter);

        LinearLayout v = new LinearLayout(context);
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setOrientation(HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A gutter on each side and above each row spaces stacked split rows apart.
        lp.setMargins(g, g, g, 0);
        v.setLayoutParams(lp);

        DefaultTextView categoryTV = new DefaultTextView(context);
        TextViewUtils.applyListItemSubtitleAttributes(categoryTV);
        LayoutParams categoryLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        categoryLP.setMargins(0, 0, g, 0);
        categoryTV.setLayoutParams(categoryLP);
        categoryTV.setSingleLine();
        categoryTV.setEllipsize();
        categoryTV.setText(tm.getTransactionCategoryName(split.categoryId));
        v.addView(categoryTV);

        ImageView iv = new ImageView(context);
        iv.setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_split_transaction, PCColors.defaultTextColor()));
        LayoutParams iv_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(iv_lp);
        v.addView(iv);

        DefaultTextView amountTV = new DefaultTextView(context);
        TextViewUtils.applyListItemTitleAttributes(amountTV);
        LayoutParams amountLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountLP.setMargins(g / 2, 0, 0, 0);
        amountTV.setLayoutParams(amountLP);
        // Split amounts are signed by the parent transaction: a credit keeps the amount and
        // anything else negates it, e.g. a 25.0 split on a debit is formatted as -25.0.
        double amount = transaction.isCredit ? split.amount : -split.amount;
        amountTV.setText(FormatNumberUtils.formatCurrency(amount, true, false, true, 2));
        v.addView(amountTV);

        return v;
    }
}
