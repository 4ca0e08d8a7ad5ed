/*
 * Base fragment for the yearly savings plan step of an edit prompt flow. readArguments stores a
 * milestone id and an activity result key. The milestone id decides whether the inherited
 * navigation item is built, whether the footer gets a view results button and whether finishing
 * sends the user on to the retirement savings screen. onSubmitComplete hides the loader and then
 * either runs onSubmitSuccess at once or, when the fragment is inactive, sets the inherited
 * inactiveSubmitSuccess flag instead. Success always finishes the activity, either with a
 * RESULT_OK result carrying the key or with a broadcast of the pending navigation.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.EditPromptStepsFragment
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.pcapandroid.util.UriUtils

open class SPBaseYearlyPlanFragment : EditPromptStepsFragment() {

    /**
     * Null and empty are treated alike throughout, because every check goes through
     * TextUtils.isEmpty.
     */
    var mUserMilestoneId: String? = null
    var mOnActivityResultKey: String? = null

    override fun readArguments() {
        super.readArguments()
        mUserMilestoneId = arguments?.getString("userMilestoneId")
        // Read under the simple class name of ActivityRequestCode. Its value later becomes the
        // name of the boolean result extra.
        mOnActivityResultKey = arguments?.getString(ActivityRequestCode::class.java.simpleName)
    }

    /**
     * The base navigation item is built only when there is no milestone id. Null is returned in
     * every case, so the base return value is discarded.
     */
    override fun initializeNavigationItem(menu: Menu): MenuItem? {
        if (TextUtils.isEmpty(mUserMilestoneId)) {
            super.initializeNavigationItem(menu)
        }
        return null
    }

    override fun createFooterView() {
        val footerLayout = LinearLayout(context).also {
            it.layoutParams =
                AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER_HORIZONTAL
        }

        DefaultTextView(footerLayout.context).also { textView ->
            textView.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                    .also {
                        // Only horizontal gutter margins are set; top and bottom stay 0.
                        it.setMargins(
                            UIUtils.getDimension(textView.context, R.dimen.gutter), 0,
                            UIUtils.getDimension(textView.context, R.dimen.gutter), 0
                        )
                    }

            TextViewUtils.applyScreenSubtitleAttributes(textView)
            textView.text =
                StringUtils.getResourceString(R.string.savings_planner_yearly_savings_plan_footer)
            footerLayout.addView(textView)
        }

        // A click submits first and then posts the "Results" analytics view event.
        if (!TextUtils.isEmpty(mUserMilestoneId)) {
            ButtonUtils.rectButtonWithTitle(
                footerLayout.context,
                R.string.savings_planner_view_results,
                ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true
            ).also {
                ButtonUtils.setButtonLayoutParamMargins(it, true, true)
                it.setOnClickListener {
                    onSubmit()
                    AnalyticsManager.postViewEvent(
                        it.context,
                        "Results",
                        "Personal Savings Strategy Wizard Modal",
                        null
                    )
                }
                footerLayout.addView(it)
            }
        }
        footerView = footerLayout
    }

    /**
     * The loader is hidden whether or not the fragment is active.
     */
    fun onSubmitComplete() {
        displayLoader(false)
        if (isActive) {
            onSubmitSuccess()
        } else {
            inactiveSubmitSuccess = true
        }
    }

    override fun onSubmitSuccess() {
        // This method checks isActive again, so a direct call made while the fragment is inactive
        // does nothing.
        if (isActive) {
            // A result key takes priority: the caller gets RESULT_OK with that key set to true,
            // and the milestone route is skipped.
            if (!TextUtils.isEmpty(mOnActivityResultKey)) {
                val intent = Intent()
                intent.putExtra(mOnActivityResultKey, true)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else {
                // The activity is finished before the navigation is broadcast, so the broadcast
                // uses the application context instead of the finishing activity's context.
                activity?.finish()
                //Route to retirement savings planner page
                if (!TextUtils.isEmpty(mUserMilestoneId)) {
                    val urlString =
                        AppNavigationUtils.deepLinkForAppNavigation(
                            NavigationCode.AppNavigationScreenRetirementSavings,
                            null
                        )
                    AppNavigationManager.getInstance().broadcastPendingNavigation(
                        ApplicationUtils.getApplicationContext(),
                        UriUtils.buildNavigationUri(urlString)
                    )
                }
            }
        }
    }
}
