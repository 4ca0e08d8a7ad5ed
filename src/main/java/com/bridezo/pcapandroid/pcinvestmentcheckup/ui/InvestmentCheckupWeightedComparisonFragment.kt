/*
 * Shows a user's weights beside one of two benchmark weightings, chosen with a two-tab segmented
 * control, as a base for detail fragments. createVisualContentView builds the comparison view and
 * sets up the tab labels and colors. It routes each tab selection to onSelectedIndexChanged, which
 * stores selectedPosition and reruns populateUI. Subclasses read selectedPosition in their own
 * populateUI to choose which data to show.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection

abstract class InvestmentCheckupWeightedComparisonFragment: ICDetailBaseFragment() {
    /**
     * Assigned only in createVisualContentView, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var comparisonListView: StocksWeightedComparisonSectionView
        private set
    /**
     * 0 means the tactical weighting tab and 1 the index tab, matching the label order set in
     * createVisualContentView.
     */
    var selectedPosition = 0
    override fun createVisualContentView(): View {
        // context!! throws if the fragment is not attached when the view is built.
        comparisonListView = StocksWeightedComparisonSectionView(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                topMargin = contentPadding
            }

            // Labels and colors pair up by index, so their order must match the 0/1 checks that
            // subclasses make on selectedPosition.
            segmentedControl.setupSegmentControl(
                listOf(resources.getString(R.string.tactical_weighting), resources.getString(R.string.index_s_and_p)),
                listOf(PCColors.TARGET_WEIGHTING_DATA, PCColors.SELECTED_STOCK))
            segmentedControl.setTabSelectedListener(
                { tab, position ->
                    onSelectedIndexChanged(position)
                }
            )
        }

        return comparisonListView
    }

    override fun populateUI() {
        super.populateUI()
        // Selects the stored tab only when the control disagrees with selectedPosition; when they
        // already match, the explanation's top margin is zeroed instead.
        if (comparisonListView.segmentedControl.indexForSelection != selectedPosition) {
            comparisonListView.segmentedControl.select(selectedPosition)
        } else {
            // The cast throws ClassCastException unless explanationView's layout params are
            // LinearLayout.LayoutParams.
            explanationView.layoutParams = (explanationView.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 0
            }
        }
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.stock.actions
    }

    fun onSelectedIndexChanged(position: Int) {
        this.selectedPosition = position
        populateUI()
    }
}
