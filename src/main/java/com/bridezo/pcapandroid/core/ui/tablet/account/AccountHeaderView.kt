/*
 * Extends the shared account header with a left detail pair (label and value) that sits below the
 * account row, beside the inherited right-hand detail label and amount. setAccount runs the
 * inherited setup first. It then reads whether the selected date range is current and uses that to
 * fill the details, status and closed styling. setAccountDetails decides from the account's kind
 * which pairs are shown and fills their text. When a formatted value comes back empty, it falls
 * back to the not_available string. The init block builds the left pair, positions it relative to
 * accountRow, and adjusts the inherited detailLabel's layout rules.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.DateRangeType
import com.bridezo.pcapandroid.core.model.ProductType
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.TextViewUtils

/**
 * This class has the same simple name as its parent, which is why the parent is written fully
 * qualified.
 */
class AccountHeaderView(context: Context) :
    com.bridezo.pcapandroid.core.ui.account.AccountHeaderView(context) {
    val detailLeftLabel: DefaultTextView
    val detailLeftValue: DefaultTextView

    override fun setAccount(account: Account, type: DateRangeType?) {
        // The parent runs first, so the details set below apply on top of whatever it put into the
        // shared views.
        super.setAccount(account, type);

        // The selected date range for the given type decides whether the details may show. A range
        // that is not current hides both pairs.
        val isCurrent = DateRangeSelectionManager.getInstance().getSelectedDateRange(type).isCurrent

        setAccountDetails(account, isCurrent)
        setAccountStatus(account, isCurrent)
        setAccountClosedTextTreatment(account.isClosed)
        if (account.isOnUsBank) {
            // For on-us bank accounts, amountLabel's right padding shrinks to half the gutter and
            // both info buttons are made visible.
            amountLabel.setPadding(amountLabel.paddingLeft, amountLabel.paddingTop, padding/2, amountLabel.paddingBottom)
            amountInfoBtn.visibility = View.VISIBLE
            accountInfoBtn.visibility = View.VISIBLE
        }
    }

    fun setAccountDetails(account: Account, isCurrent: Boolean) {
        val productType = ProductType.getProductType(account)
        // If any of these conditions holds, both pairs are hidden and the early return leaves
        // their text untouched.
        val shouldHide = !isCurrent || account.isClosed || account.isOnUsBank

        // The left pair shows a credit limit, so bank, investment, loan and mortgage accounts hide
        // it. The right pair is hidden for crypto and manual portfolio accounts.
        val hideLeft = account.isBank || account.isInvestment || productType == ProductType.Loan || productType == ProductType.Mortgage || shouldHide
        val hideRight = account.isCrypto || account.isManualPortfolio || shouldHide
        detailLeftLabel.visibility = if (hideLeft) View.GONE else View.VISIBLE
        detailLeftValue.visibility = if (hideLeft) View.GONE else View.VISIBLE
        detailLabel.visibility = if (hideRight) View.GONE else View.VISIBLE
        detailAmountLabel.visibility = if (hideRight) View.GONE else View.VISIBLE

        if (shouldHide) {
            return
        }

        // The branches are tried in order: bank, investment, credit cards, then everything else.
        // Bank and investment accounts have the left pair hidden, so they only fill the right
        // pair.
        if (account.isBank) {
            detailLabel.text = resources.getString(R.string.available_balance)
            var balance = account.getFormattedAvailableBalance(true, 2)
            if (balance.isEmpty()) {
                balance = resources.getString(R.string.not_available)
            }
            detailAmountLabel.text = balance
        } else if (account.isInvestment) {
            // Investment accounts show the prior balance on the right, falling back to
            // not_available when the formatted text is empty.
            detailLabel.text = resources.getString(R.string.prior_balance)
            var priorBalance = account.getFormattedPriorBalance(true, 2)
            if (priorBalance.isEmpty()) {
                priorBalance = resources.getString(R.string.not_available)
            }
            detailAmountLabel.text = priorBalance
        } else if (productType == ProductType.Credit_Cards) {
            // A credit card fills both pairs: the credit limit on the left and the available
            // credit on the right.
            detailLeftLabel.text = resources.getString(R.string.credit_limit)
            var creditLimit = account.getFormattedCreditLimit(true, 2)
            if (creditLimit.isEmpty()) {
                creditLimit = resources.getString(R.string.not_available)
            }
            detailLeftValue.text = creditLimit
            detailLabel.text = resources.getString(R.string.available_credit)
            var availableCredit = account.getFormattedAvailableCredit(true, 2)
            if (availableCredit.isEmpty()) {
                availableCredit = resources.getString(R.string.not_available)
            }
            detailAmountLabel.text = availableCredit
        } else {
            // Loans and mortgages land here too. Their left text is still written but stays hidden
            // because hideLeft is true, so only the interest rate shows.
            detailLeftLabel.text = resources.getString(R.string.credit_limit)
            var creditLimit = account.getFormattedCreditLimit(true, 2)
            if (creditLimit.isEmpty()) {
                creditLimit = resources.getString(R.string.not_available)
            }
            detailLeftValue.text = creditLimit
            detailLabel.text = resources.getString(R.string.interest_rate)
            var interestRate = account.getFormattedInterestRate(true)
            if (interestRate.isEmpty()) {
                interestRate = resources.getString(R.string.not_available)
            }
            detailAmountLabel.text = interestRate
        }
    }

    init {
        // The left label sits below the account row against the parent's left edge, and is
        // ellipsized on a single line.
        detailLeftLabel = DefaultTextView(context).apply {
            setSingleLine(true)
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.BELOW, accountRow.id)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            setPadding(padding, padding/2, padding/2, padding/2)
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setEllipsize()
        }

        detailLeftValue = DefaultTextView(context).apply {
            setSingleLine(true)
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.BELOW, accountRow.id)
                // The value is placed right of the left label with their bottoms aligned, so the
                // two read as one line.
                addRule(RelativeLayout.RIGHT_OF, detailLeftLabel.id)
                addRule(RelativeLayout.ALIGN_BOTTOM, detailLeftLabel.id)
            }
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setPadding(padding/2, padding/2, padding/2, padding/2)
        }

        // Detail label no longer aligns to the parent's left edge
        val detailLabelLP = detailLabel.layoutParams as RelativeLayout.LayoutParams
        detailLabelLP.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // The modified params are assigned back through the layoutParams setter, which requests a
        // new layout so the removed rule takes effect.
        detailLabel.layoutParams = detailLabelLP

        // Add views to group
        addView(detailLeftLabel)
        addView(detailLeftValue)
    }
}
