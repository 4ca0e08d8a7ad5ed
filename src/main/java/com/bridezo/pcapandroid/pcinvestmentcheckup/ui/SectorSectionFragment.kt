/*
 * Fills the weighted comparison list with ten US sector rows and sets the screen title on resume.
 * Each row shows the user's sector weight beside the tactical weights when selectedPosition is 0,
 * or the S&P 500 weights otherwise. The takeaway and explanation texts switch on the same
 * position. The row color follows the segment color of the chosen tab.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.model.Classification.HoldingClassificationUSSector
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupStock

class SectorSectionFragment: InvestmentCheckupWeightedComparisonFragment() {
    override fun onResume() {
        super.onResume()
        // Uses resources, which requires the fragment to be attached.
        setTitle(resources.getString(R.string.ic_stocks_sector_section))
    }

    override fun populateUI() {
        // Runs the base populateUI before the rows are rebuilt.
        super.populateUI()
        val user = investmentCheckup.stock.sector.user
        // Any position other than 0 falls through to SP500, so position 1 and any larger value
        // both pick the index data.
        val compare = if (selectedPosition == 0) investmentCheckup.stock.sector.tactical else investmentCheckup.stock.sector.SP500
        // Uses the same colors, in the same order, as the segmented control, so the bars match the
        // selected tab.
        setData(user, compare, if (selectedPosition == 0) PCColors.TARGET_WEIGHTING_DATA else PCColors.SELECTED_STOCK)
    }

    override fun getTakeaway(): String {
        // Position 0 gives the tactical takeaway; any other position gives the S&P 500 one.
        return if (selectedPosition == 0) investmentCheckup.stock.sector.takeaway else investmentCheckup.stock.sector.takeawaySP500
    }

    override fun getExplanation(): String {
        // Position 0 gives the tactical explanation; any other position gives the S&P 500 one.
        return if (selectedPosition == 0) investmentCheckup.stock.sector.explanation else investmentCheckup.stock.sector.explanationSP500
    }

    /**
     * Builds one row per sector, pairing the user value with the comparison value of the same
     * field; all rows share one color.
     */
    private fun setData(user: InvestmentCheckupStock.SectorSubSection.SectorData,
                        compare: InvestmentCheckupStock.SectorSubSection.SectorData,
                        color: Int) {
        // Sector ids as used by Classification.classificationUSSectorNameForHoldingType
        val sectorList =
            listOf(
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.COMMUNICATION_SERVICES), user.communication, compare.communication, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.CONSUMER_CYCLICAL), user.consumerCyclicals, compare.consumerCyclicals, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.CONSUMER_DEFENSIVE), user.consumerDefensive, compare.consumerDefensive, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.ENERGY), user.energy, compare.energy, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.FINANCIAL_SERVICES), user.financials, compare.financials, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.HEALTHCARE), user.healthCare, compare.healthCare, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.INDUSTRIALS), user.industrials, compare.industrials, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.BASIC_MATERIALS), user.materials, compare.materials, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.TECHNOLOGY), user.technology, compare.technology, color),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(getSectorName(HoldingClassificationUSSector.UTILITIES), user.utilities, compare.utilities, color)
            )
        // The order of the list literal does not set the display order, because the adapter
        // receives the rows re-sorted by itemClassId. Assigning items replaces the adapter's whole
        // list.
        comparisonListView.comparisonListAdapter.items = sectorList.sortedBy { it.itemClassId }
    }

    /**
     * Maps a sector id to a string resource through Classification and resolves it with the
     * fragment's resources.
     */
    private fun getSectorName(id: Int): String {
        return resources.getString(Classification.classificationUSSectorNameForHoldingType(id))
    }
}
