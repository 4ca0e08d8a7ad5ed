/*
 * Shows a pre-checked, sectioned list of accounts in which each row carries a balance, a
 * last-refreshed date and a confirmation number. populate stores the confirmation-number map,
 * marks every account checked and adds one section per map key. It makes these changes with
 * notifications off, then refreshes once. getListItem passes the map held at that moment to each
 * new row, so rows built before populate see the old map. Each row adds three lazily built labels
 * in init, and setAccount rearranges the inherited title and subtitle around them and fills in
 * their text.
 */
package com.bridezo.pcapandroid.core.ui.account

import android.content.Context
import android.view.Gravity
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

class PCThreeRowAccountListAdapter(context: Context) : SelectAccountsListAdapter(context) {
    /**
     * Replaced as a whole by populate; rows keep whatever map reference they were given when
     * created.
     */
    private var confirmationNumberMap : MutableMap<Long, String> = mutableMapOf()

    fun populate(accountMap: Map<String, List<Account>>, confirmationNumberMap: Map<Long, String>) {
        setNotificationsEnabled(false)
        this.confirmationNumberMap = confirmationNumberMap as MutableMap<Long, String>
        // Every account in every section is marked checked by userAccountId; an id listed under
        // two keys is simply set to true twice.
        for (map in accountMap) {
            for (acc in map.value) {
                checkedMap.put(acc.userAccountId, true)
            }
        }

        // One section per map key, added in the map's iteration order, each holding that key's
        // accounts.
        for (entry in accountMap.entries) {
            val sectionKey = entry.key
            val sectionItems = entry.value
            val section = AccountListAdapter.AccountSection(sectionKey, false, false)
            section.setItems(sectionItems)
            addSection(section)
        }

        // Notifications stay off until after this single notifyDataSetChanged, so the checked
        // flags and sections are reported as one change.
        invalidate()
        notifyDataSetChanged()
        setNotificationsEnabled(true)
    }

    override fun getListItem(): SelectAccountsListItem {
        return PCThreeRowAccountListItem(context, confirmationNumberMap)
    }

    class PCThreeRowAccountListItem(context: Context, private val confirmationNumberMap: Map<Long, String>) : SelectAccountsListItem(context) {
        val padding = context.resources.getDimension(R.dimen.gutter).toInt()

        fun getConfirmationNumber(account: Account?): String {
            // A null account or an id missing from the map yields an empty string; for example, id
            // 42 with no entry gives "".
            return confirmationNumberMap[account?.userAccountId] ?: ""
        }

        /**
         * The label is built on first access. Its ALIGN_TOP rule reads titleLabel.id, so the
         * inherited title must already exist by then.
         */
        private val amountLabel: DefaultTextView by lazy {
            val label = DefaultTextView(context)
            label.apply {
                gravity = Gravity.END
                val param = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                param.addRule(ALIGN_PARENT_END)
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                param.addRule(RelativeLayout.ALIGN_TOP, titleLabel.id)
                layoutParams = param

                setDefaultTextColor()
                setDefaultTextSize()
                setPadding(padding, 0, padding, 0)
            }
        }

        /**
         * Reading amountLabel.id here forces amountLabel to be built first if it was not already.
         */
        private val dateLabel: DefaultTextView by lazy {
            val history = DefaultTextView(context)
            history.apply {
                gravity = Gravity.END
                val param = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                param.addRule(ALIGN_PARENT_END)
                param.addRule(RelativeLayout.BELOW, amountLabel.id)
                layoutParams = param

                setPadding(padding, 0, padding, 0)
                setDefaultTextColor()
                setSmallTextSize()
                setSubtitleTextColor()
            }
        }

        private val confirmationLabel: DefaultTextView by lazy {
            val confirmation = DefaultTextView(context)
            confirmation.apply {
                gravity = Gravity.START
                val param = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                param.addRule(RelativeLayout.ALIGN_PARENT_START)
                param.addRule(RelativeLayout.BELOW, subtitleLabel.id)
                layoutParams = param

                setPadding(padding, 0, 0, padding/2)
                setDefaultTextColor()
                setSmallTextSize()
                setSubtitleTextColor()
            }
        }

        /**
         * Touching each lazy label here builds it and adds it as a child, in this order.
         */
        init {
            addView(amountLabel)
            addView(dateLabel)
            addView(confirmationLabel)
        }
        override fun setAccount(account: Account?) {
            super.setAccount(account)
            // setPadding inside this block has no receiver, so it pads the row itself, not the
            // title.
            titleLabel.layoutParams = (titleLabel.layoutParams as? RelativeLayout.LayoutParams?)?.also {
                it.addRule(RelativeLayout.LEFT_OF, amountLabel.id)
                it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                setPadding(0, padding, 0, padding)
            }
            // The subtitle sits left of the date and shares its bottom edge, so both lines of
            // small text line up.
            subtitleLabel.layoutParams = (subtitleLabel.layoutParams as? RelativeLayout.LayoutParams?)?.also {
                it.addRule(RelativeLayout.LEFT_OF, dateLabel.id)
                it.addRule(RelativeLayout.ALIGN_BOTTOM, dateLabel.id)
                it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                subtitleLabel.setPadding(subtitleLabel.paddingLeft, padding/2, subtitleLabel.paddingRight, 0)
            }
            subtitleLabel.setSmallTextSize()
            checkBox.visibility = GONE

            // Asks for the balance as of now with the default range. A null result shows the
            // not-available string; any other value is formatted as currency with 2 as the last
            // argument.
            val balance = AccountManager.getInstance(context.applicationContext).getAccountBalance(this.account.userAccountId, Date(), DateRangeType.DEFAULT)
            amountLabel.text = if(balance == null) context.getString(R.string.data_not_available) else FormatNumberUtils.formatCurrency(balance, true, false, 2)
            dateLabel.text = this.account.getFormattedLastRefreshedDate(false)
            confirmationLabel.text = resources.getString(R.string.confirmation_number, getConfirmationNumber(account))
        }
    }
}
