/*
 * Builds a screen that asks whether the user's employer matches contributions and offers three
 * buttons. The choice is saved through SavingsPlannerManager before the next wizard screen opens.
 * onCreate reads spacing sizes and the wizard type from the arguments. setupUI stacks a centred
 * column of header and buttons under a progress bar that sits on top of it. onClick tells the
 * buttons apart by their displayed text and starts the spinner; each remote-call callback stops
 * it, then either pushes the next fragment onto the hosting TimeoutToolbarActivity or shows an
 * error dialog.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.analytics.SPAnalyticsUtils
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SPWizardType
import com.bridezo.pcapandroid.util.UIUtils

class SPEmployerMatchFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set once in onCreate and read by the no-match branch of onClick and by the analytics event.
     */
    private lateinit var mWizardType: SPWizardType
    /**
     * The three spacing values are filled in onCreate, which the fragment lifecycle runs before
     * onCreateView, so setupUI sees them already set.
     */
    private var mSmallPadding: Int = 0
    private var mInnerPadding: Int = 0
    private var mOuterPadding: Int = 0
    /**
     * Assigned in setupUI; onClick and the remote callbacks use it, so buttons can only reach it
     * after the view has been built.
     */
    private lateinit var fLoadingView: PCProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.savings_planner_empolyer_match_title)
        mSmallPadding = UIUtils.getDimension(activity, R.dimen.gutter)
        mInnerPadding = ViewUtils.verticalGroupingInnerPadding(context)
        mOuterPadding = ViewUtils.verticalGroupingOuterPadding(context)
        // The wizard type arrives as an enum constant name keyed by the simple class name; a
        // missing value defaults to PERSONAL_SAVINGS_STRATEGY, while an unknown name makes valueOf
        // throw IllegalArgumentException.
        val wizardType = arguments?.getString(SPWizardType::class.java.getSimpleName())
        mWizardType = if (wizardType != null) SPWizardType.valueOf(wizardType) else SPWizardType.PERSONAL_SAVINGS_STRATEGY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return setupUI()
    }

    private fun setupUI(): View {
        // A FrameLayout root lets the progress bar be layered centred over the button column
        // instead of taking a slot in it.
        val mainView = FrameLayout(requireContext())
        mainView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val container = LinearLayout(requireContext())
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.orientation = LinearLayout.VERTICAL
        container.gravity = Gravity.CENTER_HORIZONTAL
        mainView.addView(container)

        fLoadingView = PCProgressBar(requireContext())
        // FrameLayout.LayoutParams takes raw pixels, so the spinner is 150 by 150 pixels whatever
        // the screen density.
        val parms = FrameLayout.LayoutParams(150, 150)
        parms.gravity = Gravity.CENTER
        fLoadingView.layoutParams = parms
        // Starts idle; onClick turns it on and every callback turns it off again.
        fLoadingView.animate(false)
        mainView.addView(fLoadingView)

        val headerText = DefaultTextView(context)
        val innerPadding = ViewUtils.verticalGroupingInnerPadding(headerText.context)
        headerText.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headerText.text = StringUtils.getResourceString(R.string.savings_planner_empolyer_match_header)
        TextViewUtils.applyScreenContentAttributes(headerText)
        // Gutter padding on both sides and inner padding above, with nothing below because the
        // first button adds its own top margin.
        headerText.setPadding(mSmallPadding, innerPadding, mSmallPadding, 0)
        container.addView(headerText)

        var btn = ButtonUtils.rectButtonWithTitle(context, R.string.yes, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true)
        // Copies the size the helper chose into LinearLayout params so a topMargin can be set:
        // outer padding above the first button, inner padding above the other two.
        var buttonParams = LinearLayout.LayoutParams(btn.layoutParams.width, btn.layoutParams.height)
        buttonParams.topMargin = mOuterPadding
        btn.layoutParams = buttonParams
        // All three buttons share this fragment as listener, so onClick must work out which button
        // was pressed from the view alone.
        btn.setOnClickListener(this)
        container.addView(btn)

        btn = ButtonUtils.rectButtonWithTitle(context, R.string.no, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true)
        buttonParams = LinearLayout.LayoutParams(btn.layoutParams.width, btn.layoutParams.height)
        buttonParams.topMargin = mInnerPadding
        btn.layoutParams = buttonParams
        btn.setOnClickListener(this)
        container.addView(btn)

        btn = ButtonUtils.rectButtonWithTitle(context, R.string.savings_planner_no_match_button, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true)
        buttonParams = LinearLayout.LayoutParams(btn.layoutParams.width, btn.layoutParams.height)
        buttonParams.topMargin = mInnerPadding
        btn.layoutParams = buttonParams
        btn.setOnClickListener(this)
        container.addView(btn)

        return mainView
    }

    override fun onClick(v: View) {
        fLoadingView.animate(true)
        // The cast holds because only the three buttons from setupUI register this listener.
        val btn = v as Button
        val title = btn.text
        // The button is chosen by comparing its text with the localized yes and no strings; any
        // text matching neither falls through to the no-match branch.
        if (title == StringUtils.getResourceString(R.string.yes)) {
            // Yes sends true with a null second value; the No branch differs only in sending
            // false.
            SavingsPlannerManager.getInstance().updateSponsorMatchSelection(true, null, object : RemoteCallListener {
                override fun onRemoteCallComplete(data: Any?) {
                    fLoadingView.animate(false)
                    // The fragment's own arguments are reused so the wizard type travels on; a
                    // fresh Bundle is made only when there are none.
                    var args: Bundle? = arguments
                    if (args == null) {
                        args = Bundle()
                    }
                    // Adds the main person's id, which the detail screen reads as "personId".
                    args!!.putLong("personId", PersonManager.getInstance().mainPersonId.toLong())
                    (activity as? TimeoutToolbarActivity)?.addFragment(SPEmployerMatchDetailFragment(), args)
                }

                // On failure the spinner stops, the user stays on this screen and the server
                // message is shown in a generic dialog.
                override fun onRemoteCallError(status: Int, message: String?, errors: List<PCError>) {
                    fLoadingView.animate(false)
                    AlertUtils.displayGenericErrorDialog(activity, message, false)
                }
            })
        } else if (title == StringUtils.getResourceString(R.string.no)) {
            SavingsPlannerManager.getInstance().updateSponsorMatchSelection(false, null, object : RemoteCallListener {
                override fun onRemoteCallComplete(data: Any?) {
                    fLoadingView.animate(false)
                    var args: Bundle? = arguments
                    if (args == null) {
                        args = Bundle()
                    }
                    args!!.putLong("personId", PersonManager.getInstance().mainPersonId.toLong())
                    (activity as? TimeoutToolbarActivity)?.addFragment(SPEmployerMatchDetailFragment(), args)
                }

                override fun onRemoteCallError(status: Int, message: String?, errors: List<PCError>) {
                    fLoadingView.animate(false)
                    AlertUtils.displayGenericErrorDialog(activity, message, false)
                }

            })
        } else {
            // No Match
            SavingsPlannerManager.getInstance().updateSponsorMatchSelection(true, false, object : RemoteCallListener {
                // The no-match path passes the arguments unchanged, possibly null, and adds no
                // personId.
                override fun onRemoteCallComplete(data: Any?) {
                    fLoadingView.animate(false)
                    // Only DEBT_MANAGEMENT_REVIEW goes to the budgeting screen; every other wizard
                    // type goes to target spending.
                    if (mWizardType == SPWizardType.DEBT_MANAGEMENT_REVIEW) {
                        (activity as? TimeoutToolbarActivity)?.addFragment(SPDebtManagementBudgetingFragment(), arguments)
                    } else {
                        (activity as? TimeoutToolbarActivity)?.addFragment(SPTargetSpendingFragment(), arguments)
                    }
                }

                override fun onRemoteCallError(status: Int, message: String?, errors: List<PCError>) {
                    fLoadingView.animate(false)
                    AlertUtils.displayGenericErrorDialog(activity, message, false)
                }

            })
        }
    }

    override fun sendMixpanelEvent() {
        // Reports the view under the screen name "Employer Match" together with the current wizard
        // type.
        SPAnalyticsUtils.sendSPWizardViewMixpanelEvent(context, mWizardType, "Employer Match", null)
    }
}
