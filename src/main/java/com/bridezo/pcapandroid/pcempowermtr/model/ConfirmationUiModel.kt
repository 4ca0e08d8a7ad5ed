/*
 * Builds the display model for an enrollment confirmation screen from a map of sponsor
 * confirmations. The companion's from pulls the header text and bullet points from the first map
 * value only, turning their HTML into styled text. It builds the allocation table from every
 * value: one header row with two column labels, then the rows for each strategy.
 */
package com.bridezo.pcapandroid.pcempowermtr.model

import android.text.SpannableStringBuilder

import androidx.core.text.HtmlCompat

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.ui.table.HeaderData
import com.bridezo.pcapandroid.core.ui.table.RowData
import com.bridezo.pcapandroid.core.ui.table.SectionHeaderData
import com.bridezo.pcapandroid.core.ui.table.TableData
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrolledConfirmationBySponsorEntity
import com.bridezo.pcapandroid.util.FormatNumberUtils

data class ConfirmationUiModel(
    val headerTitleDisclaimerText: CharSequence,
    val descriptionText: CharSequence,
    val bulletPointTexts: List<CharSequence>,
    val allocationTableHeader: HeaderData,
    val allocationTableRows: List<TableData>
) {
    companion object {
        fun from(spData: Map<String, EnrolledConfirmationBySponsorEntity.EnrolledConfirmation>): ConfirmationUiModel {
            // first() throws NoSuchElementException on an empty map, so callers must pass at least
            // one confirmation.
            val confirmation = spData.values.first()
            return ConfirmationUiModel(
                formatTexts(confirmation.headline.titles),
                StringUtils.getResourceString(R.string.empower_mtr_enrollment_confirmation_description),
                getBulletPointTexts(confirmation.footer.takeaways),
                getAllocationTableHeader(),
                spData.values.flatMap { allocationTableRows(it.investmentStrategy) }
            )
        }

        fun formatTexts(texts: List<String>): CharSequence {
            // Each title is parsed from HTML and appended to one builder with a blank line between
            // titles, so ["A","B"] becomes "A\n\nB"; an empty list gives empty text.
            val text = texts.joinTo(SpannableStringBuilder(), "\n\n") { htmlText ->
                HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
            // Underlines are removed from URL spans across the whole joined text, not per title.
            return TextViewUtils.removeUrlSpanUnderlines(text)
        }

        fun getBulletPointTexts(takeaways: List<String>): List<CharSequence> {
            return takeaways.map {
                // Each takeaway is parsed on its own and keeps its input order, giving one
                // CharSequence per bullet.
                HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
        }

        fun getAllocationTableHeader(): HeaderData {
            // The two labels line up with the two cells of each RowData built in
            // allocationTableRows.
            return HeaderData(
                listOf(
                    StringUtils.getResourceString(R.string.empower_mtr_enrollment_confirmation_fund_table_header_left),
                    StringUtils.getResourceString(R.string.empower_mtr_enrollment_confirmation_fund_table_header_right)
                )
            )
        }

        // One section header per account, followed by its unrestricted recommended funds.
        fun allocationTableRows(strategy: Map<Long, EnrolledConfirmationBySponsorEntity.InvestmentStrategy>): List<TableData> {
            // The map key is passed as a user account id to the AccountManager singleton, and the
            // result's name is read directly.
            return strategy.flatMap { entry ->
                val accountName = AccountManager.getInstance().getAccountWithUserAccountId(entry.key).name
                // If every fund of an account is restricted, its section header still appears with
                // no rows under it.
                listOf(SectionHeaderData(listOf(accountName))) + entry.value.fundAllocation.recommended
                    .filter { !it.restricted }
                    .map { RowData(listOf(it.description, FormatNumberUtils.formatPercent(it.percentage, true, false, 1))) }
            }
        }
    }
}
