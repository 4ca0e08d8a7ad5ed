/*
 * Lets the user choose which cash accounts count toward an emergency fund, then saves those
 * choices one account at a time. onCreate reads the arguments. They decide whether the screen is
 * part of a milestone data-collection flow and which result key to return. onCreateView builds a
 * header, a checkable account list filled from AccountManager, and a loader laid over both. The
 * accept menu item starts postSelectedAccounts at the first account. That method walks the
 * sections in order and sends an update only where the checked state differs from the stored
 * exclusion flag. When the walk ends, it opens the budgeting step, returns RESULT_OK under the
 * result key, or just finishes.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.ProductType
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.account.AccountListAdapter
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsListAdapter
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.util.SavingsPlannerUtils

import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap

class SPEmergencyFundAccountsFragment : BaseFragment() {
    var mOnActivityResultKey: String? = null

    private var mIsDataCollectionFlow : Boolean = false

    private lateinit var mHeaderView : DefaultTextView

    private lateinit var mContainerView : LinearLayout

    private lateinit var mListView : AccountManagerListView

    private lateinit var mListAdapter : SelectAccountsListAdapter

    private lateinit var mLoadingView : PCLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments!!
        // Only the presence of the key matters, not its value. This flag sets the menu item's look
        // and where the finished walk goes. The `arguments!!` above throws if the fragment has no
        // arguments.
        mIsDataCollectionFlow = arguments.containsKey("userMilestoneId")
        // When present, this string becomes the name of the boolean extra put into the result
        // intent.
        mOnActivityResultKey = getArguments()?.getString(ActivityRequestCode::class.java.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setTitle(R.string.savings_planner_emergency_fund_accounts_title)

        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.gutter)

        val verticalPadding = ViewUtils.verticalGroupingInnerPadding(requireActivity())
        mHeaderView = DefaultTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            text = StringUtils.getResourceString(R.string.savings_planner_emergency_fund_accounts_header)
            TextViewUtils.applyScreenContentAttributes(this)
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }

        mListAdapter = SelectAccountsListAdapter(requireActivity()).apply{
            // Only cash-type accounts are requested; the flags and null are passed through as
            // given.
            var accountByType = AccountManager.getInstance(activity!!.applicationContext).getAccountsByType(EnumSet.of(ProductType.Cash), false, false, true, null)
            var accounts: ArrayList<Account>? = null
            // Each type's list is rebuilt without accounts excluded from household, and the map
            // entry is replaced so the adapter shows only the kept ones. `accounts` ends up
            // holding the last list built, and stays null when the map has no keys.
            for (type in accountByType.keys) {
                accounts = arrayListOf()
                for (account in accountByType[type]!!) {
                    if (!account.isExcludeFromHousehold) {
                        accounts.add(account)
                    }
                }
                accountByType[type] = accounts
            }

            populate(accountByType, null, null)
            // The cash section is looked up by the enum ordinal, and its header is hidden.
            getSection(ProductType.Cash.ordinal).hasHeader = false
            // Accounts that SavingsPlannerUtils reports as enabled start checked. With no accounts
            // in the data-collection flow, the budgeting fragment becomes the root with the same
            // arguments.
            if (accounts != null && !accounts.isEmpty()) {
                setCheckedAccounts(SavingsPlannerUtils.getEmergencyFundEnabledAccounts(accounts))
            } else if (mIsDataCollectionFlow) {
                //If there is no account we can just skip this step
                (activity as TimeoutToolbarActivity).addRootFragment(SPEmergencyFundBudgetingFragment(), arguments)
            }
        }

        mListView = AccountManagerListView(requireActivity()).apply {
            setAdapter(mListAdapter)
            setOnItemClickListener {
                parent, view, position, id ->
                mListAdapter.onItemClick(parent, view, position, id)
            }
            // Height 0 with weight 1 lets the list take the space left below the header and
            // separator.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        }

        mContainerView = LinearLayout(requireActivity()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(mHeaderView)
            ViewUtils.addSeparatorLine(this)
            addView(mListView)
        }

        // The loader is added after the container, so it is drawn on top of it during updates.
        mLoadingView = PCLoaderView(requireActivity()).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        rootView.apply {
            addView(mContainerView)
            addView(mLoadingView)
        }

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val next = menu.add(Menu.NONE, R.id.menu_accept, 65536, "")
        // The data-collection flow shows a "next" label; otherwise the item shows a done icon.
        if (mIsDataCollectionFlow) {
            next.setTitle(R.string.btn_next)
        } else {
            setMenuItemIcon(next, R.drawable.ic_action_done)
        }
        next.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_accept) {
            // The loader is hidden again only at the end of the walk or at the first error.
            mLoadingView.displayLoader(true)
            postSelectedAccounts(0, 0)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles one account per call, then continues with the next index, either directly or from
     * the update callback, so requests go out one after another. Example with one cash section of
     * 2 accounts: (0,0) → (0,1) → (0,2) becomes (1,0), which is past the section count and ends
     * the walk.
     */
    private fun postSelectedAccounts(sectionIndex: Int, accountIndex: Int) {
        // The walk ends at the first section that is not an AccountSection, even if later sections
        // exist.
        if (sectionIndex >= mListAdapter.sections.size || mListAdapter.sections[sectionIndex] !is AccountListAdapter.AccountSection) {
            mLoadingView.displayLoader(false)
            if (mIsDataCollectionFlow) {
                (activity as TimeoutToolbarActivity).addFragment(SPEmergencyFundBudgetingFragment(), arguments)
            } else if (!TextUtils.isEmpty(mOnActivityResultKey)) {
                // Tells the calling activity the change succeeded, under the key read in onCreate.
                activity!!.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(mOnActivityResultKey, true)
                })
                activity!!.finish()
            } else {
                activity!!.finish()
            }
            return
        }
        val accountSection = mListAdapter.sections[sectionIndex] as AccountListAdapter.AccountSection

        // Past this section's last account, the walk moves to the next section's first account.
        if (accountIndex >= accountSection.items.size) {
            postSelectedAccounts(sectionIndex + 1, 0)
            return
        }
        val account = accountSection.items[accountIndex] as Account
        val isSelected = mListAdapter.checkedAccounts.contains(account.userAccountId)
        //should do nothing if the saved state is the same as the checked state
        if (isSelected == !account.isExcludeFromEmergencyFund) {
            postSelectedAccounts(sectionIndex, accountIndex + 1)
            return
        }
        val body = HashMap<String, String>()
        // The value is sent as a string, the inverse of the checked state.
        body["isExcludeFromEmergencyFund"] = if (isSelected) "false" else "true"
        AccountManager.getInstance(requireActivity()).updateAccount(account.userAccountId, body, object : AccountManager.QueryUserAccountsListener {
            override fun onQueryUserAccountsComplete(accountList: MutableList<Account>?) {
                postSelectedAccounts(sectionIndex, accountIndex + 1)
            }

            // The walk stops here, so accounts after this one are not posted; the screen stays
            // open.
            override fun onQueryUserAccountsError(errorMessage: String?) {
                mLoadingView.displayLoader(false)
                AlertUtils.displayGenericErrorDialog(requireActivity(), errorMessage, false)
            }
        })
    }

    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(context, "Emergency Fund Accounts", "Emergency Fund", null)
    }
}
