/*
 * Lets the user choose the account for an employer match from one person's 401k planner accounts.
 * The account list also offers an extra item whose text comes from a resource. onCreate reads the
 * person and current account ids from the extras, then init loads the planner input asynchronously
 * while a loader is shown. On success, the accounts are filtered by person and an
 * AccountSelectorFragment is added. The fragment pulls its list, current selection and extra item
 * from this activity as its data source. Its delegate callback returns the chosen id with
 * RESULT_OK and finishes the activity.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.accountselector.AccountSelectorFragment
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.Retirement401kPlannerInput

open class SPEmployerMatchAccountActivity : TimeoutToolbarActivity(),
    AccountSelectorFragment.AccountSelectorDataSource, AccountSelectorFragment.AccountSelectorDelegate {
    /**
     * -1 is kept when the caller leaves out the extra.
     */
    private var mPersonId = -1L
    private var mSelectedAccountId: Long = -1
    private var mAccountList: List<Account> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        createContentView()
        setBarBackgroundColor(false)
        // readArguments must run before init, so that mPersonId and mSelectedAccountId are set
        // when the request completes and the selector reads them.
        readArguments()
        init()
    }

    override fun readArguments() {
        super.readArguments()
        intent.extras?.run {
            // Callers must use the keys "personId" and "userAccountId"; the result goes back under
            // a different key, "accountId".
            mPersonId = getLong("personId", -1)
            mSelectedAccountId = getLong("userAccountId", -1)
        }
    }

    fun init() {
        displayLoader(true)
        SavingsPlannerManager.getInstance().get401kPlannerInput(object :
                SavingsPlannerManager.Retirement401kPlannerInputListener {
            override fun onRequestComplete(retirement401kPlannerInput: Retirement401kPlannerInput) {
                displayLoader(false)
                // The list is replaced before the selector is shown, because the fragment reads it
                // through getAccountSelectorData.
                mAccountList = retirement401kPlannerInput.getAccountsByPersonId(mPersonId)
                displayAccountSelector()
            }

            override fun onRequestError(errorMessage: String?) {
                displayLoader(false)
                // On error, only a dialog appears; no selector is added and no result is set.
                AlertUtils.displayGenericErrorDialog(this@SPEmployerMatchAccountActivity, errorMessage, false)
            }
        })
    }

    private fun displayAccountSelector() {
        val fragment = AccountSelectorFragment().apply {
            setDataSource(this@SPEmployerMatchAccountActivity)
            setDelegate(this@SPEmployerMatchAccountActivity)
        }

        val params = Bundle().apply {
            // The title is passed as a string resource id, not as text.
            putInt(Intent.EXTRA_TITLE, R.string.savings_planner_select_plan_title)
        }
        addRootFragment(fragment, params)
    }

    override fun getAccountSelectorData(): List<Account> {
        return mAccountList
    }

    override fun getAccountSelectorSelection(): Long {
        return mSelectedAccountId
    }

    override fun getExtraItem(): String {
        return StringUtils.getResourceString(R.string.savings_planner_empolyer_match_na)
    }

    override fun onAccountSelectorSelect(accountId: Long) {
        val returnIntent = Intent().apply {
            // The chosen id is returned under "accountId", which is not the "userAccountId" key
            // read in readArguments.
            putExtra("accountId", accountId)
        }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
