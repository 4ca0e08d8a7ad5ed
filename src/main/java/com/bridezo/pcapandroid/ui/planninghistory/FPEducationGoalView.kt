/*
 * Renders one college savings goal and its planner result as a vertical column of sections: goal
 * status, projection, recommended contributions, tax savings and a state explanation in a web
 * view. updateView clears the column and rebuilds every section through open factory methods.
 * checkAndAddView drops any section that comes back null, so subclasses can replace or omit
 * sections. The constructor builds the column only when both goal and result are given; otherwise
 * updateView must be called later.
 */
package com.bridezo.pcapandroid.ui.planninghistory

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.net.HttpUtils
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.DefaultListItem
import com.bridezo.pcapandroid.core.ui.webview.WebView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.core.util.WebUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile.CollegePlannerGoal
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerResult
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import java.util.Locale

open class FPEducationGoalView(
        var mContext: Context,
        var goal: CollegePlannerGoal?,
        var result: CollegePlannerResult?
) : LinearLayout(mContext) {
    /**
     * Reassigned each time createTaxSavingsView runs, so it points at the tax savings container of
     * the latest build; it stays null until a build happens.
     */
    var taxSavingsAnchor: View? = null

    /**
     * Both paddings are declared above init, so they are already set when init calls updateView;
     * placed below, they would still be 0 in that first build.
     */
    private val mSmallPadding: Int = UIUtils.getDimension(context, R.dimen.gutter)
    private val mContentPadding: Int = ViewUtils.verticalGroupingInnerPadding(context)

    init {
        // The !! casts are needed because goal and result are mutable properties, which Kotlin
        // does not smart-cast after a null check. Overrides called from here run before any
        // subclass property is initialized.
        if (goal != null && result != null) {
            updateView(goal!!, result!!)
        }
    }


    open fun updateView(goal: CollegePlannerGoal, result: CollegePlannerResult) {
        // Clearing first makes repeated calls replace the sections instead of appending a second
        // set.
        removeAllViews()

        val goalStatusView = this.createGoalStatusView(goal, result)
        val projectionView = this.createProjectionView(goal, result)
        val contributionsView = this.createContributionsView(goal, result)
        val taxSavingsView = this.createTaxSavingsView(goal, result)
        val taxSavingsExplanationView = this.createTaxSavingsExplanationView(goal, result)

        orientation = LinearLayout.VERTICAL
        setPadding(mSmallPadding, mSmallPadding, mSmallPadding, mSmallPadding)

        checkAndAddView(goalStatusView)
        checkAndAddView(projectionView)
        checkAndAddView(contributionsView)
        checkAndAddView(taxSavingsView)
        checkAndAddView(taxSavingsExplanationView)
    }

    /**
     * Fills the list item with the goal description, the start year, the annual cost to cover as
     * currency, and the duration. The duration comes from a plural resource, where the year count
     * both picks the plural form and fills it.
     */
    open fun createGoalStatusView(goal: CollegePlannerGoal, result: CollegePlannerResult): View? {
        val statusView = DefaultListItem(context)

        statusView.setData(goal.collegeGoal.mylifeGoalDescription,
                context.resources.getString(R.string.education_planner_start_year, goal.collegeGoal.startYear),
                String.format(Locale.US,
                        StringUtils.getResourceString(R.string.education_planner_annual_amount),
                        FormatNumberUtils.formatCurrency(goal.collegeGoal.annualCostToBeCovered, true, false, true, 0)),
                StringUtils.getQuantityStrings(R.plurals.education_planner_duration, goal.collegeGoal.collegeDuration, goal.collegeGoal.collegeDuration))
        statusView.setPadding(0, mSmallPadding, 0, 0)

        return statusView
    }

    open fun createProjectionView(goal: CollegePlannerGoal, result: CollegePlannerResult): View? {
        // Null when the result has no computation for this goal's id. The amount text is then
        // empty and the color falls to NETWORTH_INVESTMENT, because only an exact "POOR" shape
        // selects the negative color.
        val goalComputation = result.resultComputations[goal.collegeGoal.mylifeGoalId]

        val projectionTitle = DefaultTextView(context).apply {
            text = StringUtils.getResourceString(R.string.education_planner_projection)
            TextViewUtils.applyInputTitleAttributes(this)
            setPadding(0, mContentPadding, 0, mSmallPadding)
        }

        val projectionValue = DefaultTextView(context).apply {
            text = if (goalComputation == null) null else goalComputation.goalStatus
            TextViewUtils.applyScreenAmountAttributes(this)
            setTextColor(
                    if (goalComputation?.educationGoalShape == "POOR")
                        PCColors.NEGATIVE_PERFORMANCE_COLOR
                    else
                        PCColors.NETWORTH_INVESTMENT
            )
        }

        return LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            addView(projectionTitle)
            addView(projectionValue)
        }
    }

    open fun createContributionsView(goal: CollegePlannerGoal, result: CollegePlannerResult): View? {
        val dataToMeet75Remedy = result.collegeCostDetails[goal.collegeGoal.mylifeGoalId]
        // A goal missing from collegeCostDetails yields 0.0 and shows a zero recommendation.
        val yearlyContribution = dataToMeet75Remedy?.annualSavingNeeded ?: 0.0

        // Only the exact "MONTHLY" frequency divides the yearly figure by 12, e.g. 6000.0 a year
        // shows as 500.0 a month. Every other value, null included, shows the yearly amount.
        val contribString: String = if (goal.accountSummary.contributionFrequency == "MONTHLY") {
            String.format(Locale.US,
                    StringUtils.getResourceString(R.string.education_planner_monthly_recommended_contribution,
                            FormatNumberUtils.formatCurrency(yearlyContribution / 12, true, false, true, 0)))
        } else {
            String.format(Locale.US,
                    StringUtils.getResourceString(R.string.education_planner_annual_recommended_contribution,
                            FormatNumberUtils.formatCurrency(yearlyContribution, true, false, true, 0)))
        }

        val contributionsTitle = DefaultTextView(context).apply {
            text = StringUtils.getResourceString(R.string.education_planner_contributions)
            TextViewUtils.applyInputTitleAttributes(this)
            setPadding(0, mContentPadding, 0, mSmallPadding)
        }

        val contributionRecommendation = DefaultTextView(context).apply {
            text = contribString
            TextViewUtils.applyScreenContentAttributes(this)
        }

        return LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            addView(contributionsTitle)
            addView(contributionRecommendation)
        }
    }

    open fun createTaxSavingsView(goal: CollegePlannerGoal, result: CollegePlannerResult): View? {
        // The amount comes from result.getTaxSavingsForGoal keyed by the goal id and is always
        // shown in the positive-performance color.
        val taxSavingsAmount = result.getTaxSavingsForGoal(goal.collegeGoal.mylifeGoalId)

        val taxSavingsTitle = DefaultTextView(context).apply {
            text = StringUtils.getResourceString(R.string.education_planner_tax_savings)
            TextViewUtils.applyInputTitleAttributes(this)
            setPadding(0, mContentPadding, 0, mSmallPadding)
        }

        val taxSavingsAmountTextView = DefaultTextView(context).apply {
            text = FormatNumberUtils.formatCurrency(taxSavingsAmount, true, false, true, 0)
            TextViewUtils.applyScreenAmountAttributes(this)
            setTextColor(PCColors.POSITIVE_PERFORMANCE_COLOR)
        }

        return LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            addView(taxSavingsTitle)
            addView(taxSavingsAmountTextView)
        }.also { taxSavingsAnchor = it }
    }

    open fun createTaxSavingsExplanationView(goal: CollegePlannerGoal, result: CollegePlannerResult): View? {
        // Link taps are handed to WebUtils.openWebPageLink and true is returned, so the web view
        // itself never navigates away from the explanation.
        val taxSavingsViewWebView = object : WebView(context, HttpUtils.getDefaultUserAgent()) {
            override fun onShouldOverrideUrlLoading(url: String): Boolean {
                WebUtils.openWebPageLink(context, url, "", null, false)
                return true
            }
        }
        val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )
        taxSavingsViewWebView.setPadding(0, mSmallPadding, 0, 0)

        taxSavingsViewWebView.layoutParams = layoutParams
        taxSavingsViewWebView.hideWebviewScrollbar()

        // Content is result.stateRecommendation wrapped by StringUtils.htmlTextForWebView; it does
        // not depend on the goal, so it is the same for every goal.
        taxSavingsViewWebView.loadData(StringUtils.htmlTextForWebView(result.stateRecommendation, 0), null, null)
        return taxSavingsViewWebView
    }

    /**
     * Adds v only when non-null, letting an overriding factory method omit its section by
     * returning null.
     */
    fun checkAndAddView(v: View?){
        if(v != null){
            addView(v)
        }
    }

}
