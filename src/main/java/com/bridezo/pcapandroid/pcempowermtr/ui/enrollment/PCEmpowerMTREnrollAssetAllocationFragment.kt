/*
 * Shows the asset-allocation step of the enrollment flow: the sponsor's accounts, a
 * current-versus-target asset class table, a fee table and optional takeaway texts, with a
 * Continue button. The screen is built in code inside a scroll view that stays hidden while
 * loading. Two activity-scoped ViewModels supply its data. The advisory one is asked for the
 * enrollment confirmation and drives the loading, error and model LiveData. The enrollment one
 * supplies the selected accounts and advances the flow. Each model that arrives is routed through
 * updateAssetAllocations, which reveals the content and fills every view through populateUI.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader
import com.bridezo.pcapandroid.core.ui.table.PCTextTableView
import com.bridezo.pcapandroid.core.ui.table.TableViewAdapter
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.model.AssetAllocationsUiModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentViewModel
import com.bridezo.pcapandroid.pcinvestmentcheckup.ui.AssetClassAdapter
import com.bridezo.pcapandroid.pcinvestmentcheckup.ui.AssetClassComparisonTableView
import com.bridezo.pcapandroid.pcinvestmentcheckup.ui.AssetClassItemView

import java.util.Locale

class PCEmpowerMTREnrollAssetAllocationFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views built below are added to rootView, which this method returns after the base
        // call.
        super.onCreateView(inflater, container, savedInstanceState)
        setTitle(R.string.empower_mtr_enrollment_target_allocation_title)
        val verticalGroupingOuterPadding = ViewUtils.verticalGroupingOuterPadding(context)
        val verticalGroupingInnerPadding = ViewUtils.verticalGroupingInnerPadding(context)
        val context = inflater.context
        val gutter = context.resources.getDimensionPixelSize(R.dimen.gutter)

        val scrollView = NestedScrollView(context)
        scrollView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        // The content starts hidden so that empty tables are never shown before the first loading
        // or model update.
        scrollView.visibility = View.GONE
        rootView.addView(scrollView)

        // Loading progress bar
        val progressBar = PCProgressBar(this.context)
        // These values are raw pixels, not density-independent units, so the spinner's on-screen
        // size varies with screen density.
        val progressBarParams = RelativeLayout.LayoutParams(150, 150).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        progressBar.layoutParams = progressBarParams
        progressBar.animate(false)
        rootView.addView(progressBar)

        // Shared ViewModels
        val advisoryViewModel = ViewModelProvider(requireActivity())[PCEmpowerMTREnrollmentAdvisoryViewModel::class.java]
        val enrollmentViewModel = ViewModelProvider(requireActivity())[PCEmpowerMTREnrollmentViewModel::class.java]

        // Linear layout
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        scrollView.addView(linearLayout)

        val accountListView = SponsorAccountListView(context)
        linearLayout.addView(accountListView)

        val assetAllocationTakeawaysView = DefaultTextView(context)
        assetAllocationTakeawaysView.setPadding(gutter, verticalGroupingOuterPadding, gutter, verticalGroupingInnerPadding)
        linearLayout.addView(assetAllocationTakeawaysView)

        val assetClassHeader = AssetClassComparisonHeaderView(context)
        // The adapter subclass reshapes the target column so that it lines up with the header's
        // weights.
        val mtrAssetClassAdapter = MTRAssetClassAdapter()
        val assetClassComparisonTable = AssetClassComparisonTableView(context, assetClassHeader, false, mtrAssetClassAdapter)
        linearLayout.addView(assetClassComparisonTable)

        val feeTakeawaysView = DefaultTextView(context)
        feeTakeawaysView.setPadding(gutter, verticalGroupingOuterPadding, gutter, verticalGroupingInnerPadding)
        linearLayout.addView(feeTakeawaysView)

        val feeTableAdapter = TableViewAdapter(listOf(2f, 1f))
        val feeTable = PCTextTableView(context, feeTableAdapter)
        linearLayout.addView(feeTable)

        // Button
        val continueButton = ButtonUtils.rectButtonWithTitle(context, R.string.btn_continue,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
        ButtonUtils.setLayoutParamMargins(continueButton, true)
        // Continuing does not check any data here; it only asks the shared enrollment ViewModel to
        // move on.
        continueButton.setOnClickListener { enrollmentViewModel.goToNextStep() }
        linearLayout.addView(continueButton)

        // Observers
        advisoryViewModel.loading.observe(viewLifecycleOwner) { loading ->
            progressBar.animate(loading)
            progressBar.visibility = if (loading) View.VISIBLE else View.GONE
            continueButton.isEnabled = !loading
            scrollView.visibility = if (loading) View.GONE else View.VISIBLE
        }

        // The dialog appears only when contentIfNotHandled yields a message. Dismissing it
        // finishes the whole activity, which ends the enrollment flow rather than returning to
        // this step.
        advisoryViewModel.errorMessage.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let { errorMessage ->
                AlertUtils.displayGenericErrorDialog(requireActivity(), null, errorMessage,
                    { _, _ -> requireActivity().finish() })
            }
        }

        // Views are handed to the observer directly, because they are local to onCreateView and
        // not kept as fields.
        advisoryViewModel.assetAllocationsUiModel.observe(viewLifecycleOwner,
            PCEmpowerMTREnrollAssetAllocationObserver(scrollView, this, accountListView, assetAllocationTakeawaysView,
                assetClassComparisonTable, feeTable, feeTakeawaysView))

        // The key is null when the fragment was created without arguments or with a null sponsor.
        // It is passed through unchanged along with the online-advice flag and the selected
        // account ids.
        val sponsorKey = arguments?.getString(ARG_SPONSOR_KEY)
        advisoryViewModel.getEnrollmentConfirmationBySponsor(enrollmentViewModel.isOnlineAdvice,
            enrollmentViewModel.selectedAccountIds, sponsorKey)
        return rootView
    }

    /**
     * Fills every section from one model. It is called only through updateAssetAllocations, so it
     * runs on each model emission and overwrites the previous contents.
     */
    private fun populateUI(model: AssetAllocationsUiModel, accountListView: SponsorAccountListView,
                           assetAllocationTakeawaysView: DefaultTextView, assetClassComparisonTable: AssetClassComparisonTableView,
                           feeTable: PCTextTableView, feeTakeawaysView: DefaultTextView) {
        accountListView.setData(model.sponsorName,
            StringUtils.getResourceString(R.string.empower_mtr_enrollment_asset_allocation_subtitle, model.sponsorName),
            rowData = model.accountRows)

        // Null or blank takeaway text hides the view completely, so its padding does not leave an
        // empty gap.
        if (!model.assetAllocationTableTakeaways.isNullOrBlank()) {
            assetAllocationTakeawaysView.visibility = View.VISIBLE
            assetAllocationTakeawaysView.text = model.assetAllocationTableTakeaways
        } else {
            assetAllocationTakeawaysView.visibility = View.GONE
        }

        // With an empty item list, the comparison table is not updated and keeps whatever it
        // showed before.
        if (model.assetClassItems.isNotEmpty()) {
            assetClassComparisonTable.setData(model.assetClassItems)
        }

        // The fee table is always set, even when the header or rows are empty.
        feeTable.setData(model.feeTableHeader, model.feeTableRows)

        if (!model.feeTableTakeaways.isNullOrBlank()) {
            feeTakeawaysView.visibility = View.VISIBLE
            feeTakeawaysView.text = model.feeTableTakeaways
        } else {
            feeTakeawaysView.visibility = View.GONE
        }
    }

    /**
     * The empty body skips the superclass implementation, so this screen adds nothing to the
     * options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {}

    /**
     * A fixed, non-sorting header with asset class, current and target columns, uppercased with
     * the root locale so that locale-specific casing rules do not change the labels. The passed
     * resources argument is ignored in favour of the view's own resources.
     */
    class AssetClassComparisonHeaderView(context: Context) : HoldingSortHeader(context) {
        override fun initializeSortHeaderItems(resources: Resources?, isExpanded: Boolean) {
            // The three columns are weighted 0.4, 0.3 and 0.4. The row adapter below gives the
            // target label the same 0.4 weight.
            addUnsortHeaderItem(this.resources.getString(R.string.asset_class).uppercase(Locale.ROOT), false,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .4f))
            addUnsortHeaderItem(this.resources.getString(R.string.current).uppercase(Locale.ROOT), true,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .3f))
            addUnsortHeaderItem(this.resources.getString(R.string.target).uppercase(Locale.ROOT), true,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .4f))
            setTextBold(false)
        }
    }

    /**
     * Reuses the base asset class rows but gives the target label a 0.4-weight width with gutter
     * margins on every side, matching the header's last column.
     */
    class MTRAssetClassAdapter : AssetClassAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            val gutter = parent.resources.getDimensionPixelSize(com.bridezo.pcapandroid.pcinvestmentcheckup.R.dimen.gutter)
            // The cast assumes the base adapter always builds AssetClassItemView rows. Any other
            // view type would throw here.
            val targetAllocationLabel = (viewHolder.itemView as AssetClassItemView).targetAllocationLabel
            val targetAllocationLayoutParams = LinearLayout
                .LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .4f)
            targetAllocationLayoutParams.setMargins(gutter, gutter, gutter, gutter)
            targetAllocationLabel.layoutParams = targetAllocationLayoutParams
            return viewHolder
        }
    }

    companion object {
        /**
         * The same key is written by newInstance and read in onCreateView.
         */
        const val ARG_SPONSOR_KEY = "ARG_SPONSOR_KEY"

        /**
         * Body of the asset allocations observer (PCEmpowerMTREnrollAssetAllocationObserver).
         */
        @JvmStatic
        fun updateAssetAllocations(scrollView: NestedScrollView, fragment: PCEmpowerMTREnrollAssetAllocationFragment,
                                   accountListView: SponsorAccountListView, assetAllocationTakeawaysView: DefaultTextView,
                                   assetClassComparisonTable: AssetClassComparisonTableView, feeTable: PCTextTableView,
                                   feeTakeawaysView: DefaultTextView, model: AssetAllocationsUiModel) {
            // Showing the scroll view here reveals the content even if no loading update has
            // arrived yet.
            scrollView.visibility = View.VISIBLE
            fragment.populateUI(model, accountListView, assetAllocationTakeawaysView, assetClassComparisonTable,
                feeTable, feeTakeawaysView)
        }
        /**
         * The sponsor key is kept in the fragment arguments, so it is available again after the
         * fragment is recreated.
         */
        fun newInstance(sponsorKey: String?): Fragment = PCEmpowerMTREnrollAssetAllocationFragment().apply {
            arguments = bundleOf(Pair(ARG_SPONSOR_KEY, sponsorKey))
        }
    }
}
