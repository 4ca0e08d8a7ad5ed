/*
 * Shows the income sources step of enrollment as one form list and runs a two-stage submit.
 * onSubmit hides the keyboard and asks the view model to save the person. If that succeeds and the
 * user has context profiles, a salary update runs next, and the screen advances only when that
 * update reports true. Without profiles it advances right away. A failed person save posts failed
 * analytics and calls onSubmitError. The header, background and footer overrides adjust the layout
 * for sub lists.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.UIUtils

class PCEmpowerIncomeSourcesFragment : BaseEnrollmentFormFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setTitle(R.string.empower_mtr_enrollment_income_sources)

        return view
    }

    override fun createViewModel(): PCFormFieldListCoordinatorViewModel {
        // Scoped to this fragment, so each step gets its own form model. init builds the prompt
        // list and must run before the list is read.
        val vm = ViewModelProvider(this).get(PCEmpowerIncomeSourcesViewModel::class.java)
        vm.init()
        return vm
    }

    override fun createSubListHeaderView(vm: PCFormFieldListViewModel): View? {
        // Only sub lists get a header. The single list that init builds is not a sub list, so for
        // it this returns null.
        if (vm.isSubList) {
            val topTitle: DefaultTextView = DefaultTextView(context)
            val pad = topTitle.resources.getDimensionPixelSize(R.dimen.gutter)
            TextViewUtils.applyDefaultTextColor(topTitle)
            topTitle.setPadding(pad, pad, pad, pad)
            topTitle.setExtraSmallTextSize()
            topTitle.setBold(true)
            topTitle.text = StringUtils.getResourceString(R.string.empower_mtr_enrollment_income_sources)
            return topTitle
        }
        return null
    }

    override fun onSubmit() {
        UIUtils.hideSoftKeyboard(activity, view)

        // If the model is of another type, this returns without submitting.
        val viewModel = viewModel as? PCEmpowerIncomeSourcesViewModel ?: return

        // Removes observers left from an earlier submit so repeated taps do not stack callbacks
        // and advance more than once. A result still held from an earlier submit is delivered
        // during observe() and skipped.
        viewModel.updatePersonResult.removeObservers(viewLifecycleOwner)
        var observing = false
        viewModel.updatePersonResult.observe(viewLifecycleOwner, { success ->
            if (!observing) return@observe
            if (success) {
                //check if there are income to update else submission is finished
                if (viewModel.showIncomeSources()) {
                    // Cleared first so that repeated submits leave only one salary observer. The
                    // salary outcome, not the person save, then drives analytics and advancing.
                    viewModel.updateSalarySuccessful.removeObservers(viewLifecycleOwner)
                    viewModel.updateSalarySuccessful.observe(viewLifecycleOwner, {
                        if (it) {
                            postSubmitFormAnalytics(true)
                            onSubmitSuccess()
                        }
                    })
                    viewModel.updateEmpowerContextSalary()
                } else {
                    postSubmitFormAnalytics(true)
                    onSubmitSuccess()
                }
            } else {
                postSubmitFormAnalytics(false)
                onSubmitError()
            }
        })
        observing = true

        viewModel.submit()
    }

    /**
     * A tinted background is used when there are several lists or any sub list. The one plain list
     * from init gets the default color.
     */
    override fun getScrollViewBackgroundColor(): Int =
        if (viewModel.listViewModels.size > 1 || viewModel.listViewModels.any { it.isSubList }) PCColors.controlBackgroundTintColor() else PCColors.defaultBackgroundColor()


    override fun updateGroupListFooterData() {
        super.updateGroupListFooterData()
        // Stretched to full width and given the default color, so the footer stays plain even when
        // the scroll background is tinted.
        footerView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        footerView.setBackgroundColor(PCColors.defaultBackgroundColor())
    }

    override fun createAmountRemainingFooterView(groupId: Int): DefaultTextView {
        val promptfooterView = super.createAmountRemainingFooterView(groupId)
        // Zero height keeps the view in the layout but hides it.
        promptfooterView.height = 0
        return promptfooterView
    }
}
