/*
 * Fills a sectioned account list from a map of section titles to accounts, records a checked flag
 * for each user account id, and shows each row with the account's current balance and last-refresh
 * date. Call populate before getCheckedAccounts or getUncheckedAccounts, since it writes
 * checkedMap. It builds every section, then sends one notifyDataSetChanged while notifications are
 * off. Each row is a SelectableAccountsListItem whose setAccount moves the inherited title,
 * subtitle and checkbox around two extra right-aligned labels. When noCheckBox is true, every
 * account counts as checked and the checkbox is hidden.
 */
package com.bridezo.pcapandroid.core.ui.account

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.DateRangeType
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsListAdapter
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsListItem
import com.bridezo.pcapandroid.util.FormatNumberUtils
import java.util.Date

class SectionedAccountListAdapter(context: Context) : SelectAccountsListAdapter(context) {
    /**
     * Set by populate and read by getListItem, so only rows created after populate use the new
     * mode.
     */
    private var noCheckBox = false

    fun populate(
        accountMap: Map<String, List<Account>>,
        noCheckBox: Boolean,
        selectedAccounts: Set<Long> = emptySet()
    ) {
        this.noCheckBox = noCheckBox
        // Turned back on only after invalidate and notifyDataSetChanged, so the whole bulk update
        // runs between the two calls.
        setNotificationsEnabled(false)
        for ((sectionTitle, accounts) in accountMap) {
            for (accont in accounts) {
                // With noCheckBox, every account is checked whatever selectedAccounts holds.
                // Otherwise, with selectedAccounts {5} and accounts 5 and 7, the map gets 5→true
                // and 7→false. An id listed in two sections is written twice with the same value,
                // because the value depends only on the id.
                checkedMap[accont.userAccountId] = noCheckBox || selectedAccounts.contains(accont.userAccountId)
            }
            val section = AccountListAdapter.AccountSection(sectionTitle).apply {
                setItems(accounts)
            }
            addSection(section)
        }
        invalidate()
        notifyDataSetChanged()
        setNotificationsEnabled(true)
    }

    /**
     * Keeps the ids mapped to true, and each id appears once because map keys are unique.
     */
    override fun getCheckedAccounts(): HashSet<Long> = checkedMap.filterValues { it }.keys.toHashSet()

    /**
     * The complement of getCheckedAccounts over the same checkedMap, so each id populate recorded
     * lands in exactly one of the two sets.
     */
    fun getUncheckedAccounts(): Set<Long> = checkedMap.filterValues { !it }.keys

    override fun getListItem(): SelectAccountsListItem = SelectableAccountsListItem(context, noCheckBox)

    override fun getHeaderView(section: Int, convertView: View?, parent: ViewGroup?): View {
        val headerView = super.getHeaderView(section, convertView, parent)
        val gutters = headerView.context.resources.getDimension(R.dimen.gutter).toInt()
        // Integer division rounds down. A gutter of 16 gives 16 left and right and 8 top and
        // bottom, and a gutter of 15 gives 7 vertically.
        val halfGutters = gutters / 2
        headerView.setPadding(gutters, halfGutters, gutters, halfGutters)
        return headerView
    }

    class SelectableAccountsListItem(context: Context, private val isSingleAccount: Boolean) : SelectAccountsListItem(context) {

        /**
         * The gutter dimension cut to an int, used for the row padding and both labels' padding.
         */
        val padding: Int = context.resources.getDimension(R.dimen.gutter).toInt()

        /**
         * Built on first access, which happens in init. Its ALIGN_TOP rule reads titleLabel.id, so
         * titleLabel must already exist at that point.
         */
        private val amountLabel: DefaultTextView by lazy {
            DefaultTextView(context).apply {
                gravity = Gravity.END
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_TOP, titleLabel.id)
                }
                setDefaultTextColor()
                setDefaultTextSize()
                setPadding(padding, 0, padding, 0)
            }
        }

        private val dateLabel: DefaultTextView by lazy {
            DefaultTextView(context).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.ALIGN_TOP, subtitleLabel.id)
                }
                setPadding(padding, padding / 2, padding, 0)
                setSubtitleTextColor()
                setFontStyleNormal()
                setSmallTextSize()
            }
        }

        init {
            addView(amountLabel)
            addView(dateLabel)
        }

        override fun setAccount(value: Account) {
            super.setAccount(value)
            // LEFT_OF stops the title from running under the amount label. Adding the same rule
            // again on later setAccount calls only overwrites it.
            titleLabel.layoutParams = (titleLabel.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                addRule(RelativeLayout.LEFT_OF, amountLabel.id)
                setPadding(0, 0, 0, 0)
            }
            subtitleLabel.layoutParams = (subtitleLabel.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                addRule(RelativeLayout.LEFT_OF, dateLabel.id)
            }
            subtitleLabel.run {
                setPadding(paddingLeft, padding / 2, paddingRight, paddingBottom)
                setSmallTextSize()
            }

            // Full gutter above and below the row, while the subtitle and date get half a gutter
            // as their top gap.
            setPadding(0, padding, 0, padding)

            // Single-account mode hides the checkbox and pins the labels to the left edge.
            if (isSingleAccount) {
                checkBox.visibility = View.GONE
                titleLabel.layoutParams = (titleLabel.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                subtitleLabel.layoutParams = (subtitleLabel.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            } else {
                // Visibility is set in both branches, so it depends only on isSingleAccount and
                // never on an earlier state.
                checkBox.visibility = View.VISIBLE
                checkBox.layoutParams = (checkBox.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_BOTTOM, titleLabel.id)
                    // Half-gutter left margin on the checkbox, which is top-aligned and
                    // bottom-aligned with the title row.
                    setMargins(padding / 2, 0, 0, 0)
                }
            }

            // Asks for the balance as of now with the default date range. A null result shows the
            // data_not_available string in place of an amount.
            val balance = AccountManager.getInstance(context.applicationContext).getAccountBalance(
                account.userAccountId, Date(), DateRangeType.DEFAULT
            )
            amountLabel.text = if (balance == null) {
                context.getString(R.string.data_not_available)
            } else {
                FormatNumberUtils.formatCurrency(balance, true, false, 2)
            }
            dateLabel.text = account.getFormattedLastRefreshedDate(false)
        }
    }
}
