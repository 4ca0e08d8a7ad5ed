/*
 * Shows an education goal's contribution form, hosted in an activity whose shared controller view
 * model holds arguments and switches screens. On each start, it copies flags and a serialized
 * CollegePlanner from those shared arguments into its own view model and starts the feature. If
 * there is no planner, it leaves at once. The header text comes from values the view model
 * derives. When the view model's finishedEditing becomes true, handleNavigation uses shouldSave,
 * isNewGoalFlow and isLegacy to pick the next screen.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.graphics.Typeface
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils

class PCEPGoalContributionFragment : PCFormFieldListCoordinatorFragment() {

    /**
     * Scoped to the activity, so every fragment in that activity shares this instance and its
     * sharedArguments.
     */
    val controllerViewModel: EducationGoalDetailControllerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(EducationGoalDetailControllerViewModel::class.java)
    }

    var headerView: DefaultTextView? = null

    override fun createViewModel(): PCFormFieldListCoordinatorViewModel {
        // The form view model is scoped to the fragment, but it is given the activity-level
        // controller so it can reach the shared state.
        return ViewModelProvider(this).get(PCEPGoalContributionViewModel::class.java).apply {
            this.controllerViewModel = this@PCEPGoalContributionFragment.controllerViewModel
        }
    }

    val vm: PCEPGoalContributionViewModel
        get() = viewModel as PCEPGoalContributionViewModel

    /**
     * Leaves the menu untouched, so this screen adds no option items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // no-op
    }

    override fun onStart() {
        super.onStart()

        // Cleared before the observer is attached below, so a true value left from an earlier
        // visit cannot trigger navigation right away.
        vm.finishedEditing.value = false

        // Saving is the default: it holds when the key or sharedArguments is missing. Only an
        // explicit false sends handleNavigation to RP_GOAL_OVERVIEW.
        vm.shouldSave = controllerViewModel.sharedArguments?.getBoolean("sourceEducationPlanner") ?: true
        val collegePlanner = controllerViewModel.sharedArguments?.getSerializable("collegePlanner") as? CollegePlanner
        vm.isLegacy = controllerViewModel.sharedArguments?.getBoolean("isLegacyGoal", false) ?: false
        vm.isEditContributionFlow = controllerViewModel.sharedArguments?.getBoolean("isEditContributionFlow", false) ?: false
        vm.isNewGoalFlow = controllerViewModel.sharedArguments?.getBoolean("isNewGoalFlow", false) ?: false

        if (collegePlanner != null) {
            // onStart can run more than once for the same view, so old observers are removed
            // first. This keeps one observer, and handleNavigation runs once per completed edit.
            vm.finishedEditing.removeObservers(viewLifecycleOwner)
            vm.finishedEditing.observe(viewLifecycleOwner) { goalSaved ->
                if (goalSaved) {
                    handleNavigation()
                }
            }

            vm.startFeature(collegePlanner)

            setTitle(viewModel.title)
        } else {
            goBack()
        }
    }

    private fun handleNavigation() {
        when {
            vm.shouldSave -> {
                when {
                    // New and legacy goals hand control back with NONE instead of clearing the
                    // back stack and opening the goal overview.
                    vm.isNewGoalFlow || vm.isLegacy -> controllerViewModel.updateScreenForAction(EducationGoalDetailType.NONE)
                    else -> { // success, go back to education goal summary
                        (activity as EducationGoalDetailActivity).clearFragmentBackStack()
                        controllerViewModel.sharedArguments?.remove("collegePlanner") // no longer needed
                        controllerViewModel.updateScreenForAction(EducationGoalDetailType.GOAL_OVERVIEW)
                    }
                }
            }
            else -> {
                // opened from rp summary, route back to rp options
                controllerViewModel.sharedArguments?.putSerializable("collegePlanner", vm.collegePlanner) // be sure to pass updated planner back
                // The planner is written back before switching, so the next screen reads the
                // edited copy from sharedArguments.
                controllerViewModel.updateScreenForAction(EducationGoalDetailType.RP_GOAL_OVERVIEW)
            }
        }
    }

    override fun createHeaderView(): View {
        val padding = UIUtils.getDimension(activity, R.dimen.dialog_gutter)
        return DefaultTextView(context).apply {
            movementMethod = LinkMovementMethod.getInstance()
            setPadding(padding, padding, padding, padding)
            headerView = this
        }.also {
            // Picks one of three headers: a message with the child's first name if school has
            // started, amounts with an info icon if contributions are needed, or the goal-met
            // text. If school has started but educationGoal is null, the header is null and the
            // text is cleared.
            val headerString: CharSequence? = when {
                vm.hasStartedSchool -> {
                    vm.educationGoal?.let {
                        val childName = PersonManager.getInstance().getPeoplePersonWithId(it.personId.toLong()).name.firstName
                        getString(R.string.ep_goal_contribution_already_in_school, childName)
                    }
                }
                else -> {
                    val toContributeStr = FormatNumberUtils.formatCurrency(vm.toContribute, true, false, true, 0)
                    val yearlyGoalStr = FormatNumberUtils.formatCurrency(vm.yearlyGoal, true, false, true, 0)

                    when {
                        vm.contributionsNeeded -> {
                            val headerStringWithIcon = StringUtils.getStringWithEmbeddedInfoIcon(
                                    context,
                                    getString(R.string.ep_goal_contribution_header, toContributeStr, yearlyGoalStr),
                                    getString(R.string.ep_goal_contribution_tooltip)
                            )

                            // The offsets are found in the final string, after the icon is
                            // embedded, so the bold span covers the amount where it actually ends
                            // up. Only the first place that text appears is bolded.
                            headerStringWithIcon.setSpan(StyleSpan(Typeface.BOLD), headerStringWithIcon.indexOf(toContributeStr), headerStringWithIcon.indexOf(toContributeStr) + toContributeStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            headerStringWithIcon
                        }
                        else -> getString(R.string.ep_goal_contribution_goal_met)
                    }
                }
            }
            // headerView was set in the apply block above, so this writes to the same view this
            // method returns.
            headerView?.text = headerString
        }
    }

    override fun didClickPromptListGroupFooterViewButton(control: Int) {
        // The Save click is logged only in the saving flow. Submission below runs either way.
        if (vm.shouldSave) {
            AnalyticsManager.getInstance().clickGenericButton(context, "Save", null, "Education Planner", null)
        }

        onSubmit()
    }

    override fun updateGroupListFooterData() {
        super.updateGroupListFooterData()
        // Reapplies the button style after the base class has refreshed the footer data.
        footerView.updateButtonStyle(true, false)
    }

    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(requireContext(), "Education Goal Contributions", "Education Planner", null)
    }

}
