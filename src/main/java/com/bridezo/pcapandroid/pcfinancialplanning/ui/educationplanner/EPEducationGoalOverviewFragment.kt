package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartLegendItemView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.FlavorUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Overview of one education goal: the funding chart against average (and the chosen college's)
 * tuition, then the goal view (status, projection, contributions, tax savings). Tapping the custom
 * college legend row opens the college finder; the contribution edit icon opens the contribution
 * screen; the menu's edit item opens the goal's edit flow.
 */
open class EPEducationGoalOverviewFragment : BaseFragment() {

    open val shouldAllowGoalEditing: Boolean = true

    open val viewModel: EPEducationGoalOverviewViewModel by lazy {
        ViewModelProvider(this).get(EPEducationGoalOverviewViewModel::class.java)
    }

    /**
     * Scoped to the activity, so sharedArguments is shared with the other screens of the flow.
     */
    val controllerViewModel: EducationGoalDetailControllerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(EducationGoalDetailControllerViewModel::class.java)
    }

    lateinit var educationGoalView: EPEducationGoalView
    lateinit var containerView: View
    lateinit var loadingView: PCProgressBar

    private var chart: EducationGoalOverviewChart? = null
    private var chartTitleView: DefaultTextView? = null
    private var legendProjection: AnnotatedChartLegendItemView? = null
    private var legendInState: AnnotatedChartLegendItemView? = null
    private var legendOutOfState: AnnotatedChartLegendItemView? = null
    private var legendPrivate: AnnotatedChartLegendItemView? = null
    private var legendCustom: AnnotatedChartLegendItemView? = null
    private var legendCustomAmount: DefaultTextView? = null
    private var tuitionLegendViews = ArrayList<View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setupUI()
        setTitle(viewModel.getTitle())

        // The retirement-planner flow hands over the unsaved planner; the education planner reads
        // the saved goal from the server.
        val arguments = controllerViewModel.sharedArguments
        viewModel.shouldSave = !arguments.getBoolean(EducationGoalDetailActivity.EP_SOURCE_EDUCATION_PLANNER, false)
        viewModel.startFeature(
            arguments.getSerializable("collegePlanner") as? CollegePlanner,
            arguments.getString(EducationGoalDetailActivity.EP_MY_LIFE_GOAL_KEY)
        )
        return rootView
    }

    open fun setupUI() {
        setupObservers()

        val scrollView = ScrollView(context).also {
            it.isFillViewport = true
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        rootView.addView(scrollView)

        educationGoalView = EPEducationGoalView(requireContext(), null, null).also {
            it.onEditGoalListener = View.OnClickListener { openContributions() }
        }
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
        containerView = containerLayout
        scrollView.addView(containerView)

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
     * Chart title, the chart, and one legend row per series in the chart's order: projected
     * funding, in-state, out-of-state, private and the custom college.
     */
    fun createChartLayout(): View {
        val context = requireContext()
        val padding = UIUtils.getDimension(context, R.dimen.gutter)
        val colors = PCColors.EDUCATION_GOALS_COLORS_5
        val layout = LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(padding, padding, padding, padding)
        }

        chartTitleView = DefaultTextView(context).also {
            TextViewUtils.applyChartTitleAttributes(it)
            layout.addView(it)
        }

        chart = EducationGoalOverviewChart(context).also {
            layout.addView(it, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.ep_goal_overview_chart_height)
            ))
        }

        fun legendItem(color: Int, label: CharSequence?): AnnotatedChartLegendItemView =
            AnnotatedChartLegendItemView(context, color, label?.toString() ?: "").also {
                it.setPadding(0, padding / 2, 0, 0)
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

        legendProjection = legendItem(colors[0], viewModel.legendProjection.value).also { layout.addView(it) }
        legendInState = legendItem(colors[1 % colors.size], viewModel.legendInState.value).also { layout.addView(it) }
        legendOutOfState = legendItem(colors[2 % colors.size], viewModel.legendOutOfState.value).also { layout.addView(it) }
        legendPrivate = legendItem(colors[3 % colors.size], viewModel.legendPrivate.value).also { layout.addView(it) }

        // The custom college row: its label is the chosen college (or "Custom"), its value the
        // college's tuition, or a link to the college finder while none is chosen.
        val customRow = RelativeLayout(context).also {
            it.setOnClickListener { openCollegeFinder() }
        }
        legendCustom = legendItem(colors[4 % colors.size], viewModel.legendCustom.value).also {
            it.id = ViewUtils.generateViewId()
            customRow.addView(it, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.ALIGN_PARENT_LEFT) })
        }
        legendCustomAmount = DefaultTextView(context).also {
            TextViewUtils.applyListItemSubtitleAttributes(it)
            customRow.addView(it, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_BOTTOM, legendCustom!!.id)
            })
        }
        layout.addView(customRow, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        updateCustomLegendAmount()

        tuitionLegendViews = arrayListOf(legendInState!!, legendOutOfState!!, legendPrivate!!, customRow)
        return layout
    }

    open fun setupObservers() {
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            loadingView.bringToFront()
            loadingView.animate(loading == true)
            loadingView.visibility = if (loading == true) View.VISIBLE else View.GONE
            containerView.isEnabled = loading != true
        }

        viewModel.chartTitle.observe(viewLifecycleOwner) { chartTitleView?.text = it }

        viewModel.chartData.observe(viewLifecycleOwner) { data ->
            val annualCost = viewModel.goal?.collegeGoal?.annualCostToBeCovered ?: 0.0
            chart?.updateChart(data, annualCost)
        }

        viewModel.legendProjection.observe(viewLifecycleOwner) { legendProjection?.labelText?.text = it }
        viewModel.legendInState.observe(viewLifecycleOwner) { legendInState?.labelText?.text = it }
        viewModel.legendOutOfState.observe(viewLifecycleOwner) { legendOutOfState?.labelText?.text = it }
        viewModel.legendPrivate.observe(viewLifecycleOwner) { legendPrivate?.labelText?.text = it }
        viewModel.legendCustom.observe(viewLifecycleOwner) {
            legendCustom?.labelText?.text = it
            updateCustomLegendAmount()
        }

        // Tuitions do not apply to pre-college goals.
        viewModel.isHigherEducation.observe(viewLifecycleOwner) { higherEducation ->
            tuitionLegendViews.forEach { it.visibility = if (higherEducation == false) View.GONE else View.VISIBLE }
        }

        viewModel.collegePlanner.observe(viewLifecycleOwner) { planner ->
            val goal = viewModel.goal
            val result = planner?.result
            if (goal != null && result != null) {
                educationGoalView.updateView(goal, result)
            }
            activity?.invalidateOptionsMenu()
        }
    }

    private fun updateCustomLegendAmount() {
        legendCustomAmount?.let {
            if (viewModel.legendCustomAmount.isEmpty()) {
                it.text = StringUtils.getResourceString(R.string.ep_find_a_college_title)
                it.setTextColor(FlavorUtils.getLinkColor())
            } else {
                it.text = viewModel.legendCustomAmount
                TextViewUtils.applyDefaultTextColor(it)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (shouldAllowGoalEditing && viewModel.goal != null) {
            menu.add(Menu.NONE, R.id.menu_edit_goal, Menu.CATEGORY_SECONDARY, R.string.ep_edit_goal).also {
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setMenuItemIcon(it, R.drawable.ic_action_edit)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_edit_goal) {
            controllerViewModel.sharedArguments.putBoolean(EducationGoalDetailActivity.EP_EDIT_GOAL_FLOW, true)
            controllerViewModel.updateScreenForAction(EducationGoalDetailType.SELECT_PERSON_EDIT)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The contribution screen edits the planner's what-if goal and comes back to this overview.
     */
    private fun openContributions() {
        val planner = viewModel.collegePlanner.value ?: return
        controllerViewModel.sharedArguments.putSerializable("collegePlanner", planner)
        controllerViewModel.sharedArguments.putBoolean(EducationGoalDetailActivity.EP_EDIT_CONTRIBUTION_FLOW, true)
        controllerViewModel.updateScreenForAction(EducationGoalDetailType.GOAL_CONTRIBUTION)
    }

    /**
     * The college finder reads the planner from the shared arguments; on the education planner it
     * saves the chosen college, otherwise it hands back the updated planner.
     */
    private fun openCollegeFinder() {
        val planner = viewModel.collegePlanner.value ?: return
        if (viewModel.isHigherEducation.value == false) {
            return
        }
        controllerViewModel.sharedArguments.putSerializable("collegePlanner", planner)
        controllerViewModel.updateScreenForAction(EducationGoalDetailType.FIND_COLLEGE)
    }
}
