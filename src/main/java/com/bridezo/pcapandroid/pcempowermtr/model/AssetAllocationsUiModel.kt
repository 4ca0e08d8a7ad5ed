/*
 * Builds the view state for an asset-allocations screen from an enrollment confirmation. `from`
 * takes the first provider account id in the fee map and uses it to pick the investment strategy
 * and the fee record. It renders their HTML takeaways into styled text and turns the strategy's
 * allocation set into adapter items. The fee table header and rows come from helpers that branch
 * on isEmpowerOnline: the online path shows quarterly amount and rate as currency, and the other
 * path shows tiered asset prefixes with a percent rate. Every provider account id, not only the
 * first, feeds the account rows and userAccountIds.
 */
package com.bridezo.pcapandroid.pcempowermtr.model

import android.text.SpannableStringBuilder
import androidx.core.text.HtmlCompat
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry
import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.ui.table.HeaderData
import com.bridezo.pcapandroid.core.ui.table.RowData
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.enrollment.getAccountListRows
import com.bridezo.pcapandroid.pcfinancialplanning.model.FeeItem
import com.bridezo.pcapandroid.pcfinancialplanning.model.StrategyRecommendationAllocationComparison
import com.bridezo.pcapandroid.pcfinancialplanning.model.extension.mapAllocationSet
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentConfirmationBySponsorEntity.EnrollmentConfirmation
import com.bridezo.pcapandroid.pcinvestmentcheckup.ui.AssetClassAdapter.AssetClassItem
import com.bridezo.pcapandroid.util.FormatNumberUtils
import java.math.BigDecimal

// Data to drive the View
data class AssetAllocationsUiModel(
    val sponsorName: String,
    val accountRows: List<RowData>,
    val assetAllocationTableTakeaways: CharSequence?,
    val assetClassItems: List<AssetClassItem>,
    val feeTableTakeaways: CharSequence?,
    val feeTableHeader: HeaderData,
    val feeTableRows: List<RowData>,
    val userAccountIds: List<Long>
) {
    companion object {
        /**
         * Builds the model in one pass; strings come from resources through StringUtils, so this
         * runs where those resources can be looked up.
         */
        fun from(isEmpowerOnline: Boolean, enrollmentData: EnrollmentConfirmation): AssetAllocationsUiModel {

            // Null when the fee map is empty. Only this first id selects
            // the strategy and fees; the other ids only feed the account rows and userAccountIds.
            val firstProviderAccountId = enrollmentData.fee.keys.firstOrNull() // Assuming there is just one
            // Null when there is no first id or no strategy entry for it; then the allocation
            // takeaways stay null and assetClassItems is empty.
            val investmentStrategy = firstProviderAccountId?.let { enrollmentData.investmentStrategy[it] }

            // Each takeaway is rendered from HTML, then the results are joined
            val assetAllocationTableTakeaways = investmentStrategy?.takeaways?.foldIndexed(SpannableStringBuilder()) { index, builder, takeaway ->
                // Appending to a SpannableStringBuilder keeps each rendered takeaway's styling spans.
                if (index > 0) builder.append("\n")
                // An empty takeaways list still gives an empty builder rather than null. Compact
                // mode separates block elements with single line breaks.
                builder.append(HtmlCompat.fromHtml(takeaway, HtmlCompat.FROM_HTML_MODE_COMPACT))
            }

            val assetClassItems =
                investmentStrategy?.allocationSet?.toAdapterItems() ?: listOf()

            // Both sides look up the first entry of the fee map, so fees is null only when that
            // entry is missing or holds null.
            val fees = firstProviderAccountId?.let { enrollmentData.fee[it] } ?: enrollmentData.fee.entries.firstOrNull()?.value

            // An empty fee table is still passed on; feeTableRows then produces a placeholder row
            // instead of no rows.
            val feeTable = fees?.feeTable ?: listOf()

            // Same join as the allocation takeaways: three takeaways give text with two newlines
            // between them.
            val feeTableTakeAways = fees?.takeaways?.foldIndexed(SpannableStringBuilder()) { index, builder, takeaway ->
                if (index > 0) builder.append("\n")
                builder.append(HtmlCompat.fromHtml(takeaway, HtmlCompat.FROM_HTML_MODE_COMPACT))
            }

            val (feeName, feeValue) = getFeeTableHeader(isEmpowerOnline)

            // keys.toList follows the same iteration order as keys.firstOrNull above, so element 0
            // is the id that chose the strategy and fees.
            val providerAccountIds = enrollmentData.fee.keys.toList()

            return AssetAllocationsUiModel(
                sponsorName = enrollmentData.sponsorName,
                accountRows = AccountManager.getInstance().getAccountListRows(
                    providerAccountIds
                ),
                assetAllocationTableTakeaways = assetAllocationTableTakeaways,
                assetClassItems = assetClassItems,
                feeTableTakeaways = feeTableTakeAways,
                feeTableHeader = HeaderData(listOf(feeName, feeValue)),
                feeTableRows = feeTable.feeTableRows(isEmpowerOnline),
                userAccountIds = providerAccountIds
            )
        }

        // Helper Methods
        fun List<FeeItem>.feeTableRows(isEmpowerOnline: Boolean): List<RowData> {
            // An empty list gives a single row instead of an empty table, with the same no-fee or
            // no-rate text in both columns.
            return if (this.isEmpty()) {
                val noFeeText = (if (isEmpowerOnline) {
                    StringUtils.getResourceString(R.string.empower_no_fee)
                } else {
                    StringUtils.getResourceString(R.string.empower_no_rate)
                })
                listOf(
                    RowData(
                        listOf(
                            noFeeText, noFeeText
                        )
                    )
                )
            } else {
                // lastIndex is passed so each row can tell whether it is the first, a middle or
                // the top tier.
                this.mapIndexed { index, feeItem ->
                    RowData(
                        listOf(
                            feeTableLeftColumnText(isEmpowerOnline, feeItem, index, this.lastIndex),
                            feeTableRightColumnText(isEmpowerOnline, feeItem)
                        )
                    )
                }
            }
        }

        /**
         * Returns the left and right header texts as a pair; `from` destructures them into the
         * HeaderData list.
         */
        fun getFeeTableHeader(isEmpowerOnline: Boolean): Pair<String, String> {
            return if (isEmpowerOnline) {
                // Add advice asset allocation section headers
                StringUtils.getResourceString(R.string.empower_online_advice_asset_allocations_table_left_header) to StringUtils.getResourceString(
                    R.string.empower_online_advice_asset_allocations_table_right_header
                )
            } else {
                StringUtils.getResourceString(R.string.empower_mtr_asset_allocations_table_left_header) to StringUtils.getResourceString(
                    R.string.empower_mtr_asset_allocations_table_right_header
                )
            }
        }

        /**
         * Online rows show the quarterly amount, and other rows show the aum amount inside a tier
         * prefix chosen by position.
         */
        fun feeTableLeftColumnText(
            isEmpowerOnline: Boolean,
            fee: FeeItem,
            index: Int,
            lastIndex: Int
        ): String =
            if (isEmpowerOnline) {
                // The value is parsed from its text form into BigDecimal, so zero and negative
                // amounts both show the no-fee text instead of a currency.
                if (fee.quarterly.toString().toBigDecimal() <= BigDecimal.ZERO) {
                    StringUtils.getResourceString(R.string.empower_no_fee)
                } else {
                    FormatNumberUtils.formatCurrency(fee.quarterly, true, false, true, 2)
                }
            } else {
                // Unlike the online branch, this call passes 0 as its last argument.
                val amount = FormatNumberUtils.formatCurrency(fee.aum, true, false, true, 0)
                val resString = feeTablePrefix(index, lastIndex)
                // The prefix resource is formatted with the amount as its argument.
                StringUtils.getResourceString(resString, amount)
            }

        /**
         * With three tiers, indexes 0, 1 and 2 map to up-to, next and over. With one tier, index 0
         * equals lastIndex, and the first branch wins, giving up-to.
         */
        fun feeTablePrefix(index: Int, lastIndex: Int): Int =
            when (index) {
                0 -> R.string.empower_mtr_asset_allocations_table_assets_up_to_prefix
                lastIndex -> R.string.empower_mtr_asset_allocations_table_assets_over_prefix
                else -> R.string.empower_mtr_asset_allocations_table_assets_next_prefix
            }

        /**
         * The same rate field is shown as currency online and as a percent otherwise.
         */
        fun feeTableRightColumnText(isEmpowerOnline: Boolean, fee: FeeItem): String =
            if (isEmpowerOnline) {
                // Same zero-or-negative check as the quarterly column, applied to the rate.
                if (fee.rate.toString().toBigDecimal() <= BigDecimal.ZERO) {
                    StringUtils.getResourceString(R.string.empower_no_fee)
                } else {
                    FormatNumberUtils.formatCurrency(fee.rate, true, false, true, 2)
                }
            } else {
                FormatNumberUtils.formatPercent(fee.rate, true, false, 2)
            }

        /**
         * Each comparison from mapAllocationSet becomes one adapter item, with its allocation type
         * found from the holding name.
         */
        fun List<StrategyRecommendationAllocationComparison>.toAdapterItems():
                List<AssetClassItem> =
            this.mapAllocationSet().map {
                AssetClassItem(
                    allocationType = Classification.classificationAllocationTypeForHoldingName(it.name),
                    entry = AllocationComparisonEntry().apply {
                        difference = it.difference
                        name = it.name
                        targetAllocation = it.recommended
                        userAllocation = it.current
                    }
                )
            }
    }
}
