package com.bridezo.pcapandroid.pcempowermtr.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListView
import com.bridezo.pcapandroid.core.ui.account.SectionedAccountListAdapter
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.defaults.PCButton
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.PCMTRUnEnrollFormViewModel
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcfinancialplanning.model.EnrollmentStatus
import com.bridezo.pcapandroid.util.UIUtils
import java.io.Serializable

class PCMTRUnEnrollFormFragment : BaseFragment() {

    private lateinit var viewModel: PCMTRUnEnrollFormViewModel
    private var empowerMTRNavigationDelegate: PCEmpowerMTRNavigationDelegate? = null
    lateinit var unEnrollButton: PCButton
        private set
    lateinit var progressBar: PCProgressBar
        private set
    lateinit var listAdapter: SectionedAccountListAdapter

    /**
     * Each getter converts dp to pixels on every read and calls requireContext(), so these are
     * valid only while the fragment is attached.
     */
    private val margin10: Int get() = UIUtils.dpToPixel(requireContext(), 10)
    private val margin38: Int get() = UIUtils.dpToPixel(requireContext(), 38)
    private val margin18: Int get() = UIUtils.dpToPixel(requireContext(), 18)
    private val margin20: Int get() = UIUtils.dpToPixel(requireContext(), 20)
    private val margin32: Int get() = UIUtils.dpToPixel(requireContext(), 32)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when the argument is absent or not a PCEmpowerMTRNavigationDelegate; it is handed
        // on unchanged to the confirmation screen.
        empowerMTRNavigationDelegate =
            arguments?.getSerializable(PCEmpowerMTRNavigationDelegate::class.java.simpleName) as? PCEmpowerMTRNavigationDelegate
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Scoped to this fragment, so the selection and pending request outlive a configuration
        // change of the view.
        viewModel = ViewModelProvider(this).get(PCMTRUnEnrollFormViewModel::class.java)

        setTitle(R.string.mtr_unenroll_title)

        val context = requireContext()
        val textViewUnEnrollTitle = DefaultTextView(context).apply {
            id = ViewUtils.generateViewId()
            text = resources.getText(R.string.mtr_unenroll_header)
            gravity = Gravity.START
            TextViewUtils.applyFlavorMediumTextSize(this)
            TextViewUtils.applyNormalTypeFaceAttribute(this)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = margin10
                marginEnd = margin10
                topMargin = margin32
            }
        }

        listAdapter = SectionedAccountListAdapter(inflater.context)

        val accountList = AccountManagerListView(inflater.context).apply {
            adapter = listAdapter
            setOnItemClickListener { parent, view, position, id ->
                listAdapter.onItemClick(parent, view, position, id)
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = margin20
            }
            divider = createDividerDrawable(inflater.context)
            // Without this, the list divider would also be drawn between the footer rows.
            setFooterDividersEnabled(false)
        }

        val textViewUnEnrollDescription = DefaultTextView(context).apply {
            id = ViewUtils.generateViewId()
            text = resources.getText(R.string.mtr_unenroll_footer)
            gravity = Gravity.START
            TextViewUtils.applyScreenSubtitleAttributes(this)
            TextViewUtils.applyNormalTypeFaceAttribute(this)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = margin10
                marginEnd = margin10
                topMargin = margin20
            }
        }

        unEnrollButton = PCButton(requireContext()).apply {
            id = ViewUtils.generateViewId()
            ButtonUtils.stylePrimaryButton(
                this,
                StringUtils.getResourceString(R.string.mtr_unenroll_i_agree_unenroll_now),
                true
            )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = margin38
                marginStart = margin10
                marginEnd = margin10
            }
            setOnClickListener {
                // The checked accounts are copied into the view model at click time, so later list
                // changes do not alter the request being sent.
                viewModel.selectedAccountIds = listAdapter.checkedAccounts.toList()

                // The button is disabled while nothing is checked, but this check still stops an
                // empty request from reaching unEnrollAccounts.
                if (viewModel.selectedAccountIds.isEmpty()) {
                    AlertUtils.displayGenericErrorDialog(
                        activity,
                        StringUtils.getResourceString(R.string.empower_mtr_enrollment_elect_plan_error),
                        false
                    )
                } else {
                    viewModel.unEnrollAccounts(viewModel.selectedAccountIds)
                }
            }
            // Starts disabled; the adapter listener in initObservers enables it once at least one
            // account is checked.
            isEnabled = false
        }

        val cancelButton = PCButton(requireContext()).apply {
            id = ViewUtils.generateViewId()
            ButtonUtils.styleNeutralButton(
                this,
                StringUtils.getResourceString(R.string.mtr_unenroll_stay_enrolled),
                true
            )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = margin18
                marginStart = margin10
                marginEnd = margin10
                bottomMargin = margin20
            }
            setOnClickListener {
                // Staying enrolled behaves exactly like the system back action and sends no
                // request.
                requireActivity().onBackPressed()
            }
        }

        progressBar = PCProgressBar(context).apply {
            // This is raw pixels, not converted from dp like the margins.
            val progressBarSize = 150
            val params = RelativeLayout.LayoutParams(progressBarSize, progressBarSize).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            layoutParams = params
            animate(false)
        }

        // separator
        accountList.addFooterView(LinearLayout(layoutInflater.context).apply {
            layoutParams = AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
            ViewUtils.addSeparatorLine(this)
        })

        // text view with description
        accountList.addFooterView(LinearLayout(layoutInflater.context).apply {
            layoutParams = AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
            addView(textViewUnEnrollDescription)
        })

        // un-enroll button
        accountList.addFooterView(LinearLayout(layoutInflater.context).apply {
            layoutParams = AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
            addView(unEnrollButton)
        })

        // cancel button
        accountList.addFooterView(LinearLayout(layoutInflater.context).apply {
            layoutParams = AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
            addView(cancelButton)
        })


        val linearLayout = LinearLayout(requireActivity()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER_HORIZONTAL
            addView(textViewUnEnrollTitle)
            // Only the title and list sit here; the description and both buttons are list footers
            // so they scroll with the accounts, in the order they were added.
            addView(accountList)
        }

        rootView.apply {
            id = R.id.fragment_container
            addView(linearLayout)
            addView(progressBar)
        }

        initObservers()

        // Observers are registered before the fetch so the response populates the adapter.
        viewModel.getEnrollmentStatusBySponsor()

        return rootView
    }

    private fun initObservers() {
        viewModel.enrollmentStatus.observe(viewLifecycleOwner) { response ->
            val accountManager = AccountManager.getInstance(requireContext())
            // sponsor name -> MTR-enrolled accounts known locally; sponsors without such accounts are skipped
            val accountsGroupedByEmployer = LinkedHashMap<String, List<Account>>()
            for (enrollments in response.values) {
                // Only enrollments with MTR status are kept, and those whose account is not known
                // to AccountManager are dropped by mapNotNull.
                val accounts = enrollments
                    .filter { enrollment -> enrollment.enrollmentStatus == EnrollmentStatus.MTR.name }
                    .mapNotNull { enrollment ->
                        accountManager.getAccountWithUserAccountId(enrollment.pcapUserAccountId.toLong())
                    }
                if (accounts.isNotEmpty()) {
                    // The section key is the first non-null sponsorName in the group;
                    // firstNotNullOf throws if every entry's sponsorName is null.
                    accountsGroupedByEmployer[enrollments.firstNotNullOf { it.sponsorName }] = accounts
                }
            }

            // Sections are cleared first so a repeated emission replaces the list rather than
            // appending duplicate sections.
            listAdapter.clearSections()
            listAdapter.populate(accountsGroupedByEmployer, false)
        }

        // contentIfNotHandled yields true only once per event, so re-observing after recreation
        // does not push the confirmation screen again.
        viewModel.navigate.observe(viewLifecycleOwner) { event ->
            if (event.contentIfNotHandled == true) {
                // True when at least one listed account was left unchecked, read from the adapter
                // at the moment navigation fires.
                val hasUnenrolledAccount = listAdapter.getUncheckedAccounts().isNotEmpty()
                (activity as TimeoutToolbarActivity).addFragment(
                    PCMTRConfirmationFragment(),
                    bundleOf(
                        "HAS_UNENROLLED_ACCOUNT" to hasUnenrolledAccount,
                        PCEmpowerMTRNavigationDelegate::class.java.simpleName to empowerMTRNavigationDelegate as Serializable?
                    ),
                    false,
                    PCMTRUnEnrollFormFragment::class.java.name
                )
            }
        }

        // Disables the rest of the UI while a request runs so the selection cannot change
        // mid-call.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            progressBar.animate(loading)
            if (loading) {
                progressBar.visibility = View.VISIBLE
                setUIElementsEnabled(false)
            } else {
                progressBar.visibility = View.GONE
                setUIElementsEnabled(true)
            }
        }

        // Dismissing the error dialog finishes the whole activity, not just this fragment.
        viewModel.errorStatus.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { error ->
                AlertUtils.displayGenericErrorDialog(
                    requireActivity(),
                    null,
                    error,
                    DialogInterface.OnClickListener { _, _ -> requireActivity().finish() })
            }
        }

        // Keeps the un-enroll button enabled only while the checked count is non-zero.
        listAdapter.setSelectAccountsListAdapterListener { accountListAdapter ->
            unEnrollButton.isEnabled = accountListAdapter.checkedAccountsCount != 0
        }
    }

    private fun createDividerDrawable(context: Context, inset: Int = UIUtils.getDimension(context,
            R.dimen.gutter), color: Int = PCColors.dividerColor()): InsetDrawable {
        // The shape is 1dp in both dimensions; the InsetDrawable adds the side insets only, e.g. a
        // 16-pixel gutter leaves 16 pixels clear at each end of every divider.
        val height = UIUtils.dpToPixel(context, 1)
        val shape = GradientDrawable().apply {
            setColor(color)
            setSize(height, height)
        }
        return InsetDrawable(shape, inset, 0, inset, 0)
    }
}
