/*
 * Reuses the target-spending screen as the budgeting step of the emergency fund flow, adding a
 * "view results" button and a loader. The finish callback registered in onCreate runs
 * updateUserMilestone. Without a milestone id, that method completes at once. With an id, it
 * listens for a success broadcast and an error broadcast, then broadcasts the milestone update.
 * Success finishes the activity and queues navigation to the emergency fund screen. An error hides
 * the loader and shows a dialog. The listeners are removed when the view is destroyed.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.constant.Notifications
import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.spending.SetTargetSpendingFragment
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.UriUtils
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils
import com.bridezo.pcapandroid.util.broadcast.PCObserver

open class SPEmergencyFundBudgetingFragment : SetTargetSpendingFragment() {

    var mUserMilestoneId: String? = null

    private lateinit var mLoadingView: PCLoaderView

    /**
     * A "REFRESH_MILESTONES" broadcast is taken as the sign that the milestone update succeeded.
     */
    private val updateUserMilestoneObserver = object : PCObserver<Intent>() {
        override fun onChanged(args: Intent?) {
            onSubmitComplete()
        }
    }

    private val updateUserMilestoneErrorObserver = object : PCObserver<Intent>() {
        override fun onChanged(args: Intent?) {
            displayLoader(false)
            // The message comes from an intent extra and may be null when the intent or extra is
            // absent.
            AlertUtils.displayGenericErrorDialog(requireActivity(), args?.getStringExtra("DID_GET_USER_MILESTONE_ERROR_NOTIFICATION_MESSAGE"), false)
        }
    }

    override fun getTitleRes(): Int {
        return R.string.savings_planner_budgeting_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        // The parent calls this when the target is finished; it starts the milestone update.
        setOnSetTargetFinishInterface { updateUserMilestone() }
    }

    fun readArguments() {
        // A missing argument leaves the id null, which makes updateUserMilestone complete without
        // broadcasting.
        mUserMilestoneId = arguments?.getString("userMilestoneId")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mLoadingView = PCLoaderView(requireActivity()).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        rootView.addView(mLoadingView)
        return rootView
    }

    /**
     * The button is appended to the parent's container, and the container is then wrapped in a
     * ScrollView. The scroll view, not the container, is what this method returns.
     */
    override fun createContainerView(): View? {
        super.createContainerView()
        val containerView = containerView
        val buttonContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val viewButton = ButtonUtils.rectButtonWithTitle(buttonContainer.context, R.string.savings_planner_view_results, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true).apply{
            ButtonUtils.setButtonLayoutParamMargins(this, true, true)
            setOnClickListener {
                // This runs the parent's target-setting logic rather than anything defined here.
                setTargetSpending()
            }
        }
        buttonContainer.addView(viewButton)
        containerView.addView(buttonContainer)
        val scrollView = ScrollView(context).apply{
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(containerView)
        }
        return scrollView
    }

    /**
     * super is not called, so no menu items are added for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Do not create options menu.
        setHasOptionsMenu(false)
    }

    private fun displayLoader(display: Boolean) {
        mLoadingView.displayLoader(display)
    }

    /**
     * Open so subclasses can change how submission ends.
     */
    open fun updateUserMilestone() {
        if (TextUtils.isEmpty(mUserMilestoneId)) {
            onSubmitComplete()
            return
        }
        displayLoader(true)
        // Each observer is removed, then added again, so a repeat submit leaves one registration
        // per notification.
        PCBroadcastUtils.removeObserver("REFRESH_MILESTONES", updateUserMilestoneObserver)
        PCBroadcastUtils.removeObserver("DID_UPDATE_USER_MILESTONE_ERROR_NOTIFICATION", updateUserMilestoneErrorObserver)
        PCBroadcastUtils.observe("REFRESH_MILESTONES", updateUserMilestoneObserver)
        PCBroadcastUtils.observe("DID_UPDATE_USER_MILESTONE_ERROR_NOTIFICATION", updateUserMilestoneErrorObserver)
        if (!mUserMilestoneId.isNullOrEmpty()) {
            Notifications.broadcastUserMilestoneUpdate(mUserMilestoneId!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops a late broadcast from reaching the loader after the view is gone.
        PCBroadcastUtils.removeObserver("REFRESH_MILESTONES", updateUserMilestoneObserver)
        PCBroadcastUtils.removeObserver("DID_UPDATE_USER_MILESTONE_ERROR_NOTIFICATION", updateUserMilestoneErrorObserver)
    }

    open fun onSubmitComplete() {
        // The activity finishes first, so the navigation broadcast uses the application context
        // instead of the activity.
        activity?.finish()
        val savedFundLink = AppNavigationUtils.deepLinkForAppNavigation(NavigationCode.AppNavigationScreenEmergencyFund, null)
        AppNavigationManager.getInstance().broadcastPendingNavigation(ApplicationUtils.getApplicationContext(), UriUtils.buildNavigationUri(savedFundLink))
    }

    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(context, "Confirm Your Monthly Budget", "Emergency Fund", null)
    }
}
