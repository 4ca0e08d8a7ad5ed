/*
 * Shows the implement-advice screen, built entirely in code: explanatory text, a two-column table
 * of funds and target allocations from PCImplementAdviceViewModel, and a button that asks the view
 * model to execute the transaction. onCreateView gets a fragment-scoped view model and an
 * activity-scoped navigation view model, then calls setupUI, which builds the views and calls
 * initObservers. The observers react to three LiveData streams: a successful execution opens
 * PCImplementAdviceConfirmationFragment, the loading flag toggles a centered progress bar and the
 * button, and an error shows a dialog that finishes the activity.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.implementadvice

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.table.HeaderData
import com.bridezo.pcapandroid.core.ui.table.PCTextTableView
import com.bridezo.pcapandroid.core.ui.table.TableViewAdapter
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.ExecuteTransactionEntity
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.util.UIUtils

class PCImplementAdviceFragment : BaseFragment() {
    private lateinit var navigationViewModel: FPNavigationViewModel
    /**
     * This is created in setupUI and read by the loading observer; touching it before setupUI runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var progressBar: PCProgressBar
    private lateinit var fundTableView: PCTextTableView
    private lateinit var viewModel: PCImplementAdviceViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setTitle(R.string.empower_mtr_implement_advice)
        // Scoped to this fragment, while the next line uses the activity scope, so
        // navigationViewModel is the instance shared with other fragments in the same activity.
        viewModel = ViewModelProvider(this).get(PCImplementAdviceViewModel::class.java)
        navigationViewModel = ViewModelProvider(requireActivity()).get(MTRNavigationViewModel::class.java)

        return setupUI()
    }

    private fun setupUI(): View {
        val gutter = UIUtils.getDimension(requireContext(), R.dimen.gutter)

        val contentView = LinearLayout(requireContext())
        contentView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
        )
        contentView.setBackgroundColor(PCColors.defaultBackgroundColor())
        contentView.orientation = LinearLayout.VERTICAL

        // A 150 by 150 pixel spinner centered through a RelativeLayout rule; animate(false) keeps
        // it still until the loading observer switches it on.
        progressBar = PCProgressBar(context)
        val params = RelativeLayout.LayoutParams(150, 150)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressBar.layoutParams = params
        progressBar.animate(false)

        val header = DefaultTextView(requireContext())
        header.text = header.context.getString(R.string.empower_mtr_implement_advice_takeaway)
        header.setPadding(gutter, 0, gutter, 0)
        contentView.addView(header, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, 0, 0, ViewUtils.verticalGroupingInnerPadding(context))
        })

        fundTableView = PCTextTableView(
            requireContext(),
            TableViewAdapter(listOf(3f, 2f))
        )
        // Rows come from the view model once, at build time; the shown code never refills the
        // table afterwards.
        fillFundsTable(fundTableView)
        contentView.addView(fundTableView)

        val executeTransactionButton = ButtonUtils.rectButtonWithTitle(requireActivity(), R.string.empower_mtr_implement_advice_button,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
        // The click only starts the request; its result comes back through the executeTransaction
        // LiveData observed in initObservers.
        executeTransactionButton.setOnClickListener { viewModel.executeTransaction() }
        contentView.addView(executeTransactionButton, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(
                gutter, ViewUtils.verticalGroupingOuterPadding(context),
                gutter, ViewUtils.verticalGroupingInnerPadding(context)
            )
        })

        val scrollView = ScrollView(requireContext())
        scrollView.addView(contentView)
        // The progress bar is added after the scroll view, so it draws on top of the content.
        rootView.addView(scrollView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        rootView.addView(progressBar)

        // Runs after progressBar exists and uses viewLifecycleOwner, so the observers stop when
        // this view is destroyed.
        initObservers()

        return rootView
    }

    private fun initObservers() {
        viewModel.executeTransaction.observe(viewLifecycleOwner, { event ->
            event.contentIfNotHandled?.let {
                val data = it.spData
                // Acts only when contentIfNotHandled returns content with non-null spData under a
                // BaseToolbarActivity; in any other case the result is ignored.
                if (activity is BaseToolbarActivity && data != null) {
                    val toolbarActivity = activity as BaseToolbarActivity?
                    toolbarActivity!!.clearFragmentBackStack()

                    val confirmationFragment = PCImplementAdviceConfirmationFragment()
                    val confirmationFragmentArgs = Bundle()
                    // The key must match the simple class name
                    // PCImplementAdviceConfirmationFragment reads in setupUI, or its cast there
                    // throws.
                    confirmationFragmentArgs.putSerializable(ExecuteTransactionEntity.ExecuteTransaction::class.java.simpleName, data)
                    toolbarActivity.addRootFragment(confirmationFragment, confirmationFragmentArgs)
                }
            }
        })

        viewModel.loading.observe(viewLifecycleOwner, { loading ->
            progressBar.animate(loading)
            // While loading, the spinner shows and the UI elements are disabled, which blocks
            // repeated taps on the execute button until the flag turns false.
            if (loading) {
                progressBar.visibility = View.VISIBLE
                setUIElementsEnabled(false)
            } else {
                progressBar.visibility = View.GONE
                setUIElementsEnabled(true)
            }
        })

        viewModel.errorStatus.observe(viewLifecycleOwner, { event ->
            event.contentIfNotHandled?.let {
                // The error content becomes the dialog message, and the dialog's listener finishes
                // the whole activity, so any error ends this flow.
                AlertUtils.displayGenericErrorDialog(requireActivity(), null, it,
                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                        requireActivity().finish()
                    })
            }
        })
    }

    /**
     * Builds a two-label header of fund and target allocation and passes it to the table with the
     * rows from viewModel.fundTableRows().
     */
    private fun fillFundsTable(table: PCTextTableView) {
        val fundTableHeaderData = HeaderData(
            listOf(
                StringUtils.getResourceString(R.string.fund),
                StringUtils.getResourceString(R.string.target_allocation)
            )
        )

        table.setData(fundTableHeaderData, viewModel.fundTableRows())
    }
}
