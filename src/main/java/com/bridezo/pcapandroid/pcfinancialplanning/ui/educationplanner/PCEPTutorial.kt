/*
 * Drives the Education Planner's tooltip tutorial, acting as its own data source for the base
 * Tutorial, which supplies the key, the component name and a count of ten steps. Title and text
 * come from the base class except on two steps, where the legacy or pre-college flags swap in
 * other strings. displayTutorial shows a TutorialView only while the tutorial is unfinished, and
 * onClick either closes the zero-state step or hands off to the base click and marks the tutorial
 * finished. onDismiss copies the step reached into the companion object, whose fields are shared
 * by every instance for the life of the process.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils

class PCEPTutorial(val td: Tutorial.TutorialDelegate) : Tutorial(null), Tutorial.TutorialDataSource {
    /**
     * Each ordinal is the step index compared against getCurrentStep(), so reordering or inserting
     * a constant changes which screen gets the legacy, pre-college, back-button and done handling.
     */
    enum class EducationTutorialStep {
        ZERO_STATE,
        YOUR_GOAL,
        ADD_GOAL,
        VIEW_GOAL,
        PROJECTED_SAVINGS,
        CHOOSE_A_COLLEGE,
        PROJECTIONS_CONTRIBUTIONS,
        TAX_SAVINGS,
        EDIT_GOAL,
        FINALE;

        companion object {
            /**
             * Indexes values() directly, so any value outside 0 to 9 throws instead of mapping to
             * a step.
             */
            fun fromInt(value: Int): EducationTutorialStep {
                return values()[value]
            }
        }
    }

    /**
     * The caller sets these before display; they only change the copy shown on CHOOSE_A_COLLEGE
     * and YOUR_GOAL.
     */
    var isPreCollege = false
    var isLegacy = false

    override fun getTutorialTitle(): String {
        return if (isLegacy && getCurrentStep() == EducationTutorialStep.YOUR_GOAL.ordinal) {
            StringUtils.getResourceString(R.string.educationplannertutorialsummarylegacytitle)
        } else super.getTutorialTitle()
    }

    override fun getTutorialText(): String {
        return if (isPreCollege && getCurrentStep() == EducationTutorialStep.CHOOSE_A_COLLEGE.ordinal) {
            StringUtils.getResourceString(R.string.educationplannertutorialsummaryprecollege)
        } else if (isLegacy && getCurrentStep() == EducationTutorialStep.YOUR_GOAL.ordinal) {
            StringUtils.getResourceString(R.string.educationplannertutorialsummarylegacy)
        } else super.getTutorialText()
    }

    override fun getTutorialKey(tutorial: Tutorial): String? {
        return "educationplannertutorialsummary"
    }

    override fun getTutorialComponent(tutorial: Tutorial): String? {
        return "Education Planner"
    }

    override fun getTutorialNumSteps(tutorial: Tutorial): Int {
        // FINALE is ordinal 9, so the tutorial has ten steps, indexes 0 through 9.
        return EducationTutorialStep.FINALE.ordinal + 1
    }

    override fun onClick(view: View?) {
        // The zero-state step has no Next button, so a click there records that the zero state was
        // seen and closes it instead of advancing.
        if (getCurrentStep() == EducationTutorialStep.ZERO_STATE.ordinal) {
            isZeroTutorialFinished = true
            this.dismiss(view?.context)
        } else {
            super.onClick(view)
            isFinished = true
            AnalyticsManager.getInstance().clickGenericButton(view?.context, "Dismiss Education Planner Tutorial", null, "Education Planner", null)
        }
    }

    override fun displayTutorial(context: Context?, host: View?, gravity: Int, anchored: Boolean) {
        val isDisplayingZeroState = getCurrentStep() == EducationTutorialStep.ZERO_STATE.ordinal
        // Nothing is shown once the tutorial is finished, on a zero state already seen, or when
        // the current step has no text.
        if (!isFinished && (!isDisplayingZeroState || (isDisplayingZeroState && !isZeroTutorialFinished)) && !TextUtils.isEmpty(getTutorialText())) {
            isDisplayed = true
            tutorialView = TutorialView(context)
            val tv = tutorialView
            tv.setOnDismissListener(this)
            tv.setOnCloseClickedListener(this)

            tv.setBodyString(getTutorialText())
            tv.setTitleString(getTutorialTitle())
            // Back is hidden on step 1, on the zero state and on the last step, numSteps - 1,
            // which is 9.
            tv.backButton.visibility = if (getCurrentStep() != 1 && !isDisplayingZeroState &&
                    getCurrentStep() != numSteps - 1) View.VISIBLE else View.GONE
            tv.nextButton.visibility = if (isDisplayingZeroState) View.GONE else View.VISIBLE

            if (showDone && getCurrentStep() == numSteps - 1) {
                tv.nextButton.setText(R.string.btn_done)
            }

            tv.display(host, gravity, anchored)
            // Analytics get a one-based step, so step index 3 is reported as step 4 of 10.
            AnalyticsManager.postViewTutorial(context, dataSource.getTutorialComponent(this), getCurrentStep() + 1, numSteps)

            PCBroadcastUtils.observe("MAIN_MENU_OPEN", onMenuOpen)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Writes the companion field explicitly, so the step reached outlives this instance.
        Companion.currentStep = getCurrentStep()
        // A step past FINALE, index 10 or more, means the user moved beyond the last step, so the
        // tutorial is treated as finished.
        if (getCurrentStep() > EducationTutorialStep.FINALE.ordinal) {
            isFinished = true
        }
    }

    init {
        // Must be set before display, because displayTutorial reads the component name through
        // dataSource.
        dataSource = this
        setDelegate(td)
    }

    companion object {
        var currentStep = 0
        var isFinished = false
        var isZeroTutorialFinished = false
    }
}
