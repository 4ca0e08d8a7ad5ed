/*
 * Fills the shared weighted-comparison screen with stock style data as nine rows, crossing large,
 * mid and small cap with value, core and growth. The inherited selectedPosition picks the
 * comparison everywhere. At 0 the user's weights are compared with the tactical target in the
 * target-weighting color; any other value compares them with the S&P 500 in the selected-stock
 * color. The takeaway and explanation texts follow the same choice. populateUI rebuilds the rows
 * each time it runs, after the base class's own work.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.model.Classification.HoldingClassificationStockStyle
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupStock

class StyleSectionFragment : InvestmentCheckupWeightedComparisonFragment() {

    override fun onResume() {
        super.onResume()
        // Set on each resume so the title is restored whenever the fragment comes back to the
        // foreground.
        setTitle(resources.getString(R.string.ic_stocks_style_section))
    }

    override fun populateUI() {
        // The base implementation runs first; the rows below are then set from the current
        // selectedPosition.
        super.populateUI()
        setData(
                userData = investmentCheckup.stock.marketCap.user,
                comparisonData = if (selectedPosition == 0) {
                    investmentCheckup.stock.marketCap.tactical
                } else {
                    investmentCheckup.stock.marketCap.SP500
                },
                color = if (selectedPosition == 0) {
                    PCColors.TARGET_WEIGHTING_DATA
                } else {
                    PCColors.SELECTED_STOCK
                }
        )
    }

    override fun getTakeaway(): String {
        // Uses the same position test as populateUI, so the text matches the rows shown.
        return if (selectedPosition == 0) {
            investmentCheckup.stock.marketCap.takeaway
        } else {
            investmentCheckup.stock.marketCap.takeawaySP500
        }
    }

    override fun getExplanation(): String {
        return if (selectedPosition == 0) {
            investmentCheckup.stock.marketCap.explanation
        } else {
            investmentCheckup.stock.marketCap.explanationSP500
        }
    }

    /**
     * Replaces the adapter's items with a new nine-row list in fixed order: large, mid, then small
     * cap, each as value, core, growth. Each row pairs the user's and the comparison's value for
     * the same style under one label, and all rows share one color. Both data objects must carry
     * all nine fields; nothing is filtered or sorted.
     */
    private fun setData(userData: InvestmentCheckupStock.StyleSubSection.StyleData,
                        comparisonData: InvestmentCheckupStock.StyleSubSection.StyleData,
                        color: Int) {
        comparisonListView.comparisonListAdapter.items = listOf(
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.LARGE_CAP_VALUE),
                        userData.largeCapValue,
                        comparisonData.largeCapValue,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.LARGE_CAP_CORE),
                        userData.largeCapCore,
                        comparisonData.largeCapCore,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.LARGE_CAP_GROWTH),
                        userData.largeCapGrowth,
                        comparisonData.largeCapGrowth,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.MID_CAP_VALUE),
                        userData.midCapValue,
                        comparisonData.midCapValue,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.MID_CAP_CORE),
                        userData.midCapCore,
                        comparisonData.midCapCore,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.MID_CAP_GROWTH),
                        userData.midCapGrowth,
                        comparisonData.midCapGrowth,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.SMALL_CAP_VALUE),
                        userData.smallCapValue,
                        comparisonData.smallCapValue,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.SMALL_CAP_CORE),
                        userData.smallCapCore,
                        comparisonData.smallCapCore,
                        color
                ),
                ICStocksWeightedComparisonAdapter.WeightComparisonRowData(
                        getStyleName(HoldingClassificationStockStyle.SMALL_CAP_GROWTH),
                        userData.smallCapGrowth,
                        comparisonData.smallCapGrowth,
                        color
                )
        )
    }

    /**
     * Maps a HoldingClassificationStockStyle id to a string resource id through Classification,
     * then resolves it with the fragment's resources, so the fragment must be attached.
     */
    private fun getStyleName(id: Int): String {
        return resources.getString(Classification.classificationStyleNameForStockStyle(id))
    }

}
