/*
 * Builds the retirement planner's education goal overview by reusing the education planner's
 * overview fragment and replacing how its screen is assembled. setupUI registers observers and
 * then stacks a chart, a separator line, an RPEducationGoalView and a save footer in one scrolling
 * vertical column, with a centred progress bar laid over it in rootView. Tapping save calls
 * rpViewModel.save(). When finishedSaving emits true, the controller view model is told to switch
 * to the NONE detail type. viewModel and rpViewModel resolve to one fragment-scoped instance, so
 * the inherited code and this class work on the same state.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EPEducationGoalOverviewFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalDetailType

class RPEducationGoalOverviewFragment : EPEducationGoalOverviewFragment() {

    /**
     * Overridden to false so that goal editing is turned off on this screen.
     */
    override val shouldAllowGoalEditing: Boolean = false
    /**
     * Delegates to rpViewModel, so the inherited viewModel and the typed reference here are the
     * same object and never two separate instances.
     */
    override val viewModel: RPEducationGoalOverviewViewModel by lazy { rpViewModel }
    /**
     * Obtained from ViewModelProvider on first access and scoped to this fragment, so it survives
     * configuration changes.
     */
    val rpViewModel by lazy { ViewModelProvider(this).get(RPEducationGoalOverviewViewModel::class.java) }

    override fun setupUI() {
        setupObservers()

        // fillViewport stretches the column to the full screen height when its content is shorter
        // than the viewport.
        val scrollView = ScrollView(context).also {
            it.isFillViewport = true
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        rootView.addView(scrollView)

        // Built with a null goal and a null result, so the view starts out empty.
        educationGoalView = RPEducationGoalView(requireContext(), null, null)
        val containerLayout = LinearLayout(context).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.orientation = LinearLayout.VERTICAL
        }
        containerLayout.addView(createChartLayout())
        ViewUtils.addTakeawaySeparatorLine(containerLayout)
        containerLayout.addView(
            educationGoalView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        containerLayout.addView(
            createFooter(),
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The column is stored in the inherited containerView before it goes into the scroll view.
        containerView = containerLayout

        scrollView.addView(containerView)

        // Added to rootView after the scroll view so it draws on top of it, centred in a fixed 150
        // by 150 pixel box.
        PCProgressBar(context).also {
            loadingView = it
            it.layoutParams = RelativeLayout.LayoutParams(150, 150).also { params ->
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            it.animate(false)
            rootView.addView(it)
        }
    }

    /**
     * Returns a vertical, horizontally centred container that holds a single positive-style save
     * button.
     */
    fun createFooter(): View {
        val container = LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER_HORIZONTAL
        }

        ButtonUtils.rectButtonWithTitle(
            container.context, R.string.btn_save,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true
        ).also {
            ButtonUtils.setLayoutParamMargins(it, true, false)
            it.setOnClickListener { rpViewModel.save() }
            container.addView(it)
        }

        return container
    }

    override fun setupObservers() {
        super.setupObservers()

        // Only a true emission leaves the screen; false leaves everything as it is.
        rpViewModel.finishedSaving.observe(viewLifecycleOwner) { saved ->
            if (saved) {
                controllerViewModel.updateScreenForAction(EducationGoalDetailType.NONE)
            }
        }
    }
}
