/*
 * Lets the user pick accounts and percentages for an education goal, as one screen inside an
 * activity that shares a controller view model across screens. onStart copies the person ID,
 * education type and person accounts from that controller into this screen's own view model and
 * starts it. onCreateView builds a header, a separator, an account list and a loading overlay,
 * each driven by the view model's LiveData. The Done menu item checks every form field's
 * percentage first, and only when all pass does it write the checked accounts back to the
 * controller and go back.
 */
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

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

class PCEPAccountSelectionFragment : BaseFragment() {
    private lateinit  var mHeaderView : DefaultTextView
    private lateinit var mContainerView : LinearLayout
    private lateinit var mListView : AccountManagerListView
    private lateinit var mLoadingView : PCLoaderView
    private lateinit var mListAdapter : EPSelectAccountListAdapter

    /**
     * Activity-scoped, so it is the same instance the other education goal screens use; it carries
     * the shared arguments and the person accounts in and out of this screen.
     */
    private val controllerViewModel: EducationGoalDetailControllerViewModel by lazy {
        val activity = requireActivity()
        ViewModelProvider(activity).get(EducationGoalDetailControllerViewModel::class.java)
    }
    /**
     * Fragment-scoped, so its state lasts only as long as this screen.
     */
    val viewModel: PCEPAccountSelectionViewModel by lazy {
        ViewModelProvider(this).get(PCEPAccountSelectionViewModel::class.java)
    }

    /**
     * Runs on every start, including a return from the background, so the view model is refilled
     * and startFeature is called again each time.
     */
    override fun onStart() {
        super.onStart()
        val args = controllerViewModel.sharedArguments
        viewModel.selectedPersonId = args.getLong("personID")
        // If the key is absent, toString() on the null result gives the text "null" rather than
        // throwing.
        viewModel.educationType = args.getString("educationType").toString()
        viewModel.selectedPersonAccounts = controllerViewModel.getPersonAccounts()
        viewModel.startFeature()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val mPadding = resources.getDimensionPixelSize(R.dimen.gutter)
        val verticalInner = ViewUtils.verticalGroupingInnerPadding(requireActivity())
        setTitle(R.string.ep_account_selection_title)

        // The adapter gets the view model itself, so rows can read and change its state directly.
        mListAdapter = EPSelectAccountListAdapter(requireActivity(), viewModel)

        mHeaderView = DefaultTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            text = StringUtils.getResourceString(R.string.ep_account_selection_header)
            TextViewUtils.applyScreenContentAttributes(this)
            setPadding(mPadding, verticalInner, mPadding, verticalInner)
        }

        // Rows are redrawn only when the flag is true; a false value is ignored.
        viewModel.isModifiedLiveData.observe(viewLifecycleOwner) { modified ->
            if (modified) mListAdapter.notifyDataSetChanged()
        }

        viewModel.accountsData.observe(viewLifecycleOwner, Observer { accountsData ->
            mListAdapter.updateData(accountsData)
        })

        // Show validation error dialogs
        viewModel.validationError.observe(viewLifecycleOwner, { err ->
            // Force the list adapter to reload
            mListAdapter.notifyDataSetChanged()

            // Setting the value back to null stops LiveData from redelivering the same error, and
            // the dialog with it, when the view is recreated; that null still triggers the refresh
            // above but skips the dialog.
            if (err != null) {
                val title = err.title
                val message = err.message
                AlertUtils.displayGenericErrorDialog(context, title, message, null)
                viewModel.validationError.value = null
            }
        })

        mListView = AccountManagerListView(requireActivity()).apply {
            setAdapter(mListAdapter)
            // A height of 0 with weight 1 makes the list fill whatever height the header and
            // separator leave.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        }

        mContainerView = LinearLayout(requireActivity()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(mHeaderView)
            ViewUtils.addSeparatorLine(this)
            addView(mListView)
        }

        mLoadingView = PCLoaderView(requireActivity()).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            mLoadingView.displayLoader(isLoading)
        }

        rootView!!.addView(mContainerView)
        // The loader is added last so it is drawn above the container and covers it while loading.
        rootView!!.addView(mLoadingView)

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // An empty title is passed to add and replaced right after with the Done string;
        // SHOW_AS_ACTION_ALWAYS keeps it in the toolbar.
        menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, "").apply {
            setTitle(R.string.btn_done)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_accept) {
            // First, look for values that aren't valid percentages
            var invalidValues = false
            val accountResult = viewModel.accountsData.value
            // If the accounts data or its form fields are null, no check runs and the accept goes
            // ahead.
            if (accountResult?.personAccountsFormFields != null) {
                for ((key, value) in accountResult.personAccountsFormFields!!) {
                    val formField = value
                    // The loop stops at the first field that fails, so one bad percentage is
                    // enough to block accepting.
                    if (!viewModel.validatePercentage(formField)) {
                        invalidValues = true
                        break
                    }
                }
            }
            // Look for invalid values - don't allow the user to accept with invalid values
            if (invalidValues) {
                // Returning false keeps the user on this screen with the edits intact.
                return false
            }
            // If no accounts data has loaded yet, null is handed to the controller.
            controllerViewModel.setPersonAccounts(
                viewModel.accountsData.value?.getCheckedPersonAccounts()
            )
            // Return to previous screen
            goBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Records a view event for this screen under the Education Planner group.
     */
    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(requireContext(), "Education Goal Account Selection",
            "Education Planner", null)
    }
}
