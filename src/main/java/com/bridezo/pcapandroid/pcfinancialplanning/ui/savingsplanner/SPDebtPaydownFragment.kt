/*
 * Builds the debt paydown detail screen on top of the shared detail base. While the base builds
 * the layout, it calls setupResourceView and setupAccountList, which add a chart and a
 * three-column table header to the shared vertical container, above the base's account list. When
 * the base's loading observer sees data, updateUI fills the chart from the header data and
 * resource points, and fills the list through a new adapter. It hides the header and list when the
 * account list is empty. mViewModel must be an SPDebtPaydownViewModel, because both methods cast
 * it to that type.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.chart.DebtPaydownHeaderChart
import com.bridezo.pcapandroid.core.ui.sort.SortHeader
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerAccountInfo
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.plot.datapoint.PCDataPoint

class SPDebtPaydownFragment : SPDetailBaseFragment() {

    private lateinit var chartView: DebtPaydownHeaderChart
    private lateinit var tableHeader: DebtAccountSortHeader

    /**
     * Scoped to the activity, so this fragment and any other fragment of the same activity get the
     * same view model instance.
     */
    override fun initializeModel(): SPDetailBaseViewModel {
        return ViewModelProvider(requireActivity()).get(SPDebtPaydownViewModel::class.java)
    }

    /**
     * Runs inside setupUI after setupHeader and before setupSummary, so the chart becomes the
     * first child of rootContainer, above the takeaway text and the account table.
     */
    override fun setupResourceView() {
        context!!.let { context ->
            val chart = DebtPaydownHeaderChart(context)
            val chartHeight = UIUtils.getDimension(chart.context, R.dimen.debt_paydown_chart_height)
            chart.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    chartHeight)
            rootContainer.addView(chart)
            chartView = chart
        }
    }

    override fun updateUI() {
        super.updateUI()
        // With no header data the chart is left as it was, so an update without header data keeps
        // whatever the chart last showed.
        if (mViewModel.getHeaderData() != null) {
            val value: String = mViewModel.getHeaderData().value
            val subValue: String = mViewModel.getHeaderData().subValue
            val dataList: List<PCDataPoint> = (mViewModel as SPDebtPaydownViewModel).getResourceData()
            chartView.setData(value, subValue, dataList)
        }

        (mViewModel.getAccountListData().accountList)?.apply {
            // A null account list skips this whole block, so the header and list keep their
            // previous visibility, which is GONE until a non-empty list has arrived.
            if (isNotEmpty()) {
                tableHeader.visibility = View.VISIBLE
                accountsRecyclerView.apply {
                    // Each update installs a new adapter rather than refreshing the old one, so
                    // scroll state inside the list is not carried over.
                    adapter = DebtAccountAdapter().apply {
                        setData(mViewModel.getAccountListData().accountList)
                    }
                    visibility = View.VISIBLE
                }
            } else {
                tableHeader.visibility = View.GONE
                accountsRecyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * The header is added before super builds the RecyclerView so that it sits directly above the
     * list; it also must exist before updateUI, which reads tableHeader.
     */
    override fun setupAccountList() {
        context!!.let { context ->
            val tableHeaderData = (mViewModel as SPDebtPaydownViewModel).getAccountTableHeaders()
            tableHeader = DebtAccountSortHeader(context, tableHeaderData).apply {
                visibility = View.GONE
                rootContainer.addView(this)
                val tableParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                // Top padding is twice the gutter dimension, with no side or bottom padding.
                setPadding(0, mSmallPadding*2, 0, 0)
                layoutParams = tableParams
            }
        }
        super.setupAccountList()
    }

    /**
     * Three header cells with zero width and weights 40, 30 and 30 share the row in that ratio;
     * the title cell gets false as the second argument, and the two value cells get true.
     */
    class DebtAccountSortHeader
    (context: Context, tableHeaderData: SPDetailBaseViewModel.TableHeaderData) : SortHeader(context) {

        init {
            addUnsortHeaderItem(
                    tableHeaderData.titleName,
                    false,
                    LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            40f)
            )

            addUnsortHeaderItem(
                    tableHeaderData.middleValueName,
                    true,
                    LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            30f)
            )

            addUnsortHeaderItem(
                    tableHeaderData.valueName,
                    true,
                    LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            30f)
            )
        }
    }

    /**
     * Shows one DebtAccountListItem row per account in the list it was last given.
     */
    class DebtAccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var debtAccountItems: List<SavingsPlannerAccountInfo> = emptyList()

        /**
         * There is a single view type, so every holder wraps a new DebtAccountListItem.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DataViewHolder(DebtAccountListItem(parent.context))
        }

        override fun getItemCount(): Int {
            return debtAccountItems.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = debtAccountItems[position]
            // This cast holds because onCreateViewHolder only ever creates DataViewHolder
            // instances.
            val dataViewHolder = holder as DataViewHolder
            dataViewHolder.item.setData(info)
        }

        /**
         * Stores the given list reference and redraws every row; an empty list gives a count of
         * zero.
         */
        fun setData(debtAccountsInput: List<SavingsPlannerAccountInfo>) {
            debtAccountItems = debtAccountsInput
            notifyDataSetChanged()
        }

        class DataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val item = view as DebtAccountListItem
        }
     }
}
