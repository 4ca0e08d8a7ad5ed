/*
 * Builds the enrollment confirmation screen in code: a hidden scroll view holding texts, a bullet
 * list, an allocation table and a Continue button, plus a centered progress bar, both added to the
 * fragment's root view. Content, loading state and errors come from a view model scoped to this
 * fragment, while the view model scoped to the activity supplies the selected account IDs and
 * handles Continue. All observers are attached before the fetch starts, so its results reach the
 * views. updateConfirmation fills the views from a ConfirmationUiModel and then reveals the scroll
 * view.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.table.PCTextTableView
import com.bridezo.pcapandroid.core.ui.table.TableViewAdapter
import com.bridezo.pcapandroid.core.ui.widget.BulletListView
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.model.ConfirmationUiModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentViewModel
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.UIUtils

class PCEmpowerMTREnrollmentConfirmationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        setTitle(R.string.empower_mtr_enrollment_confirmed_title)

        val gutter = inflater.context.resources.getDimensionPixelSize(R.dimen.gutter)

        val activity = requireActivity()
        // Scoped to the activity, so this instance is shared with other fragments of the same
        // activity; its selected account IDs feed the fetch below, and its goToNextStep handles
        // Continue.
        val viewModel = ViewModelProvider(activity).get(PCEmpowerMTREnrollmentViewModel::class.java)
        // Scoped to this fragment, so its LiveData and state are separate from the activity-scoped
        // model.
        val enrolledConfirmationViewModel = ViewModelProvider(this).get(PCEmpowerMTREnrolledConfirmationViewModel::class.java)

        // Fragment's root container; "rootView" alone inside apply would resolve to the child's View.getRootView()
        val fragmentRootView = this.rootView

        val scrollView = NestedScrollView(inflater.context).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // Starts hidden; only updateConfirmation makes it visible, so until content arrives at
            // most the progress bar shows.
            visibility = View.GONE
            fragmentRootView.addView(this)
        }

        val pgLoading = PCProgressBar(context).apply {
            // RelativeLayout.LayoutParams takes raw pixels, so this size does not scale with
            // screen density.
            layoutParams = RelativeLayout.LayoutParams(150, 150).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            // Starts stopped; the loading observer turns animation on and off together with
            // visibility.
            animate(false)
            fragmentRootView.addView(this)
        }

        // Children are stacked vertically in the order they are added below, so the order of these
        // blocks is the on-screen order.
        val container = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            scrollView.addView(this)
        }

        val headerTitleDisclaimerTextView = DefaultTextView(inflater.context).apply {
            setPadding(gutter, gutter, gutter, 0)
            textSize = UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), 16f)
            container.addView(this)
        }

        val descriptionTextView = DefaultTextView(inflater.context).apply {
            setPadding(gutter, gutter, gutter, gutter)
            container.addView(this)
        }

        val contentTitle = DefaultTextView(inflater.context).apply {
            setPadding(gutter, gutter, gutter, 0)
            setText(R.string.empower_mtr_enrollment_confirmation_content_title)
            textSize = UIUtils.convertPixelToFontSize(ApplicationUtils.getApplicationContext(), 16f)
            container.addView(this)
        }

        val bulletListView = BulletListView(inflater.context).apply {
            setPadding(gutter, UIUtils.dpToPixel(inflater.context, 8), gutter, gutter)
            container.addView(this)
        }

        val tableContentTitle = DefaultTextView(inflater.context).apply {
            setPadding(gutter, gutter, gutter, gutter)
            setText(R.string.empower_mtr_enrollment_confirmation_table_content_title)
            container.addView(this)
        }

        val tableAdapter = TableViewAdapter(listOf(3f, 2f))
        val allocationTableView = PCTextTableView(inflater.context, tableAdapter).apply {
            container.addView(this)
        }

        // Added last, so the button sits below the allocation table.
        ButtonUtils.rectButtonWithTitle(inflater.context, R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true).apply {
            ButtonUtils.setLayoutParamMargins(this, true)
            setOnClickListener { viewModel.goToNextStep() }
            container.addView(this)
        }

        enrolledConfirmationViewModel.confirmationUiModel.observe(viewLifecycleOwner,
            PCEmpowerMTREnrollmentConfirmationObserver(scrollView, headerTitleDisclaimerTextView, descriptionTextView,
                allocationTableView, bulletListView, gutter))

        // Visibility and animation are switched together, so a hidden bar is never left animating.
        enrolledConfirmationViewModel.loading.observe(viewLifecycleOwner) { loading ->
            pgLoading.visibility = if (loading) View.VISIBLE else View.GONE
            pgLoading.animate(loading)
        }

        // A dialog appears only when contentIfNotHandled yields a non-null message; dismissing it
        // finishes the host activity, not just this fragment.
        enrolledConfirmationViewModel.errorMessage.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { message ->
                AlertUtils.displayGenericErrorDialog(requireActivity(), null, message) { _, _ ->
                    requireActivity().finish()
                }
            }
        }

        // Runs after every observer is registered, using the account IDs held by the
        // activity-scoped model.
        enrolledConfirmationViewModel.getEnrolledConfirmationBySponsor(viewModel.selectedAccountIds)

        // Returns the fragment's root container, which now holds the scroll view and the progress
        // bar.
        return rootView
    }

    companion object {
        /**
         * Body of the confirmation observer (PCEmpowerMTREnrollmentConfirmationObserver).
         */
        @JvmStatic
        fun updateConfirmation(scrollView: NestedScrollView, headerTitleDisclaimerTextView: DefaultTextView,
                               descriptionTextView: DefaultTextView, allocationTableView: PCTextTableView,
                               bulletListView: BulletListView, gutter: Int, uiModel: ConfirmationUiModel) {
            // Content becomes visible only once a model is applied, which keeps an empty layout
            // from showing.
            scrollView.visibility = View.VISIBLE
            headerTitleDisclaimerTextView.text = uiModel.headerTitleDisclaimerText
            descriptionTextView.text = uiModel.descriptionText
            // Header and rows come straight from the model.
            allocationTableView.setData(uiModel.allocationTableHeader, uiModel.allocationTableRows)
            // Clearing first means a repeated emission replaces the bullets instead of appending
            // to them.
            bulletListView.clear()
            // Each item is shown through toString and indented by twice the gutter, e.g. a gutter
            // of 16 px gives a 32 px indent.
            uiModel.bulletPointTexts.forEach { item ->
                bulletListView.addBullet(item.toString(), gutter * 2, DefaultTextView.getDefaultTextSize())
            }
        }
    }
}
