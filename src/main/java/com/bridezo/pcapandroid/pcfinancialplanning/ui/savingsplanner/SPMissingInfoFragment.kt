/*
 * Shows the accounts that still lack information for the savings planner, grouped into list
 * sections by error type, and moves the wizard on once none are left. onCreate reads the wizard
 * type from the arguments and sets the title. onCreateView builds a header, a separator and a
 * list, with a progress bar added beside them. onResume queries the planner input once, keeps only
 * the MISSING_APR group for the debt review, and either skips ahead when nothing is missing or
 * fills the list. Tapping an account opens an edit screen whose callback removes that account from
 * the shared missingAccountInfos map, then refreshes the list or advances.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.accountselector.AccountSelectorListAdapter
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderListItem
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.core.util.PCDateRange
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SPWizardType
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerInput
import com.bridezo.pcapandroid.util.UIUtils

class SPMissingInfoFragment : BaseFragment(), AdapterView.OnItemClickListener {

    /**
     * Horizontal padding for the header, set in onCreate, which runs before onCreateView, so
     * setupUI always sees the final value.
     */
    private var mSmallPadding = 0

    private lateinit var fRootView: ViewGroup
    private lateinit var fHeaderTextView: DefaultTextView
    private lateinit var fListView: DefaultListView
    /**
     * Stays null until a load finds at least one account with missing info; onResume uses null to
     * decide whether to query or just rebind.
     */
    private var fListAdapter: SPMissingInfoListAdapter? = null

    private var wizardType = SPWizardType.PERSONAL_SAVINGS_STRATEGY

    /**
     * Keyed by error type, which becomes the section title and the suffix of the header string
     * resource. Its lists are changed in place by onResolveAccountError. It is only assigned in
     * the query callback, before the adapter is created.
     */
    private lateinit var missingAccountInfos: MutableMap<String, ArrayList<Account>>

    private lateinit var loadingView: PCProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The argument key is the enum's simple class name. Any other value, or no arguments at
        // all, falls back to the personal savings strategy.
        val wizardTypeName = arguments?.getString(SPWizardType::class.java.simpleName)
        if (wizardTypeName == SPWizardType.DEBT_MANAGEMENT_REVIEW.toString()) {
            wizardType = SPWizardType.DEBT_MANAGEMENT_REVIEW
            setTitle(R.string.savings_planner_debt_management_review)
        } else {
            wizardType = SPWizardType.PERSONAL_SAVINGS_STRATEGY
            setTitle(R.string.savings_planner_personal_savings_strategy)
        }

        mSmallPadding = UIUtils.getDimension(activity, R.dimen.gutter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return setupUI()
    }

    private fun setupUI(): View {
        val layout = LinearLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.orientation = LinearLayout.VERTICAL
        fRootView = layout
        val headerTextView = DefaultTextView(context)
        val verticalPadding = ViewUtils.verticalGroupingInnerPadding(headerTextView.context)
        headerTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headerTextView.text = StringUtils.getResourceString(R.string.savings_planner_missing_account_info_header)
        TextViewUtils.applyScreenContentAttributes(headerTextView)
        val linearLayout = fRootView
        headerTextView.setPadding(mSmallPadding, verticalPadding, mSmallPadding, verticalPadding)
        fHeaderTextView = headerTextView
        linearLayout.addView(fHeaderTextView)
        ViewUtils.addSeparatorLine(fRootView)
        fListView = DefaultListView(context)
        fRootView.addView(fListView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        fListView.onItemClickListener = this
        // rootView gets the content column first and then the progress bar, which is 150 by 150
        // pixels with a centre-in-parent rule.
        rootView.addView(fRootView)
        loadingView = PCProgressBar(context)
        // The spinner starts stopped; displayLoader switches it on and off.
        loadingView.animate(false)
        val layoutParams = RelativeLayout.LayoutParams(150, 150)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.addView(loadingView, layoutParams)
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // On later resumes, such as coming back from the edit screen, the cached map is rebound
        // instead of being queried again.
        if (fListAdapter == null) {
            // The content stays hidden while loading, so it never shows when the screen is skipped
            // because nothing is missing.
            fRootView.visibility = View.GONE
            displayLoader(true)
            SavingsPlannerManager.getInstance().getSavingsPlannerInput(object : SavingsPlannerInput.QuerySavingsPlannerInputListener {
                override fun onQuerySavingsPlannerInputComplete(savingsPlannerInput: SavingsPlannerInput?) {
                    // The callback can arrive after the fragment has been detached; returning
                    // early avoids using a missing activity or context.
                    if (!isAdded) return
                    displayLoader(false)
                    savingsPlannerInput?.let {
                        missingAccountInfos = if (wizardType == SPWizardType.DEBT_MANAGEMENT_REVIEW) {
                            // Keep only accounts with a missing APR
                            val sourceMap = it.accountsWithMissingInfo
                            val filteredMap = mutableMapOf<String, ArrayList<Account>>()

                            for (entry in sourceMap.entries) {
                                // Only this key survives. For example, {MISSING_APR:[a],
                                // MISSING_BALANCE:[b]} becomes {MISSING_APR:[a]}. The kept list is
                                // the same ArrayList object as in the source map.
                                if (entry.key == "MISSING_APR") {
                                    filteredMap[entry.key] = entry.value
                                }
                            }
                            filteredMap
                        } else {
                            it.accountsWithMissingInfo
                        }
                        // The screen is skipped when no group has any accounts. For example,
                        // {MISSING_APR: []} goes straight to the next screen.
                        if (missingAccountInfos.isEmpty() || !missingAccountInfos.values.any { it.size > 0 }) {
                            goToNextScreen()
                        } else {
                            fRootView.visibility = View.VISIBLE
                            fListAdapter = SPMissingInfoListAdapter(context!!)
                            fListView.adapter = fListAdapter
                            // The cast only widens ArrayList to List, so it holds at runtime.
                            fListAdapter!!.populate(missingAccountInfos as Map<String, List<Account>>, PCDateRange())
                        }
                    }
                }

                override fun onFormFieldListenerError(errorCode: Int, errorMessage: String?, errors: List<PCError>) {
                    if (!isAdded) return
                    displayLoader(false)
                    AlertUtils.displayGenericErrorDialog(activity, errorMessage, false)
                }
            })
        } else {
            fListView.adapter = fListAdapter
            fListAdapter!!.populate(missingAccountInfos as Map<String, List<Account>>, PCDateRange())
        }
    }

    /**
     * PCCoreUtils.isPC() selects the employer-match step, otherwise the target-spending step. The
     * incoming arguments, which carry the wizard type, are passed on unchanged.
     */
    private fun goToNextScreen() {
        if (PCCoreUtils.isPC()) {
            (activity as BaseToolbarActivity).addRootFragment(SPEmployerMatchFragment(), arguments)
        } else {
            (activity as BaseToolbarActivity).addRootFragment(SPTargetSpendingFragment(), arguments)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Header rows give items that are not Accounts and are ignored. getHeaderIndexForPosition
        // maps the row to its section, whose title is the error-type key.
        val adapter = parent!!.adapter
        val account: Any = adapter.getItem(position)
        if (account is Account) {
            val section = fListAdapter!!.getSection(fListAdapter!!.getHeaderIndexForPosition(position)) as AccountSelectorListAdapter.AccountSection
            // The callback captures the section title and account id, so the resolved account can
            // later be removed from the right group.
            val editAccountFragment = SPMissingInfoEditAccountFragment{ onResolveAccountError(section.title, account.userAccountId) }
            val arguments = Bundle()
            arguments.putLong("ua", account.userAccountId)
            arguments.putString("accountErrors", section.title)
            (activity as BaseToolbarActivity).addFragment(editAccountFragment, arguments)
        }
    }

    /**
     * Removes the first account with a matching id from that error type's list. An unknown type or
     * id leaves the map unchanged.
     */
    private fun onResolveAccountError(errorType: String, userAccountId: Long) {
        val accountErrorList = missingAccountInfos[errorType]
        accountErrorList?.let {
            val accountCount = it.size
            if (accountCount > 0) {
                var accountIndex = 0
                do {
                    // The index is incremented before the check, so indices 0 to count-1 are
                    // tested. In a list of three with the match at index 1, the second pass has
                    // accountIndex 2 and removes element 1.
                    accountIndex++
                    if (it[accountIndex - 1].userAccountId == userAccountId) {
                        it.removeAt(accountIndex - 1)
                        break
                    }
                } while (accountIndex < accountCount)
            }
        }
        // any is false for an empty map, so an empty map also advances.
        if (!missingAccountInfos.values.any { it.size > 0 }) {
            goToNextScreen()
        } else {
            fListAdapter!!.populate(missingAccountInfos as Map<String, List<Account>>, PCDateRange())
        }
    }

    /**
     * While loading, the options menu is hidden and the root view is disabled.
     * invalidateOptionsMenu makes the menu change take effect.
     */
    fun enableUI(enable: Boolean) {
        setHasOptionsMenu(enable)
        requireActivity().invalidateOptionsMenu()
        rootView.isEnabled = enable
    }

    fun displayLoader(show: Boolean) {
        // Showing the loader disables the UI, and hiding it enables the UI again.
        enableUI(!show)
        loadingView.animate(show)
    }

    /**
     * Replaces each section header's text with a localized label for its error type.
     */
    class SPMissingInfoListAdapter(context: Context) : AccountSelectorListAdapter(context) {

        override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = super.getHeaderView(position, convertView, parent)
            val headerView = view as PCAccountHeaderListItem
            val section = getSection(position) as AccountSection

            // The resource name comes from the section title. For example, MISSING_APR looks up
            // savings_planner_account_error_MISSING_APR. getIdentifier returns 0 when no such
            // string exists, and then the header keeps whatever the superclass set.
            val resId = context.resources.getIdentifier("savings_planner_account_error_${section.title}", "string", context.packageName)
            if (resId > 0) {
                headerView.setData(context.getString(resId), section.value)
            }

            return headerView
        }
    }
}
