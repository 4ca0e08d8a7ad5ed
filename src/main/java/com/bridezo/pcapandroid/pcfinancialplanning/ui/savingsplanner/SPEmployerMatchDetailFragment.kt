/*
 * Collects one person's employer-match details as one step of a savings wizard. The person, source
 * and wizard type come from the arguments bundle. The header shows the chosen account and opens an
 * account picker; the picker result replaces mAccount and rebuilds the prompt rows. The adapter's
 * delegate writes limit edits back into mAccount and reformats the limit part. Submitting sends
 * the prompts through SavingsPlannerManager; on success, a self person with a spouse gets a second
 * copy of this step for the spouse, and everyone else moves to a budgeting step chosen by wizard
 * type.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.accountselector.SelectAccountView
import com.bridezo.pcapandroid.core.ui.forms.EditPromptStepsFragment
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.analytics.SPAnalyticsUtils
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SPWizardType
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils

import java.util.HashMap
import java.util.Locale

internal class SPEmployerMatchDetailFragment : EditPromptStepsFragment() {
    /**
     * -1 when the arguments bundle has no person id.
     */
    private var mPersonId: Long = 0
    private var mSource: String? = null
    private var mAccount: Account? = null
    private var mSmallPadding = 0
    private var mInnerPadding = 0
    /**
     * True once the picker returns an account id that the account manager cannot find; it is sent
     * with the submit call.
     */
    private var mIsNA = false
    /**
     * Set after any successful picker result, so the Next action appears only once an account
     * choice has been made.
     */
    private var mShowNext = false
    /**
     * The same list the adapter shows, so adapter edits to its parts are what onSubmit sends.
     */
    private var mPrompts = ArrayList<FormField>()
    /**
     * Assigned only in readArguments, and only when an arguments bundle exists.
     */
    private lateinit var mWizardType: SPWizardType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSmallPadding = UIUtils.getDimension(activity, R.dimen.gutter)
        mInnerPadding = ViewUtils.verticalGroupingInnerPadding(context)
    }

    override fun readArguments() {
        arguments?.apply {
            mPersonId = getLong("personId", -1)
            mSource = getString("source", "")

            // A missing wizard type falls back to PERSONAL_SAVINGS_STRATEGY; a stored name that
            // matches no enum constant makes valueOf throw.
            mWizardType = getString(SPWizardType::class.java.simpleName)?.let { SPWizardType.valueOf(it) }
                ?: SPWizardType.PERSONAL_SAVINGS_STRATEGY
        }
    }

    override fun navigationItemTitle(): String {
        // The self person gets a fixed title; anyone else gets a title formatted with that
        // person's first name.
        return if (isSelfPerson) {
            StringUtils.getResourceString(R.string.savings_planner_self_empolyer_match_title)
        } else {
            val person = PersonManager.getInstance().getPeoplePersonWithId(mPersonId)
            String.format(Locale.US, StringUtils.getResourceString(R.string.savings_planner_spouse_empolyer_match_title), person.name.firstName)
        }
    }

    override fun initializeNavigationItem(menu: Menu): MenuItem? {
        return if (mShowNext) {
            menu.add(Menu.NONE, R.id.menu_next, Menu.CATEGORY_CONTAINER, R.string.btn_next).apply { setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
        } else null
    }

    override fun createHeaderView() {
        val selectAccountView = SelectAccountView(context)
        selectAccountView.setPadding(mSmallPadding, mSmallPadding, mSmallPadding, mInnerPadding)
        selectAccountView.setTitle(R.string.savings_planner_current_plan_title)
        selectAccountView.setLabel(R.string.select_an_account, true)

        // The "not applicable" label replaces the select prompt set just above.
        if (mIsNA) {
            selectAccountView.setLabel(R.string.savings_planner_empolyer_match_na, false)
        } else {
            mAccount?.let { selectAccountView.setAccount(it) }
        }

        selectAccountView.setOnClickListener {
            // Tablets open the picker as a dialog activity. The current user account id, or -1
            // when there is no account, is passed so the picker can mark the current choice.
            val cls = if (DeviceUtils.isTablet(activity)) {
                SPEmployerMatchAccountActivityDialog::class.java
            } else {
                SPEmployerMatchAccountActivity::class.java
            }

            startActivityForResult(
                Intent(activity, cls).apply {
                    putExtra("personId", mPersonId)
                    putExtra("userAccountId", mAccount?.userAccountId ?: -1L)
                }, ActivityRequestCode.SP_SELECT_ACCOUNT.ordinal
            )
        }

        headerView = selectAccountView
    }

    override fun createPromptsListAdapter() {
        // The adapter is built once and reused when the list view is set up again.
        if (promptsListAdapter == null) {
            promptsListAdapter = SPEmployerMatchAdapter(requireContext()) { part, percentValue ->
                part?.apply {
                    // The part still carries the id it had before the type switch, so the typed
                    // value lands in that field of mAccount. setMatchPromptPart then re-ids the
                    // part for the new type and refills it from mAccount. For example, moving from
                    // percent to dollar saves the percent and then shows the stored dollar limit.
                    when (id) {
                        "maxMatchPercentOfSalary" -> {
                            mAccount!!.maxMatchPercentOfSalary = value.toDouble()
                        }
                        "maxMatchDollarValue" -> {
                            mAccount!!.maxMatchDollarValue = value.toDouble()
                        }
                    }

                    setMatchPromptPart(mAccount, part, percentValue)
                }
            }
        }

        promptsView.setAdapter(promptsListAdapter)
    }

    override fun initializePrompts() {
        // Keeps the adapter's current rows when it already has some, so edits survive; otherwise
        // builds rows from mAccount.
        promptsListAdapter?.listData?.let { data ->
            mPrompts = data as ArrayList<FormField>
        }

        if (mPrompts.isEmpty()) {
            mPrompts = getPromptList(mAccount)
        }

        refreshPrompts(mPrompts)
    }

    private fun getPromptList(account: Account?): ArrayList<FormField> {
        // A null account gives an empty list, so no rows show until an account is picked.
        val list = ArrayList<FormField>()
        account?.let {
            // Starts true, so the match rows stay required when the account has no recorded answer
            // yet.
            var hasMatch = true

            list.add(FormField().apply {
                isRequired = true
                label = StringUtils.getResourceString(R.string.savings_planner_empolyer_match_dropdown)
                parts = ArrayList()
                FormFieldPart().apply {
                    id = "hasSponsorMatch"
                    type = "OPTIONS"
                    placeholderValue = StringUtils.getResourceString(R.string.select_type)
                    validIds = listOf("Y", "N")
                    validValues = listOf(StringUtils.getResourceString(R.string.yes), StringUtils.getResourceString(R.string.no))
                    if (!it.hasSponsorMatch.isNullOrEmpty()) {
                        value = it.hasSponsorMatch
                        hasMatch = (value == "Y")
                    }
                    parts.add(this)
                }
            })

            list.add(FormField().apply {
                isRequired = hasMatch
                label = StringUtils.getResourceString(R.string.savings_planner_empolyer_match_percentage)
                parts = ArrayList()
                FormFieldPart().apply {
                    id = "matchPercentOfContribution"
                    type = "TEXT"
                    characterSet = "NUMERIC"
                    formatPrecision = 1
                    autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE
                    minValue = 0.01
                    minLength = 1
                    maxLength = 4
                    // The percentage is filled in only when the account already has a
                    // sponsor-match answer.
                    if (!it.hasSponsorMatch.isNullOrEmpty()) {
                        value = FormatNumberUtils.formatPercent(it.matchPercentOfContribution, false, false, 2)
                    }
                    parts.add(this)
                }
            })

            list.add(FormField().apply {
                isRequired = hasMatch
                label = StringUtils.getResourceString(R.string.savings_planner_empolyer_match_limit)
                parts = ArrayList()
                FormFieldPart().apply {
                    type = "TEXT"
                    characterSet = "NUMERIC"
                    autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE
                    minValue = 0.01
                    setMatchPromptPart(
                        it, this,
                        it.employerMatchLimitType.isNullOrEmpty() || it.employerMatchLimitType == "percent"
                    )
                    parts.add(this)
                }
                FormFieldPart().apply {
                    id = "employerMatchLimitType"
                    type = "OPTIONS"
                    placeholderValue = StringUtils.getResourceString(R.string.select_type)
                    validIds = listOf("percent", "dollar")
                    validValues = listOf(StringUtils.getResourceString(R.string.percent), StringUtils.getResourceString(R.string.dollar))

                    if (!it.employerMatchLimitType.isNullOrEmpty()) {
                        value = it.employerMatchLimitType
                    }
                    parts.add(this)
                }
            })
        }

        return list
    }

    private fun setMatchPromptPart(account: Account?, part: FormFieldPart, percentValue: Boolean): FormFieldPart {
        // Switches the shared limit part between its percent and dollar forms by rewriting its id,
        // symbol and length limits. The value is reloaded from the account only when one is given.
        part.apply {
            if (percentValue) {
                id = "maxMatchPercentOfSalary"
                formatSymbol = null
                minLength = 1
                maxLength = 4
                account?.let { value = FormatNumberUtils.formatPercent(it.maxMatchPercentOfSalary, false, false, 2) }
            } else {
                id = "maxMatchDollarValue"
                formatSymbol = "$"
                formatPrecision = 2
                minLength = 1
                maxLength = 11
                account?.let { value = FormatNumberUtils.formatCurrency(it.maxMatchDollarValue, false, false, false, 2) }
            }
        }

        return part
    }

    override fun onSubmit(inActiveContext: Boolean) {
        // preSubmitPrompts runs before the prompts are sent. The account id is null when no
        // account is set.
        preSubmitPrompts()
        displayLoader(true)

        SavingsPlannerManager.getInstance()
            .sendUpdateSponsorMatchAPIs(mIsNA, mPersonId, mAccount?.userAccountId, mPrompts, object : RemoteCallListener {
                override fun onRemoteCallComplete(result: Any?) {
                    enableUI(true)
                    displayLoader(false)
                    // After the self person is saved, a spouse gets this same step next; a spouse,
                    // or a self person without one, moves on to budgeting.
                    if (isSelfPerson) {
                        val spousePerson = PersonManager.getInstance().getSpousePerson(true)
                        if (spousePerson != null) {
                            // Copying the arguments bundle carries the wizard type and source
                            // forward. Only personId is overwritten, in the copy.
                            val bundle = Bundle(arguments ?: Bundle())
                            bundle.putLong("personId", spousePerson.id)
                            (activity as? TimeoutToolbarActivity)?.addFragment(
                                SPEmployerMatchDetailFragment(),
                                bundle
                            )
                        } else {
                            navigateToBudgetGoalScreen()
                        }
                    } else {
                        navigateToBudgetGoalScreen()
                    }
                }

                // Errors re-enable the UI and show the server message in a generic dialog, leaving
                // the user on this step.
                override fun onRemoteCallError(errorId: Int, errorMessage: String?, errors: List<PCError?>?) {
                    enableUI(true)
                    displayLoader(false)
                    AlertUtils.displayGenericErrorDialog(activity, errorMessage, false)
                }
            })
    }

    private val isSelfPerson: Boolean
        get() {
            // False when there is no main person id.
            val personId = PersonManager.getInstance().mainPersonId
            return personId != null && personId == mPersonId
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picker results change nothing.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == ActivityRequestCode.SP_SELECT_ACCOUNT.ordinal) {
            val userAccountId = data!!.getLongExtra("accountId", 0)

            mShowNext = true

            val account = AccountManager.getInstance(context).getAccountWithUserAccountId(userAccountId)
            if (account != null) {
                mIsNA = false
                // Later delegate edits go to this cloned account.
                mAccount = (account.clone() as Account).apply {
                    balanceValidatedForDate = true
                }
                (headerView as SelectAccountView).setAccount(mAccount)
            } else {
                mIsNA = true
                mAccount = null
                (headerView as SelectAccountView).setLabel(R.string.savings_planner_empolyer_match_na, false)
            }

            // Prompts are rebuilt from the new account, dropping earlier edits.
            // invalidateOptionsMenu makes initializeNavigationItem run again so Next appears.
            mPrompts = getPromptList(mAccount)
            refreshPrompts(mPrompts)
            activity?.invalidateOptionsMenu()
        }
    }

    private fun navigateToBudgetGoalScreen() {
        // Does nothing when the host is not a TimeoutToolbarActivity; the same arguments bundle is
        // passed on to the next step.
        val activity = (activity as? TimeoutToolbarActivity) ?: return
        if (mWizardType == SPWizardType.DEBT_MANAGEMENT_REVIEW) {
            activity.addFragment(SPDebtManagementBudgetingFragment(), arguments)
        } else {
            activity.addFragment(SPTargetSpendingFragment(), arguments)
        }
    }

    override fun sendMixpanelEvent() {
        // Marks the view event as SELF or SPOUSE, depending on whether the shown person is the
        // main person.
        val props = HashMap<String, Any>().apply {
            this["relationship"] = if (isSelfPerson) "SELF" else "SPOUSE"
        }
        SPAnalyticsUtils.sendSPWizardViewMixpanelEvent(
            context,
            mWizardType,
            "Employer Match Info",
            props
        )
    }
}
