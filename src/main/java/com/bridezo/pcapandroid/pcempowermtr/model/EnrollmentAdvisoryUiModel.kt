/*
 * Builds the enrollment advisory screen model from a list of enrollment confirmations, each paired
 * with a String key that the code never reads. from() combines three helpers: one maps every
 * confirmation to a per-sponsor account list, and two build single texts from only one
 * confirmation. Footer takeaways are split by position: index 0 feeds the shared takeaway text and
 * index 1 feeds each sponsor's footer. All HTML is parsed in compact mode.
 */
package com.bridezo.pcapandroid.pcempowermtr.model

import android.text.SpannableStringBuilder
import androidx.core.text.HtmlCompat
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.ui.table.RowData
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.enrollment.getAccountListRows
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentConfirmationBySponsorEntity

data class EnrollmentAdvisoryUiModel(
    val accountLists: List<SponsorAccountListData>,
    val takeawaysText: CharSequence,
    val ctaLabel: String,
    val disclaimerText: CharSequence
) {
    companion object {
        fun from(data: List<Pair<String, EnrollmentConfirmationBySponsorEntity.EnrollmentConfirmation>>): EnrollmentAdvisoryUiModel {
            return EnrollmentAdvisoryUiModel(
                getAccountLists(data),
                getTakeawayText(data),
                StringUtils.getResourceString(R.string.btn_agree),
                getDisclaimerText(data)
            )
        }

        /**
         * The account rows come from the keys of the confirmation's fee map, in that map's order.
         * The footer is null when a confirmation has fewer than two footer takeaways.
         */
        fun getAccountLists(data: List<Pair<String, EnrollmentConfirmationBySponsorEntity.EnrollmentConfirmation>>): List<SponsorAccountListData> {
            return data.map { (_, confirmation) ->
                SponsorAccountListData(
                    sponsorName = confirmation.sponsorName,
                    accounts = AccountManager.getInstance()
                        .getAccountListRows(confirmation.fee.keys.toList()),
                    footer = confirmation.footer.takeaways.getOrNull(1)
                )
            }
        }

        /**
         * Takes the first footer takeaway of the first confirmation that has one. For example, if
         * the first confirmation has none and the second has ["A","B"], the result is "A". If no
         * confirmation has a takeaway, an empty string is parsed.
         */
        fun getTakeawayText(data: List<Pair<String, EnrollmentConfirmationBySponsorEntity.EnrollmentConfirmation>>): CharSequence {
            return HtmlCompat.fromHtml(
                data.mapNotNull { (_, confirmation) ->
                    confirmation.footer.takeaways.firstOrNull()
                }.firstOrNull().orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        /**
         * Reads only the first confirmation, even when its disclaimer list is empty. Each
         * disclaimer takeaway is parsed from HTML and joined with blank lines, and with no data
         * the result is "". Link underlines are then removed from the result.
         */
        fun getDisclaimerText(data: List<Pair<String, EnrollmentConfirmationBySponsorEntity.EnrollmentConfirmation>>): CharSequence {
            return (data.map { (_, confirmation) ->
                confirmation.disclaimer.takeaways.joinTo(SpannableStringBuilder(), "\n\n") {
                    HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT)
                }
            }.firstOrNull() ?: "")
                .let { TextViewUtils.removeUrlSpanUnderlines(it) }
        }
    }

    /**
     * One entry per confirmation, in input order.
     */
    data class SponsorAccountListData(
        val sponsorName: CharSequence,
        val accounts: List<RowData>,
        val footer: CharSequence?
    )
}
