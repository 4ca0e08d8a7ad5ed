/*
 * Builds a header that summarizes one account: the firm name sits top left, the balance (with an
 * optional info button) top right, a row below holds the account name, a status indicator and a
 * date, and a detail label and amount pair sits at the bottom. The init block creates every child
 * view in code and positions them with RelativeLayout rules and LinearLayout weights. setAccount
 * fills the labels from an Account and a DateRangeType, then hands colors and italics to
 * setAccountClosedTextTreatment and the indicator to setAccountStatus. Each call resets the
 * visibility of the info buttons and detail labels, so one instance can be rebound to another
 * account.
 */
package com.bridezo.pcapandroid.core.ui.account

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.DateRangeType
import com.bridezo.pcapandroid.core.model.ProductType
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils

/**
 * Open so subclasses can override setAccount.
 */
open class AccountHeaderView(context: Context) : RelativeLayout(context) {
    /**
     * Used as both width and height of the two info buttons.
     */
    val iconSize: Int = ButtonUtils.getInfoButtonSize(false)
    /**
     * The gutter dimension truncated to whole pixels; halves and quarters below use integer
     * division, so a gutter of 15 gives 7 and 3.
     */
    val padding: Int = context.resources.getDimension(R.dimen.gutter).toInt()
    val firmLabel: DefaultTextView
    val amountLabel: DefaultTextView
    val amountInfoBtn: ImageButton
    val amountContainer: LinearLayout
    /**
     * The status frame's children use this size, and accountLabel and dateLabel use the height as
     * their minimum height, so the account row is at least as tall as the indicator.
     */
    val statusWidth: Int = AnimatedDotIndicatorView.DEFAULT_SIZE
    val statusHeight: Int = AnimatedDotIndicatorView.DEFAULT_SIZE
    val indicatorDot: AnimatedDotIndicatorView
    val progressView: ProgressBar
    val statusView: FrameLayout
    val accountLabel: DefaultTextView
    val accountInfoBtn: ImageButton
    val accountRowLeftContainer: LinearLayout
    val dateLabel: DefaultTextView
    val accountRow: LinearLayout
    val detailAmountLabel: DefaultTextView
    val detailLabel: DefaultTextView

    init {
        // amount container
        amountInfoBtn = ButtonUtils.infoButton(context).apply {
            id = View.generateViewId()
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                setMargins(0, 0, padding, 0)
            }
            setOnClickListener {
                AlertUtils.displayGenericDialog(this.context, R.string.program_balance_pcb_info, null)
            }
        }
        // setAccount switches the right padding between padding and padding / 2, depending on
        // whether amountInfoBtn is shown.
        amountLabel = DefaultTextView(context).apply {
            gravity = Gravity.END
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            TextViewUtils.applyScreenAmountAttributes(this)
            setPadding(padding / 2, padding / 2, padding, padding / 4)
        }
        // Anchored top right and given a generated id before firmLabel's LEFT_OF and
        // ALIGN_BASELINE rules read amountContainer.id.
        amountContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            gravity = Gravity.CENTER_VERTICAL
            id = View.generateViewId()
            addView(amountLabel)
            addView(amountInfoBtn)
        }

        // firm label
        firmLabel =  DefaultTextView(context).apply {
            gravity = Gravity.START
            isSingleLine = true
            layoutParams = LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.LEFT_OF, amountContainer.id)
                addRule(RelativeLayout.ALIGN_BASELINE, amountContainer.id)
            }
            TextViewUtils.applyScreenTitleAttributes(this)
            setPadding(padding, padding / 2, padding / 2, padding / 2)
            setEllipsize()
        }

        // account status view
        indicatorDot = AnimatedDotIndicatorView(context).apply {
            visibility = View.GONE
            id = View.generateViewId()
            isFocusable = false
            layoutParams = FrameLayout.LayoutParams(statusWidth, statusHeight).apply {
                gravity = Gravity.CENTER
            }
            setBackgroundColor(Color.TRANSPARENT)
        }
        progressView = ProgressBar(context).apply {
            isIndeterminate = true
            visibility = View.GONE
            id = View.generateViewId()
            setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
            layoutParams = FrameLayout.LayoutParams(statusWidth, statusHeight).apply {
                gravity = Gravity.CENTER
            }
        }
        // Starts invisible; setAccountStatus switches it between VISIBLE and INVISIBLE rather than
        // GONE.
        statusView = FrameLayout(context).apply {
            id = View.generateViewId()
            visibility = View.INVISIBLE
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            addView(indicatorDot)
            addView(progressView)
        }

        // account row
        accountLabel = DefaultTextView(context).apply {
            isSingleLine = true
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            minimumHeight = statusHeight
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            setPadding(padding, 0, padding / 2, 0)
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setEllipsize()
        }
        accountInfoBtn = ButtonUtils.infoButton(context).apply {
            id = View.generateViewId()
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            setOnClickListener {
                AlertUtils.displayGenericDialog(this.context, R.string.account_tooltip_pcb_info, null)
            }
        }
        // Zero width with weight 1 gives this container whatever room statusView and dateLabel
        // leave, so the single-line account name is what gets ellipsized when space runs out.
        accountRowLeftContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            id = View.generateViewId()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
            addView(accountLabel)
            addView(accountInfoBtn)
        }
        dateLabel = DefaultTextView(context).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            minimumHeight = statusHeight
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            TextViewUtils.applyScreenSubtitleAttributes(this)
        }
        // Spans the full width below the firm label and is given an id before the two detail
        // labels refer to it in BELOW rules.
        accountRow = LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.RIGHT or Gravity.CLIP_HORIZONTAL
            layoutParams = LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.BELOW, firmLabel.id)
            }
            setBackgroundColor(Color.TRANSPARENT)

            addView(accountRowLeftContainer)
            addView(statusView)
            addView(dateLabel)
        }

        // detail amount label
        detailAmountLabel = DefaultTextView(context).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            layoutParams = LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.BELOW, accountRow.id)
            }
            setPadding(padding / 2, padding / 2, padding, padding / 2)
            TextViewUtils.applyScreenSubtitleAttributes(this)
        }

        detailLabel = DefaultTextView(context).apply {
            gravity = Gravity.START
            layoutParams = LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.BELOW, accountRow.id)
                addRule(RelativeLayout.LEFT_OF, detailAmountLabel.id)
                addRule(RelativeLayout.ALIGN_BASELINE, detailAmountLabel.id)
            }
            setPadding(padding, padding / 2, padding / 2, padding / 2)
            TextViewUtils.applyScreenSubtitleAttributes(this)
        }

        // The header gets its own generated id so parent layouts can position relative to it.
        id = View.generateViewId()
        ViewUtils.setDefaultBackgroundColor(this)

        addView(amountContainer)
        addView(firmLabel)
        addView(accountRow)
        addView(detailAmountLabel)
        addView(detailLabel)
    }

    /**
     * Resolves the selected range for rangeType; its isCurrent flag decides the date text, whether
     * detail values are computed and whether the status indicator is shown. The balance is looked
     * up at the range's end date, and a null balance shows the data_not_available string instead
     * of a formatted amount.
     */
    open fun setAccount(account: Account, rangeType: DateRangeType?) {
        val dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(rangeType)
        val isCurrent = dateRange.isCurrent
        firmLabel.text = account.firmName

        val accountBalance = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountBalance(account.userAccountId, dateRange.getEndDate(true), rangeType)
        val formattedBalance = accountBalance?.let {
            FormatNumberUtils.formatCurrency(it, true, false, 2)
        } ?: context.getString(R.string.data_not_available)
        amountLabel.text = formattedBalance

        accountLabel.text = account.name

        // A closed account in the current range shows its closed string, an open one shows when it
        // was last refreshed, and a past range shows an empty date.
        dateLabel.text = when {
            isCurrent && account.isClosed -> {
                account.closedString
            }
            isCurrent -> {
                account.getFormattedLastRefreshedDate(false)
            }
            else -> {
                ""
            }
        }

        val isClosed = account.isClosed
        setAccountClosedTextTreatment(isClosed)

        // Both detail texts start empty, so closed accounts and past ranges show blank detail
        // labels. The branches are checked in order: bank, then investment, then credit card, then
        // loan or mortgage. An account matching none of them keeps an empty label but gets the
        // not_available amount from the check below.
        var newDetailLabel = ""
        var newDetailAmountLabel = ""
        if (isCurrent && !account.isClosed) {
            val productType = ProductType.getProductType(account)
            when {
                account.isBank -> {
                    newDetailLabel = context.getString(R.string.available_balance)
                    newDetailAmountLabel = account.getFormattedAvailableBalance(true, 2)
                }
                account.isInvestment -> {
                    newDetailLabel = context.getString(R.string.prior_balance)
                    newDetailAmountLabel = account.getFormattedPriorBalance(true, 2)
                }
                productType == ProductType.Credit_Cards -> {
                    newDetailLabel = context.getString(R.string.available_credit)
                    newDetailAmountLabel = account.getFormattedAvailableCredit(true, 2)
                }
                productType == ProductType.Loan || productType == ProductType.Mortgage -> {
                    newDetailLabel = context.getString(R.string.interest_rate)
                    newDetailAmountLabel = account.getFormattedInterestRate(true)
                }
            }
            // An empty formatted value, such as a missing available balance, is replaced by
            // not_available rather than left blank.
            if (newDetailAmountLabel.isEmpty()) {
                newDetailAmountLabel = context.getString(R.string.not_available)
            }
        }
        detailLabel.text = newDetailLabel
        detailAmountLabel.text = newDetailAmountLabel
        // Made visible on every call, so a previous binding that hid them does not persist; the
        // on-us bank and manual portfolio checks below may hide them again.
        detailLabel.visibility = View.VISIBLE
        detailAmountLabel.visibility = View.VISIBLE

        setAccountStatus(account, isCurrent)

        // For on-us bank accounts both info buttons appear and the amount's right padding drops to
        // half, because the button's margin adds the rest; the detail pair is hidden.
        if (account.isOnUsBank) {
            amountLabel.setPadding(
                amountLabel.paddingLeft,
                amountLabel.paddingTop,
                padding / 2,
                amountLabel.paddingBottom
            )
            amountInfoBtn.visibility = View.VISIBLE
            accountInfoBtn.visibility = View.VISIBLE

            detailLabel.visibility = View.GONE
            detailAmountLabel.visibility = View.GONE
        } else {
            // Restores the full right padding and hides the buttons, undoing a previous on-us bank
            // binding.
            amountLabel.setPadding(
                amountLabel.paddingLeft,
                amountLabel.paddingTop,
                padding,
                amountLabel.paddingBottom
            )
            amountInfoBtn.visibility = View.GONE
            accountInfoBtn.visibility = View.GONE
        }

        // Manual portfolios never show the detail pair, whatever bank status they have.
        if (account.isManualPortfolio) {
            detailLabel.visibility = View.GONE
            detailAmountLabel.visibility = View.GONE
        }
    }

    /**
     * Applies the closed-account color and italics to all six labels, or restores the title and
     * subtitle colors and upright text. Both branches set every label, so rebinding from a closed
     * account to an open one fully resets the styling.
     */
    fun setAccountClosedTextTreatment(isClosed: Boolean) {
        if (isClosed) {
            val color = PCColors.closedAccountColor()
            firmLabel.setTextColor(color)
            amountLabel.setTextColor(color)
            accountLabel.setTextColor(color)
            dateLabel.setTextColor(color)
            detailLabel.setTextColor(color)
            detailAmountLabel.setTextColor(color)
        } else {
            firmLabel.setTextColor(PCColors.screenTitleLabelColor())
            amountLabel.setTextColor(PCColors.screenTitleLabelColor())
            accountLabel.setTextColor(PCColors.subtitleColor())
            dateLabel.setTextColor(PCColors.subtitleColor())
            detailLabel.setTextColor(PCColors.subtitleColor())
            detailAmountLabel.setTextColor(PCColors.subtitleColor())
        }
        firmLabel.setFontStyleItalic(isClosed)
        amountLabel.setFontStyleItalic(isClosed)
        accountLabel.setFontStyleItalic(isClosed)
        dateLabel.setFontStyleItalic(isClosed)
        detailLabel.setFontStyleItalic(isClosed)
        detailAmountLabel.setFontStyleItalic(isClosed)
    }

    /**
     * The indicator shows only for the current range and when iconResouce is not -1. The
     * aggregation animation takes precedence over the dot, and the dot is recolored with iconColor
     * before it is shown.
     */
    fun setAccountStatus(account: Account, isCurrent: Boolean) {
        val showBreakdown = isCurrent && account.iconResouce != -1
        if (showBreakdown) {
            if (account.displayAggregationAnimation()) {
                indicatorDot.visibility = View.GONE
                progressView.visibility = View.VISIBLE
            } else if (account.displayIndicatorDot()) {
                indicatorDot.updateColor(account.iconColor)
                indicatorDot.visibility = View.VISIBLE
                progressView.visibility = View.GONE
            }
            statusView.visibility = View.VISIBLE
        } else {
            // Outside the current range, or without an icon, the frame becomes invisible and both
            // of its children are set to GONE.
            statusView.visibility = View.INVISIBLE
            indicatorDot.visibility = View.GONE
            progressView.visibility = View.GONE
        }
    }
}
