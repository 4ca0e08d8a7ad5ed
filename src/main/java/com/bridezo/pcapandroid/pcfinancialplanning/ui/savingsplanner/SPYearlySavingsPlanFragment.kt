/*
 * Shows the yearly savings plan form on top of the shared form-list coordinator, submits it
 * through SPYearlySavingsPlanViewModel and then closes the activity. A submit result of true takes
 * one of two paths. With no milestone id, it may first clear a first-use UI preference and then
 * finish. With a milestone id, it broadcasts a milestone update, waits for REFRESH_MILESTONES,
 * then asks for the milestone history every INTERVAL_SEC seconds, up to MAX_REQUESTS times, until
 * that reply reports true. The milestone id and result key are read from the arguments in
 * onAttach, and they choose the menu, footer button, analytics page and how the result is handed
 * back.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.constant.Notifications
import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.FlavorUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.pcapandroid.util.UriUtils
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils
import com.bridezo.pcapandroid.util.broadcast.PCObserver

/**
 * Each broadcast observer is registered only for its own step and removed again in onDestroyView,
 * together with any retry still pending on retryHandler.
 */
class SPYearlySavingsPlanFragment : PCFormFieldListCoordinatorFragment() {

    companion object {
        /**
         * Caps the history requests at ten in all: the first request runs with numberOfTries = 1,
         * and each retry raises it before asking again (2, 3 … 10). A false reply at 10 fails 10 <
         * 10 and shows the error instead.
         */
        const val MAX_REQUESTS = 10
        /**
         * Turned into milliseconds before posting (5 * 1000 = 5000 ms), so ten failed replies wait
         * through nine delays, about 45 seconds.
         */
        const val INTERVAL_SEC = 5
    }

    //region- Private Properties
    private var headerView: DefaultTextView? = null
    /**
     * A non-empty value switches the fragment into the milestone flow: a different submit path, no
     * options menu, a View Results button and a different analytics page.
     */
    private var mUserMilestoneId: String? = null
    /**
     * Extra name under which true is returned with RESULT_OK; when it is empty, onSubmitSuccess
     * finishes without setting a result.
     */
    private var onActivityResultKey: String? = null
    /**
     * Counts milestone history requests in the current polling round; it is reset to 0 on success
     * or when giving up.
     */
    private var numberOfTries = 0
    private var footer: View? = null
    /**
     * Holds only the handler of the most recent retry, so onDestroyView can drop a delayed poll
     * that has not run yet.
     */
    private var retryHandler: Handler? = null
    //endregion

    @StringRes
    override fun promptsViewHeaderTitleId(): Int {
        return R.string.savings_planner_yearly_savings_plan_header
    }

    override fun createViewModel(): PCFormFieldListCoordinatorViewModel {
        // The view model is scoped to this fragment through ViewModelProvider(this), and init runs
        // every time the coordinator asks for a model.
        val model = ViewModelProvider(this).get(SPYearlySavingsPlanViewModel::class.java)
        model.init()
        return model
    }

    /**
     * This also runs from the footer's View Results button, so submit can happen more than once in
     * the same view lifecycle.
     */
    override fun onSubmit() {
        UIUtils.hideSoftKeyboard(activity, view)
        val vm = viewModel as? SPYearlySavingsPlanViewModel
        vm?.let {
            // Old observers are cleared first so repeated submits don't stack handlers that would
            // each run the success path again.
            vm.setTargetResult.removeObservers(viewLifecycleOwner)
            vm.setTargetResult.observe(viewLifecycleOwner) { success: Boolean ->
                if (success) {
                    // An empty milestone id means the plain savings planner flow, which needs no
                    // milestone refresh before finishing.
                    if (mUserMilestoneId.isNullOrEmpty()) {
                        if (SavingsPlannerManager.getInstance().isSavingsPlannerFirstUse()) {
                            // On first use, the wizard preference is set to false before leaving.
                            // If that request fails, the loader is hidden and an error dialog is
                            // shown, and the fragment stays open.
                            BaseProfileManager.getInstance().
                            updateUIPreference("firstTimePersonalSavingsStrategyWizard", false,
                                object : BaseProfileManager.UIPreferenceRequestListener {

                                override fun onUIPreferenceRequestComplete() {
                                    onSubmitSuccess()
                                }

                                override fun onUIPreferenceRequestError(
                                    errorCode: Int,
                                    message: String?,
                                    pcErrors: MutableList<PCError>?
                                ) {
                                    mLoadingView.displayLoader(false)
                                    context?.let {
                                        AlertUtils.displayGenericErrorDialog(it, message, false)
                                    }
                                }
                            })
                        } else {
                            onSubmitSuccess()
                        }
                    } else {
                        updateUserMilestone()
                    }
                } else {
                    // A false result only hides the loader; the screen stays on the form.
                    mLoadingView.displayLoader(false)
                }
            }
        }
        viewModel.submit()
    }

    /**
     * Removing each observer before observing keeps exactly one registration per notification,
     * even when submit runs again. With no milestone id the method does nothing.
     */
    private fun updateUserMilestone() {
        mUserMilestoneId?.let {
            PCBroadcastUtils.removeObserver("REFRESH_MILESTONES", updateUserMilestoneObserver)
            PCBroadcastUtils.removeObserver("DID_UPDATE_USER_MILESTONE_ERROR_NOTIFICATION", updateUserMilestoneErrorObserver)
            PCBroadcastUtils.observe("REFRESH_MILESTONES", updateUserMilestoneObserver)
            PCBroadcastUtils.observe("DID_UPDATE_USER_MILESTONE_ERROR_NOTIFICATION", updateUserMilestoneErrorObserver)
            Notifications.broadcastUserMilestoneUpdate(it)
        }
    }

    /**
     * Called after the update succeeds and again from every delayed retry, so the same
     * remove-then-observe guard stops duplicate history handlers.
     */
    private fun onUpdateMilestoneComplete() {
        mUserMilestoneId?.let {
            PCBroadcastUtils.removeObserver("DID_GET_USER_MILESTONE_HISTORY_NOTIFICATION", getUserMilestoneHistoryObserver)
            PCBroadcastUtils.removeObserver("DID_GET_USER_MILESTONE_HISTORY_ERROR_NOTIFICATION", getUserMilestoneHistoryErrorObserver)
            PCBroadcastUtils.observe("DID_GET_USER_MILESTONE_HISTORY_NOTIFICATION", getUserMilestoneHistoryObserver)
            PCBroadcastUtils.observe("DID_GET_USER_MILESTONE_HISTORY_ERROR_NOTIFICATION", getUserMilestoneHistoryErrorObserver)
            Notifications.broadcastGetUserMilestoneHistory(it)
        }
    }

    /**
     * The amount-remaining footer is still built by the parent but hidden on this screen.
     */
    override fun createAmountRemainingFooterView(groupId: Int): DefaultTextView {
        val defaultTextView = super.createAmountRemainingFooterView(groupId)
        defaultTextView.visibility = View.GONE
        return defaultTextView
    }

    /**
     * Removing all four observers and pending retries stops broadcasts and delayed polls from
     * touching this fragment after its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        PCBroadcastUtils.removeObserver("REFRESH_MILESTONES", updateUserMilestoneObserver)
        PCBroadcastUtils.removeObserver("DID_UPDATE_USER_MILESTONE_ERROR_NOTIFICATION", updateUserMilestoneErrorObserver)
        PCBroadcastUtils.removeObserver("DID_GET_USER_MILESTONE_HISTORY_NOTIFICATION", getUserMilestoneHistoryObserver)
        PCBroadcastUtils.removeObserver("DID_GET_USER_MILESTONE_HISTORY_ERROR_NOTIFICATION", getUserMilestoneHistoryErrorObserver)
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler = null
    }

    override fun sendMixpanelEvent() {
        // An empty or null milestone id is reported as coming from "Savings Planner"; otherwise
        // the wizard modal is named as the previous page.
        val previousPage = if (TextUtils.isEmpty(mUserMilestoneId)) "Savings Planner" else "Personal Savings Strategy Wizard Modal"
        AnalyticsManager.postViewEvent(context, "Yearly Savings Plan", previousPage, null)
    }

    private val updateUserMilestoneObserver: PCObserver<Intent> = object : PCObserver<Intent>() {
        override fun onChanged(intent: Intent?) {
            // Set to 1 rather than 0 because the history request that starts here counts as the
            // first try.
            numberOfTries = 1
            onUpdateMilestoneComplete()
        }
    }

    private val getUserMilestoneHistoryObserver: PCObserver<Intent> = object : PCObserver<Intent>() {
        override fun onChanged(intent: Intent?) {
            // A null intent or a missing extra counts as false and leads to another try.
            if (intent?.getBooleanExtra("DID_GET_USER_MILESTONE_HISTORY_NOTIFICATION_DATA", false) == true) {
                numberOfTries = 0
                onSubmitSuccess()
            } else {
                if (numberOfTries < MAX_REQUESTS) {
                    // Poll the milestone history again after a delay
                    val handler = Handler()
                    retryHandler = handler
                    handler.postDelayed({
                        numberOfTries++
                        onUpdateMilestoneComplete()
                    }, (INTERVAL_SEC * 1000).toLong())
                } else {
                    // After the tenth false reply, the counter is reset and the dialog's button
                    // finishes the activity rather than leaving the form open.
                    numberOfTries = 0
                    mLoadingView.displayLoader(false)
                    activity?.let {
                        AlertUtils.displayGenericErrorDialog(activity,
                            "",
                            StringUtils.getResourceString(R.string.dialog_message_network_request_error),
                            { dialogInterface, i -> activity?.finish() })
                    }
                }
            }
        }
    }

    /**
     * A failed milestone update hides the loader and shows the message from the intent.
     * requireActivity throws if the fragment is no longer attached.
     */
    private val updateUserMilestoneErrorObserver: PCObserver<Intent> = object : PCObserver<Intent>() {
        override fun onChanged(intent: Intent?) {
            mLoadingView.displayLoader(false)
            val message = intent?.getStringExtra("DID_GET_USER_MILESTONE_ERROR_NOTIFICATION_MESSAGE")
            AlertUtils.displayGenericErrorDialog(requireActivity(), message, false)
        }
    }

    /**
     * A failed history request stops polling at once; no retry is scheduled on this path.
     */
    private val getUserMilestoneHistoryErrorObserver: PCObserver<Intent> = object : PCObserver<Intent>() {
        override fun onChanged(intent: Intent?) {
            mLoadingView.displayLoader(false)
            val message = intent?.getStringExtra("DID_GET_USER_MILESTONE_HISTORY_ERROR_NOTIFICATION_MESSAGE")
            AlertUtils.displayGenericErrorDialog(activity, message, false)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both values come from the fragment arguments before any view is built, so every later
        // branch sees them.
        mUserMilestoneId = arguments?.getString("userMilestoneId")
        onActivityResultKey = arguments?.getString(ActivityRequestCode::class.java.simpleName)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // The inherited menu appears only in the plain planner flow; in the milestone flow nothing
        // is inflated.
        if (mUserMilestoneId.isNullOrEmpty()) {
            super.onCreateOptionsMenu(menu, menuInflater)
        }
    }

    //region- Overrides for Save Strategy Modal
    override fun createContainerView(): LinearLayout {
        // The parent builds the container, and this fragment's own footer is appended to it.
        val container = super.createContainerView()

        //add footer container
        if (footer == null || container.indexOfChild(footer) == -1) {
            footer = createFooter()
            container.addView(footer)
        }

        // Hide the footer
        footerView.visibility = View.GONE

        return container
    }

    // Override so we can add header text to the savings plan as it relates to yearly savings
    override fun createSubListHeaderView(subViewModel: PCFormFieldListViewModel): View? {
        val textView = DefaultTextView(context)
        val padding = textView.resources.getDimensionPixelSize(R.dimen.gutter)
        TextViewUtils.applyDefaultTextColor(textView)

        textView.setPadding(padding, padding, padding, padding)
        TextViewUtils.applyScreenSubtitleAttributes(textView)
        textView.setBold(true)
        textView.text = getHeaderText()
        // Kept so onLiveDataChanged can rewrite the header when the form values change.
        headerView = textView

        return textView
    }

    override fun getScrollViewBackgroundColor(): Int {
        val profile = BaseProfileManager.getInstance()
        return if (profile.isDCCustomer) {
            PCColors.controlBackgroundTintColor()
        } else {
            PCColors.defaultBackgroundColor()
        }
    }

    override fun onLiveDataChanged() {
        super.onLiveDataChanged()
        headerView?.let {
            // The header is rebuilt with an embedded info icon that carries informationalText.
            // LinkMovementMethod and isClickable are needed for the icon span to react to taps.
            val stringWithInfoIcon = StringUtils.getStringWithEmbeddedInfoIcon(it.context,
                    getHeaderText(),
                    informationalText)
            it.text = stringWithInfoIcon
            it.isClickable = true
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private val informationalText by lazy {
        StringUtils.getResourceString(R.string.form_info_annualsavings)
    }

    /**
     * Builds the header from the view model's calculateYearlySavings, formatted as currency. A
     * text with no asterisk gets " *" added, so "X" becomes "X *", while a text that already holds
     * one is left unchanged.
     */
    private fun getHeaderText(): String {
        var text = StringUtils.getResourceString(R.string.empower_form_yearly_savings_header,
                FormatNumberUtils.formatCurrency((viewModel as SPYearlySavingsPlanViewModel).calculateYearlySavings().toDouble(), true, false, true, 0))
        if (!text.contains('*')) {
            text = "$text *"
        }

        return text
    }

    private fun createFooter(): View? {
        val footerContainer = LinearLayout(context)
        footerContainer.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        footerContainer.orientation = LinearLayout.VERTICAL
        footerContainer.gravity = Gravity.CENTER_HORIZONTAL

        val titleBackground = FrameLayout(footerContainer.context)
        val isDCCustomer = BaseProfileManager.getInstance().isDCCustomer
        // Customers for whom isDCCustomer is true get side margins of one gutter plus gutter
        // padding with a dialog_gutter bottom. The other branch passes dialog_gutter as the side
        // padding with no bottom padding.
        if (isDCCustomer) {
            val gutter = UIUtils.getDimension(titleBackground.context, R.dimen.gutter)
            val titleBackgroundLayoutParams = FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            titleBackgroundLayoutParams.setMargins(gutter, 0, gutter, 0)
            titleBackground.layoutParams = titleBackgroundLayoutParams
            titleBackground.addView(createFooterTextView(gutter, UIUtils.getDimension(titleBackground.context, R.dimen.dialog_gutter)))
        } else {
            titleBackground.addView(createFooterTextView(UIUtils.getDimension(titleBackground.context, R.dimen.dialog_gutter)))
        }
        footerContainer.addView(titleBackground)

        // If we have a userMilestoneId, add the view results button.
        if (!mUserMilestoneId.isNullOrEmpty()) {
            // Insert the button
            val buttonView = ButtonUtils.rectButtonWithTitle(requireContext(),
                    R.string.savings_planner_view_results,
                    ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,
                    true)
            ButtonUtils.setButtonLayoutParamMargins(buttonView, true, true)

            buttonView.setOnClickListener {
                onSubmit()
                AnalyticsManager.postViewEvent(buttonView.context, "Results",
                        "Personal Savings Strategy Wizard Modal", null)
            }

            footerContainer.addView(buttonView)
        }

        return footerContainer
    }

    /**
     * Applies the side padding to both the left and the right, with bottomGutter below the text
     * and none above it.
     */
    private fun createFooterTextView(gutter: Int, bottomGutter: Int = 0): View? {
        val textView = DefaultTextView(context)
        TextViewUtils.applyScreenSubtitleAttributes(textView)
        textView.setPadding(gutter, 0, gutter, bottomGutter)
        textView.text = StringUtils.getResourceString(R.string.savings_planner_yearly_savings_plan_footer)
        textView.setBackgroundColor(PCColors.defaultBackgroundColor())

        return textView
    }

    override fun didEndEditing(formEditPromptView: FormEditPromptView, promptPartId: String) {
        // Update the employee total prompt any time the outside value is changed
        if (!FlavorUtils.isPC() && promptPartId == "outsideValue") {
            val partValue = formEditPromptView.prompt.parts.firstOrNull {
                it.id == "outsideValue"
            }?.value ?: return
            (viewModel as SPYearlySavingsPlanViewModel).updateEmployeeTotalPrompt(partValue)
        }
    }

    /**
     * Hides the loader, then either returns true under onActivityResultKey with RESULT_OK, or in
     * the milestone flow queues navigation to the retirement savings screen. The activity finishes
     * in every case.
     */
    fun onSubmitSuccess() {
        mLoadingView.displayLoader(false)
        if (!onActivityResultKey.isNullOrEmpty()) {
            val data = Intent()
            data.putExtra(onActivityResultKey, true)
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else {
            // Initiate native navigation to the retirement savings screen
            if (!mUserMilestoneId.isNullOrEmpty()) {
                val navigationUri = AppNavigationUtils.deepLinkForAppNavigation(NavigationCode.AppNavigationScreenRetirementSavings, null)
                AppNavigationManager.getInstance().broadcastPendingNavigation(
                        ApplicationUtils.getApplicationContext(),
                        UriUtils.buildNavigationUri(navigationUri))
            }
            activity?.finish()
        }
    }
    //endregion
}
