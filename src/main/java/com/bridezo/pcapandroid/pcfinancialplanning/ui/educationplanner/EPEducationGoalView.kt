/*
 * Builds the education-goal card used by the education planner from a goal and its planner result.
 * It extends the base goal view with three changes: its own contributions section, the goal's
 * first takeaway appended to the base projection section, and no status section. The contributions
 * section shows the user's entered savings, monthly or annual depending on the account summary's
 * contribution frequency. An edit icon sits beside that amount, and its clicks are forwarded to
 * onEditGoalListener. Below it come the recommended amount, shown only when positive, and a line
 * of advice. Each lookup in the result uses the goal's mylifeGoalId and falls back to 0.0 when the
 * entry is missing.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.FlavorUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerResult
import com.bridezo.pcapandroid.ui.planninghistory.FPEducationGoalView
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils

import java.util.Locale

/**
 * Acts as its own click listener, so the edit icon can be wired while the section is built, before
 * any outside listener is assigned.
 */
open class EPEducationGoalView(context: Context, goal: CollegePlannerProfile.CollegePlannerGoal?, result: CollegePlannerResult?): FPEducationGoalView(context, goal, result), View.OnClickListener {

    /**
     * Read at click time rather than captured, so it can be set or replaced after the card is
     * built; while it is null, taps on the edit icon do nothing.
     */
    var onEditGoalListener: View.OnClickListener? = null
    /**
     * The gutter dimension, reused as padding for the title, the edit icon, the recommended line
     * and the takeaway line.
     */
    private val mSmallPadding: Int = UIUtils.getDimension(context, R.dimen.gutter)

    override fun createContributionsView(goal: CollegePlannerProfile.CollegePlannerGoal, result: CollegePlannerResult): View? {

        val id = goal.collegeGoal.mylifeGoalId
        // Null when the result has no cost detail for this goal; the recommended contribution then
        // becomes 0.0 and its line is left out further down.
        val costDetail = result.collegeCostDetails[id]
        val annualContribution = costDetail?.annualSavingNeeded ?: 0.0
        var annualContributionDescription: String?
        var contributionDescription: String?

        if (goal.accountSummary.contributionFrequency == "MONTHLY") {
            // The annual figure is split evenly, so 6000.0 a year becomes 500.0 a month; any
            // frequency other than "MONTHLY", including null, takes the annual branch.
            val monthlyContributions = annualContribution / 12
            annualContributionDescription = String.format(
                Locale.US,
                StringUtils.getResourceString(R.string.education_planner_monthly_recommended_contribution,
                    FormatNumberUtils.formatCurrency(monthlyContributions, true, false, true, 0))
            )

            // The user's input is treated as an annual value, so it is divided by 12 here as well
            // to match the monthly wording.
            contributionDescription =  String.format(
                Locale.US,
                StringUtils.getResourceString(R.string.education_planner_monthly_amount,
                    FormatNumberUtils.formatCurrency(goal.accountSummary.annualCollegeSavings.userInputValue / 12, true, false, true, 0))
            )
        } else {
            annualContributionDescription =  String.format(
                Locale.US,
                StringUtils.getResourceString(R.string.education_planner_annual_recommended_contribution,
                    FormatNumberUtils.formatCurrency(annualContribution, true, false, true, 0))
            )

            contributionDescription = String.format(
                Locale.US,
                StringUtils.getResourceString(R.string.education_planner_annual_amount,
                    FormatNumberUtils.formatCurrency(goal.accountSummary.annualCollegeSavings.userInputValue, true, false, true, 0))
            )
        }

        // Stacks, in order, the title, the user's amount with the edit icon, the optional
        // recommended amount and the advice.
        val contributionsView = LinearLayout(context)
        contributionsView.orientation = LinearLayout.VERTICAL
        contributionsView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val contributionsTitleTextView = DefaultTextView(contributionsView.context)
        contributionsTitleTextView.text = StringUtils.getResourceString(R.string.education_planner_contributions)
        TextViewUtils.applyInputTitleAttributes(contributionsTitleTextView)
        contributionsTitleTextView.setPadding(0, ViewUtils.verticalGroupingInnerPadding(contributionsTitleTextView.context), 0, mSmallPadding)
        contributionsView.addView(contributionsTitleTextView)

        val annualContributionLayout = LinearLayout(contributionsView.context)
        annualContributionLayout.orientation = LinearLayout.HORIZONTAL
        annualContributionLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val annualContributionsTextView = DefaultTextView(annualContributionLayout.context)
        annualContributionLayout.setVerticalGravity(Gravity.CENTER_VERTICAL)
        annualContributionsTextView.text = contributionDescription
        TextViewUtils.applyScreenAmountAttributes(annualContributionsTextView)
        annualContributionLayout.addView(annualContributionsTextView)

        // The icon box is the icon size plus one gutter on each side, and the padding set below
        // takes that gutter back out; for example, a 24px icon with an 8px gutter gives a 40px
        // square that still draws the drawable at 24px.
        val iconSize = (contributionsView.resources.getDimension(com.bridezo.pcapandroid.core.R.dimen.text_view_icon_size) + (mSmallPadding * 2)).toInt()
        val editImageView = ImageView(annualContributionLayout.context)
        editImageView.setImageResource(R.drawable.ic_action_edit)
        // SRC_ATOP keeps the drawable's shape and paints it in the link colour.
        editImageView.setColorFilter(FlavorUtils.getLinkColor(), PorterDuff.Mode.SRC_ATOP)
        editImageView.layoutParams = LinearLayout.LayoutParams(
            iconSize,
            iconSize
        )
        editImageView.setPadding(mSmallPadding, mSmallPadding, mSmallPadding, mSmallPadding)
        // Taps reach this view's onClick, which passes them on to onEditGoalListener.
        editImageView.setOnClickListener(this)
        annualContributionLayout.addView(editImageView)
        contributionsView.addView(annualContributionLayout)

        // Despite the variable names, this row shows the recommended amount, monthly or annual to
        // match the frequency. It is added only when that amount is positive, so zero, a negative
        // value or a missing cost detail hide it.
        if (annualContribution > 0) {
            val monthlyContributionsTextView = DefaultTextView(contributionsView.context)
            monthlyContributionsTextView.setPadding(0, mSmallPadding, 0, mSmallPadding)
            monthlyContributionsTextView.text = annualContributionDescription
            TextViewUtils.applyScreenSubtitleAttributes(monthlyContributionsTextView)
            contributionsView.addView(monthlyContributionsTextView)
        }

        val advice = DefaultTextView(contributionsView.context)
        advice.text = getContributionAdvice(goal, result)
        TextViewUtils.applyScreenContentAttributes(advice)
        contributionsView.addView(advice)

        return contributionsView
    }

    /**
     * Subtracts a positive current savings value from the lump sum needed and picks one of three
     * messages. With 50000 needed and 20000 saved, 30000 remains, and the "add" message cites both
     * amounts. With no positive savings it asks for the full lump sum. When nothing remains, it
     * reports the goal as funded. A missing computation counts as 0.0 for both values, which gives
     * the funded message.
     */
    private fun getContributionAdvice(goal: CollegePlannerProfile.CollegePlannerGoal, result: CollegePlannerResult): String {
        val id = goal.collegeGoal.mylifeGoalId

        val lumpSumContributionNeeded = result.resultComputations[id]?.lumpSumContributionNeeded ?: 0.0
        var yearsFundedValue  = result.resultComputations[id]?.currentSavingsValue ?: 0.0
        var lumpSumContributionUpdated = lumpSumContributionNeeded

        // Only a positive savings value is subtracted, so a negative value never raises the amount
        // still needed.
        if (yearsFundedValue > 0) {
           lumpSumContributionUpdated -= yearsFundedValue
        }

        // Both amounts are formatted before a message is chosen, and each message uses only the
        // ones it needs.
        val formattedLumpSum = FormatNumberUtils.formatCurrency(lumpSumContributionUpdated, true, false, true, 0)
        val formattedYearsFunded = FormatNumberUtils.formatCurrency(yearsFundedValue, true, false, true, 0)

        return if (lumpSumContributionUpdated > 0) {
            if (yearsFundedValue > 0) {
                resources.getString(R.string.ep_goal_contribution_advice_add, formattedLumpSum, formattedYearsFunded)
            } else {
                resources.getString(R.string.ep_goal_contribution_advice_fund_all, formattedLumpSum)
            }
        } else {
            resources.getString(R.string.ep_goal_contribution_advice_funded)
        }
    }

    /**
     * Uses only the first takeaway of this goal's computation. A missing or empty map, a missing
     * entry or an empty list leaves the base projection view unchanged.
     */
    override fun createProjectionView(goal: CollegePlannerProfile.CollegePlannerGoal, result: CollegePlannerResult): View? {
        val id = goal.collegeGoal.mylifeGoalId
        val takeawaysDescription = if (!result.resultComputations.isNullOrEmpty() && !result.resultComputations[id]?.takeaways.isNullOrEmpty()) {
            result.resultComputations[id]?.takeaways?.get(0)
        } else {
            null
        }

        val projectionView = super.createProjectionView(goal, result)
        // The base projection view must be a ViewGroup or null for the cast below; when it is
        // null, the takeaway is built but not attached.
        if (takeawaysDescription != null) {

            val takeawayTextView = DefaultTextView(context)
            takeawayTextView.setPadding(0, mSmallPadding, 0, 0)
            takeawayTextView.text = takeawaysDescription
            TextViewUtils.applyScreenSubtitleAttributes(takeawayTextView)
            (projectionView as ViewGroup?)?.addView(takeawayTextView)
        }
        return projectionView
    }

    /**
     * Forwards the click with the tapped view as it is.
     */
    override fun onClick(view: View) {
        onEditGoalListener?.onClick(view)
    }

    /**
     * Returning null means this card supplies no goal status section.
     */
    override fun createGoalStatusView(goal: CollegePlannerProfile.CollegePlannerGoal, result: CollegePlannerResult): View? {
        return null
    }
}
