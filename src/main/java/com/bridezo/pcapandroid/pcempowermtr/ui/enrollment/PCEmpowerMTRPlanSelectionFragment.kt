/*
 * Builds a plan-selection screen in code: a header text, a checkable account list grouped into
 * sections, and a Continue button placed as the list's footer, all added to rootView. The fragment
 * shares PCEmpowerMTREnrollmentViewModel with its activity, registers observers for
 * enrollmentStatus, loading and enrollmentStatusError, and only then calls
 * getEnrollmentStatusBySponsor. Each status response is stored in enrollmentData, narrowed to
 * enrollable accounts that AccountManager can resolve locally, grouped by sponsor name and handed
 * to the adapter. On Continue, the checked ids and the sponsor keys that contain them are written
 * to the view model before goToNextStep is called.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListView
import com.bridezo.pcapandroid.core.ui.account.SectionedAccountListAdapter
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentStatusBySponsorEntity
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentViewModel
import com.bridezo.pcapandroid.util.UIUtils

class PCEmpowerMTRPlanSelectionFragment : BaseFragment() {

    /**
     * Latest status response, keyed by sponsor key; it is replaced whole on each emission and read
     * only by the Continue handler to map checked account ids back to sponsor keys.
     */
    private val enrollmentData = mutableMapOf<String, List<EnrollmentStatusBySponsorEntity.UserAccountEnrollment>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Title
        setTitle(R.string.empower_mtr_enrollment_plan_selector_title)

        // Insets
        val padding = resources.getDimensionPixelSize(R.dimen.gutter)
        val innerPadding = ViewUtils.verticalGroupingInnerPadding(requireActivity())

        // ViewModel
        val viewModel = ViewModelProvider(requireActivity()).get(PCEmpowerMTREnrollmentViewModel::class.java)

        // Header
        val headerTextView = DefaultTextView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            TextViewUtils.applyScreenContentAttributes(this)
            setPadding(padding, innerPadding, padding, innerPadding)
        }

        // Loading indicator
        val progressBar = PCProgressBar(context).apply {
            // A fixed 150 by 150 pixel spinner centred with RelativeLayout rules, the same layout
            // params type the main container uses below.
            layoutParams = RelativeLayout.LayoutParams(150, 150).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            // Starts idle; the loading observer below turns animation and visibility on and off.
            animate(false)
        }.also { rootView.addView(it) }

        // Account Adapter
        val adapter = SectionedAccountListAdapter(inflater.context)

        // Account List
        val listView = AccountManagerListView(inflater.context).apply {
            // Item clicks go to the adapter, whose checked set is what getCheckedAccounts and
            // getCheckedAccountsCount report later.
            onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                adapter.onItemClick(parent, view, position, id)
            }

            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Dividers are 1dp lines inset by the gutter on both sides, so they do not reach the
            // screen edges.
            divider = createDividerDrawable(inflater.context)
        }
        // Through setAdapter: "adapter" on the list is StickyHeaderListView's public field, which
        // a property assignment would set without giving the list its adapter.
        listView.setAdapter(adapter)

        // Main View Content
        val container = LinearLayout(requireActivity()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER_HORIZONTAL

            // Add views to main layout
            addView(headerTextView)
            ViewUtils.addSeparatorLine(this)
            addView(listView)
        }.also { rootView.addView(it) }

        // Continue button
        val continueButton = ButtonUtils
            .rectButtonWithTitle(inflater.context, R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
            .also { ButtonUtils.setLayoutParamMargins(it, true) }
            .apply {
                setOnClickListener {
                    // Update selected accounts on ViewModel
                    viewModel.selectedAccountIds = adapter.getCheckedAccounts().toList()

                    // Check selected accounts and display an error if not met
                    if (viewModel.selectedAccountIds.isEmpty()) {
                        val msg = StringUtils.getResourceString(R.string.empower_mtr_enrollment_elect_plan_error)
                        AlertUtils.displayGenericErrorDialog(activity, msg, false)
                        return@setOnClickListener
                    }

                    // Extract sponsor keys of selected accounts
                    val sponsorKeys = mutableListOf<String>()
                    // Collects each sponsor key whose accounts contain any selected id, once per
                    // key; with enrollmentData {A: [1, 2], B: [3]} and selected ids [2, 3], the
                    // result is [A, B], and with [2] alone it is [A].
                    for ((sponsorKey, accounts) in enrollmentData) {
                        for (id in viewModel.selectedAccountIds) {
                            if (accounts.map { it.pcapUserAccountId }.contains(id) && !sponsorKeys.contains(sponsorKey)) {
                                sponsorKeys.add(sponsorKey)
                            }
                        }
                    }

                    // Update sponsor keys on ViewModel
                    viewModel.sponsorKeysOfSelectedPlans = sponsorKeys

                    // Done with plan selector
                    viewModel.goToNextStep()
                }
            }

        // Update selected account count and button states
        adapter.setSelectAccountsListAdapterListener {
            // Called when the checked set changes; Continue stays disabled while nothing is
            // checked.
            continueButton.isEnabled = it.getCheckedAccountsCount() != 0
        }

        // Button Container
        val buttonContainer = LinearLayout(layoutInflater.context).apply {
            // AbsListView params are used because this container becomes a list footer, so the
            // button scrolls with the accounts.
            layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER_HORIZONTAL

            // Add button to container
            addView(continueButton)
        }

        // Add continue button container as footer view
        listView.addFooterView(buttonContainer)

        // Update view when enrollment status list in ViewModel changes
        viewModel.enrollmentStatus.observe(viewLifecycleOwner) { statusResponse ->

            // Keep the latest enrollment data for the continue action
            enrollmentData.clear()
            // Clearing first keeps sponsors that disappear from a newer response from lingering in
            // the Continue lookup.
            enrollmentData.putAll(statusResponse)

            // Extract sponsor details and selectable account ids from response
            val accountManager = AccountManager.getInstance(inflater.context.applicationContext)
            val selectableAccountIds = mutableListOf<Long>()
            val sectionsFromResponse = mutableMapOf<String, List<Account>>()
            // Runs once per sponsor key; several keys may share one sponsor name and are merged
            // below.
            statusResponse.forEach { (_, accounts) ->

                // Filter out accounts that are not selectable
                val selectableUserAccounts = accounts.filter { account ->
                    return@filter PCEmpowerMTREnrollmentViewModel.isEnrollableAccount(viewModel.isOnlineAdvice, account)
                }

                // Convert UserAccountEnrollment objects to local account objects
                val selectableLocalAccounts = mutableListOf<Account>()
                // Enrollable accounts that AccountManager cannot find locally are dropped, and
                // nothing is reported.
                selectableUserAccounts.forEach { userAccount ->
                    accountManager.getAccountWithUserAccountId(userAccount.pcapUserAccountId.toLong())?.let { localAccount ->
                        selectableLocalAccounts.add(localAccount)
                    }
                }

                // Skip sections with no selectable accounts
                if (selectableLocalAccounts.isEmpty()) {
                    // A sponsor left with nothing selectable adds neither a section nor any ids.
                    return@forEach
                }

                // Extract sponsor name from user account
                val sponsorName = accounts.firstNotNullOf { it.sponsorName }
                // Keys that share a sponsor name are appended into one section; for example, keys
                // k1 and k2, both named Acme, with 1 and 2 accounts, give one Acme section of 3.
                sectionsFromResponse[sponsorName].let {
                    if (it == null) {
                        sectionsFromResponse[sponsorName] = selectableLocalAccounts
                    } else {
                        val previousAccounts = mutableListOf<Account>()
                        previousAccounts.addAll(it)
                        previousAccounts.addAll(selectableLocalAccounts)
                        sectionsFromResponse[sponsorName] = previousAccounts
                    }
                }

                // Add selectable account ids
                selectableAccountIds.addAll(selectableLocalAccounts.map { it.userAccountId })
            }

            // Clear existing data in adapter
            adapter.clearSections()

            // Check any account selected, if not all accounts selected by default
            if (viewModel.selectedAccountIds.isEmpty()) {
                // Defaults to every selectable account only while nothing is selected, so a
                // selection already in the shared view model is kept when the status emits again.
                viewModel.selectedAccountIds = selectableAccountIds
            }

            // Determine representations of header and list sections
            val hasSinglePlan = sectionsFromResponse.size == 1
            // True only for exactly one section that holds exactly one account, which is also
            // passed to the adapter.
            val hasSingleSelectableAccount = hasSinglePlan && sectionsFromResponse.values.firstOrNull()?.size == 1
            // Only the first section is checked, but sections are never stored empty, so this is
            // true exactly when no sponsor produced a section.
            val isEmpty = sectionsFromResponse.values.firstOrNull()?.isEmpty() ?: true
            // Priority is empty, then single account, then multiple; each case has separate
            // online-advice and MTR strings.
            val headerText = when {
                isEmpty -> {
                    if(viewModel.isOnlineAdvice) {
                        StringUtils.getResourceString(R.string.empower_online_advice_plan_selection_header_empty)
                    } else {
                        StringUtils.getResourceString(R.string.empower_mtr_plan_selection_header_empty)
                    }
                }
                hasSingleSelectableAccount -> {
                    if(viewModel.isOnlineAdvice) {
                        StringUtils.getResourceString(R.string.empower_online_advice_plan_selection_header_single)
                    } else {
                        StringUtils.getResourceString(R.string.empower_mtr_plan_selection_header_single)
                    }
                }
                else -> {
                    if(viewModel.isOnlineAdvice) {
                        StringUtils.getResourceString(R.string.empower_online_advice_plan_selection_header_multiple)
                    } else {
                        StringUtils.getResourceString(R.string.empower_mtr_plan_selection_header_multiple)
                    }
                }
            }

            // Update header text
            headerTextView.text = headerText

            // Update adapter data
            adapter.populate(sectionsFromResponse, hasSingleSelectableAccount, viewModel.selectedAccountIds.toSet())

            // Update initial button state
            continueButton.isEnabled = adapter.getCheckedAccountsCount() != 0
        }

        // Observe loading state from ViewModel
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            progressBar.animate(loading)
            // The spinner is shown and animated only while loading; Continue is disabled for that
            // time.
            progressBar.visibility = if(loading) View.VISIBLE else View.GONE
            continueButton.isEnabled = !loading
        }

        // Observe enrollment status errors from ViewModel
        viewModel.enrollmentStatusError.observe(viewLifecycleOwner) { valueEvent ->
            valueEvent.getContentIfNotHandled()?.let { msg ->
                AlertUtils.displayGenericErrorDialog(requireActivity(), null, msg) { _, _ ->
                    requireActivity().finish()
                }
            }
        }

        // Fetch enrollment status
        viewModel.getEnrollmentStatusBySponsor()

        // Return rootView as final result
        return rootView
    }

    /**
     * Builds the list divider: a solid square of 1dp thickness in the given colour, with inset and
     * colour defaulting to the gutter size and the standard divider colour.
     */
    private fun createDividerDrawable(
        context: Context,
        @Px inset: Int = UIUtils.getDimension(
            context,
            R.dimen.gutter
        ),
        @ColorInt color: Int = PCColors.dividerColor()
    ): InsetDrawable {
        val thickness = UIUtils.dpToPixel(context, 1)
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.setSize(thickness, thickness)
        // Insets only on the left and right, so the divider's height stays at the 1dp thickness.
        return InsetDrawable(drawable, inset, 0, inset, 0)
    }
}
