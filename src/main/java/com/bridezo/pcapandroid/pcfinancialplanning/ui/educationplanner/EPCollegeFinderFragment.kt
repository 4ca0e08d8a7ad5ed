/*
 * Provides a search screen for picking a college in the education planner. It reads a save flag, a
 * cached planner and a goal key from the activity-scoped controller view model's shared arguments
 * and hands them to EPCollegeFinderViewModel before starting it. It then observes that view model.
 * A preselected college name shows a header with a Remove button. A selected college sends the
 * screen back, first writing the cached planner into the shared arguments when saving is off. The
 * search header is extended with that manage header, the list suppresses its "nothing found" view
 * while the search text is empty, and the options menu is emptied.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsFragment
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsSearchFragment
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner

class EPCollegeFinderFragment : PCFormFieldOptionsSearchFragment() {

    /**
     * Scoped to the activity, so it is the same instance other fragments of that activity get.
     */
    private val controllerViewModel: EducationGoalDetailControllerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(EducationGoalDetailControllerViewModel::class.java)
    }

    /**
     * This cast relies on createViewModel having stored an EPCollegeFinderViewModel in
     * optionsViewModel.
     */
    private val collegesViewModel: EPCollegeFinderViewModel
        get() = optionsViewModel as EPCollegeFinderViewModel

    /**
     * Fragment-scoped; storing it in optionsViewModel is what lets collegesViewModel's cast
     * succeed.
     */
    override fun createViewModel() =
        ViewModelProvider(this).get(EPCollegeFinderViewModel::class.java).also {
            this.optionsViewModel = it
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before startFeature, so the flag, planner and goal key are already set when the
        // feature starts.
        readArguments()

        collegesViewModel.preSelectedCollegeName.observe(viewLifecycleOwner) {
            // A null or empty name hides the header. Safe calls are used because both views are
            // assigned only in createManageHeader.
            manageHeader?.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            preSelectedCollege?.text = it
        }

        collegesViewModel.selectedCollege.observe(viewLifecycleOwner) {
            // When saving is off, the cached planner is written back under "collegePlanner" before
            // navigating back.
            if (!collegesViewModel.shouldSave) {
                controllerViewModel.sharedArguments?.putSerializable(
                    "collegePlanner",
                    collegesViewModel.cachedPlanner
                )
            }
            goBack()
        }
        collegesViewModel.startFeature()
    }

    private fun readArguments() {
        controllerViewModel.sharedArguments.getBoolean(
            "sourceEducationPlanner"
        ).let {
            collegesViewModel.shouldSave = it
        }

        controllerViewModel.sharedArguments
            ?.getSerializable("collegePlanner").let {
                collegesViewModel.cachedPlanner = it as CollegePlanner
            }

        controllerViewModel.sharedArguments.getString(
            "myLifeGoalKey"
        ).let {
            collegesViewModel.goalKey = it
        }
    }

    override fun createListView(model: PCFormFieldListViewModel): PCFormFieldListView {
        val view = PCCollegeFinderListView(requireActivity())
        view.setViewModel(model)
        // Observed with the view lifecycle, so each filter change refreshes the adapter's
        // empty-search flag.
        collegesViewModel.filterString.observe(viewLifecycleOwner) {
            view.adapter.isSearchEmpty = it.isNullOrEmpty()
        }
        return view
    }

    override fun filterOptions() {
        // The predicate strips every character up to and including space at both ends, so "
        // MIT\t" is filtered as "MIT".
        collegesViewModel.filterColleges(searchField.text.toString().trim { it <= ' ' })
    }

    class PCCollegeFinderListView(context: Context) :
        PCFormFieldOptionsFragment.PCFormFieldOptionsListView(context) {

        override fun getEmptyViewTitle() =
            context.getString(R.string.ep_find_a_college_nothing_found)

        /**
         * Assigned in createRecyclerViewAdapter, and reading it before that throws.
         */
        lateinit var adapter: PCCollegeFinderAdapter

        override fun createRecyclerViewAdapter(): PCFormFieldListAdapter {
            adapter = PCCollegeFinderAdapter()
            return adapter
        }

    }

    class PCCollegeFinderAdapter : PCFormFieldOptionsFragment.PCFormFieldOptionsListAdapter() {

        var isSearchEmpty = true

        /**
         * The empty view shows only when the base rule allows it and search text exists, so an
         * empty list before typing shows no message, since isSearchEmpty starts true.
         */
        override fun shouldShowEmptyView(): Boolean =
            super.shouldShowEmptyView() && !isSearchEmpty
    }

    /**
     * Builds a RelativeLayout with the Remove button pinned right and the label filling the space
     * left of it. It stores the label and header in fields that the preSelectedCollegeName
     * observer updates.
     */
    fun createManageHeader(): View {
        val header = RelativeLayout(context).also {
            it.id = ViewUtils.generateViewId()
            val padding = it.context.resources.getDimensionPixelSize(R.dimen.gutter)
            it.setPadding(padding, padding, padding, 0)
        }

        // The id is generated up front so the label's LEFT_OF rule can reference the button.
        val removeButtonId = ViewUtils.generateViewId()

        val removeButton = ButtonUtils.rectButtonWithTitle(
            header.context,
            R.string.ep_find_a_college_remove,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT,
            false
        ).also {
            it.id = removeButtonId
            // Remove passes null to saveSelectedCollege instead of a college.
            it.setOnClickListener { collegesViewModel.saveSelectedCollege(null) }
        }

        val buttonLayout = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        header.addView(removeButton, buttonLayout)

        val collegeLabel = DefaultTextView(header.context)
        preSelectedCollege = collegeLabel
        val textParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.LEFT_OF, removeButtonId)
        }

        header.addView(collegeLabel, textParams)

        manageHeader = header

        return header
    }

    private var preSelectedCollege: TextView? = null

    /**
     * The base header is cast to LinearLayout, and the manage header is added after its existing
     * children at full width.
     */
    override fun createSearchHeader() =
        super.createSearchHeader().also {
            (it as LinearLayout).addView(
                createManageHeader(),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }

    private var manageHeader: ViewGroup? = null

    override fun getSearchHintRes() = R.string.ep_find_a_college_hint

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after super leaves this screen with no menu items, whatever the base class
        // added.
        menu.clear()
    }

    override fun getTopLabelRes() = R.string.ep_find_a_college_label

    /**
     * Posts a view event naming this screen and its section, with no extra properties.
     */
    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(
            requireContext(),
            "College Finder",
            "Education Planner",
            null
        )
    }
}
