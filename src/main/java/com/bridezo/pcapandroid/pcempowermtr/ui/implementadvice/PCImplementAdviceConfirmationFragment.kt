/*
 * Builds a read-only confirmation screen, entirely in code, for a transaction that arrives in the
 * fragment arguments. onCreateView sets the title and the close icon, reads the gutter dimension,
 * and then calls setupUI. setupUI deserializes the ExecuteTransaction and stacks the header, time
 * and date, confirmation number and affected-account rows into a vertical LinearLayout, placed
 * inside a ScrollView inside a RelativeLayout. The gutter field is the horizontal inset shared by
 * setupUI, affectedAccountsList and separator, so it must be set before any of them runs.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.implementadvice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem
import com.bridezo.pcapandroid.core.util.DateUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.ExecuteTransactionEntity
import com.bridezo.pcapandroid.util.UIUtils

import java.util.Date

class PCImplementAdviceConfirmationFragment : BaseFragment() {
    /**
     * Pixel value of R.dimen.gutter, used as left and right padding and as the separator margins;
     * it stays 0 until onCreateView reads it, so rows built earlier would have no side inset.
     */
    private var gutter: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setTitle(R.string.empower_mtr_implement_advice_confirmation)

        // The close icon is set only when the host is a BaseToolbarActivity; under any other host
        // this step is skipped.
        if (activity is BaseToolbarActivity) {
            (activity as BaseToolbarActivity?)!!.setBarIcon(R.drawable.ic_action_close)
        }

        // This must run before setupUI, because every row setupUI builds reads gutter.
        gutter = UIUtils.getDimension(requireContext(), R.dimen.gutter)

        return setupUI()
    }

    private fun setupUI(): View {
        // requireArguments throws if no arguments were set, and the non-null cast throws if the
        // key is missing or holds another type; the key is the simple class name, the same one
        // PCImplementAdviceFragment stores under.
        val executeTransaction = requireArguments().getSerializable(ExecuteTransactionEntity.ExecuteTransaction::class.java.simpleName)
                as ExecuteTransactionEntity.ExecuteTransaction
        val userAcccountIds = executeTransaction.affectedAccountIds

        val contentView = LinearLayout(requireContext())
        contentView.setPadding(0, UIUtils.dpToPixel(requireContext(), 32), 0, 0)
        contentView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        contentView.setBackgroundColor(PCColors.defaultBackgroundColor())
        contentView.orientation = LinearLayout.VERTICAL

        val header = DefaultTextView(requireContext())
        header.text = StringUtils.getResourceString(R.string.empower_mtr_implement_advice_confirmation_header)
        header.setPadding(gutter, 0, gutter, 0)
        // Bottom margins in dp are 30 under the header, 20 between each title and its value, and
        // 44 after each value, which visually separates the three groups.
        contentView.addView(header, buildLayoutParamsWithBottomMargin(30))

        val timeAndDateTitle = DefaultTextView(requireContext())
        timeAndDateTitle.text = StringUtils.getResourceString(R.string.empower_mtr_implement_advice_confirmation_time_and_date)
        timeAndDateTitle.setBold(true)
        timeAndDateTitle.setPadding(gutter, 0, gutter, 0)
        contentView.addView(timeAndDateTitle, buildLayoutParamsWithBottomMargin(20))

        val timeAndDateValue = DefaultTextView(requireContext())
        val effectiveTimeStampValue = executeTransaction.effectiveTimeStamp
        // effectiveTimeStamp goes into Date(long), so it is read as epoch milliseconds before
        // being formatted with TIME_AND_DATE_FORMAT.
        timeAndDateValue.text = DateUtils.convertDateToFormattedString(Date(effectiveTimeStampValue), TIME_AND_DATE_FORMAT, false)
        timeAndDateValue.setPadding(gutter, 0, gutter, 0)
        contentView.addView(timeAndDateValue, buildLayoutParamsWithBottomMargin(44))

        val confirmationNumberTitle = DefaultTextView(requireContext())
        confirmationNumberTitle.text = StringUtils.getResourceString(R.string.empower_mtr_implement_advice_confirmation_number)
        confirmationNumberTitle.setBold(true)
        confirmationNumberTitle.setPadding(gutter, 0, gutter, 0)
        contentView.addView(confirmationNumberTitle, buildLayoutParamsWithBottomMargin(20))

        val confirmationNumberValue = DefaultTextView(requireContext())
        confirmationNumberValue.text = executeTransaction.confirmationId.toString()
        confirmationNumberValue.setPadding(gutter, 0, gutter, 0)
        contentView.addView(confirmationNumberValue, buildLayoutParamsWithBottomMargin(44))

        val affectedPlansTitle = DefaultTextView(requireContext())
        affectedPlansTitle.text = StringUtils.getResourceString(R.string.empower_mtr_implement_advice_confirmation_affected_plans)
        affectedPlansTitle.setBold(true)
        affectedPlansTitle.setPadding(gutter, 0, gutter, 0)
        // This title gets no bottom margin, so the separator added next sits directly under it as
        // the divider above the first account row.
        contentView.addView(affectedPlansTitle)
        contentView.addView(separator())

        // The list is force-unwrapped, so a null affectedAccountIds throws here; an empty list
        // leaves an empty container under the title.
        contentView.addView(affectedAccountsList(userAcccountIds!!))

        val scrollView = ScrollView(requireContext())
        scrollView.addView(contentView)

        val relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        relativeLayout.addView(scrollView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ))

        return relativeLayout
    }

    /**
     * Looks up each id through AccountManager and skips ids with no matching account, so there can
     * be fewer rows than ids. Every shown account gets a list item followed by a separator, so the
     * last row also ends with a divider.
     */
    private fun affectedAccountsList(userAccountIds: List<Long>): View {
        val affectedAccountContainer = LinearLayout(requireContext())
        affectedAccountContainer.orientation = LinearLayout.VERTICAL
        for (userAccountId in userAccountIds) {
            val account = AccountManager.getInstance().getAccountWithUserAccountId(userAccountId) ?: continue

            val listItem = PCAccountListItem(requireContext())
            listItem.setTitle(account.firmName)
            listItem.setSubTitle(account.name)
            listItem.setValue(account.getFormattedBalance(true, true, 2))
            listItem.setSubValue(account.getFormattedLastRefreshedDate(true))
            // Keeps the item's own top and bottom padding and replaces only the sides with gutter,
            // so the rows line up with the text above.
            listItem.setPadding(gutter, listItem.paddingTop, gutter, listItem.paddingBottom)

            affectedAccountContainer.addView(listItem)
            affectedAccountContainer.addView(separator())
        }
        return affectedAccountContainer
    }

    /**
     * Builds a 1 dp, full-width line in the divider color, inset by gutter on both sides through
     * margins; its LinearLayout params match the LinearLayout parents it is added to.
     */
    private fun separator(): View {
        val separatorView = View(requireContext())
        separatorView.setBackgroundColor(PCColors.dividerColor())
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(requireContext(), 1))
        layoutParams.setMargins(gutter, 0, gutter, 0)
        separatorView.layoutParams = layoutParams

        return separatorView
    }

    /**
     * Returns full-width, wrap-content params with only a bottom margin, converting the dp
     * argument to pixels for the current density.
     */
    private fun buildLayoutParamsWithBottomMargin(dpMarginToSet: Int): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 0, 0, UIUtils.dpToPixel(requireContext(), dpMarginToSet))
        return layoutParams
    }

    companion object {
        /**
         * In date-pattern syntax, this gives month and day without leading zeros, a four-digit
         * year, a 12-hour hour, two-digit minutes and an AM/PM marker.
         */
        private const val TIME_AND_DATE_FORMAT = "M/d/yyyy h:mm aa"
    }
}
