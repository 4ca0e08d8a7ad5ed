/*
 * Shows the accounts tied to the linked account, grouped by product type in a list that can't be
 * selected, followed by a Continue button. The fragment supplies
 * PCAddOauthAssociatedAccountsViewModel as its loading view model, starts the fetch in onCreate
 * and observes the resulting list once its view exists. Each list it receives marks the accounts
 * as balance-validated, is grouped into sections keyed by product type, fills the adapter, and
 * then the list height is recalculated. The order of steps matters: the view model field must be
 * assigned before onCreate calls fetch, and the adapter must exist before the observer delivers.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.ProductType
import com.bridezo.pcapandroid.core.ui.accountselector.AccountSelectorListAdapter
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCDateRange
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils

/*
    Screen for displaying associated accounts to the user.
*/
class PCAddOauthAssociatedAccountsFragment : PCAddOauthAccountLoadingFragment() {
    private lateinit var mAccountListView: DefaultListView
    private lateinit var mAccountListAdapter: AccountSelectorListAdapter

    /**
     * The same instance that createLoadingViewModel returns, kept under its concrete type so the
     * fragment can fetch and observe the list.
     */
    private lateinit var mAssociatedAccountsViewModel: PCAddOauthAssociatedAccountsViewModel

    override fun screenName(): String {
        return "Associated Accounts"
    }

    override fun createLoadingViewModel(): PCAddOauthAccountLoadingViewModel {
        // Scoped to this fragment, so a recreated view reuses the same instance and the list it
        // already holds.
        mAssociatedAccountsViewModel = ViewModelProvider(this).get(PCAddOauthAssociatedAccountsViewModel::class.java)
        return mAssociatedAccountsViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on createLoadingViewModel having assigned the lateinit field already; a second
        // call on the same view model re-posts the cached list instead of querying again.
        mAssociatedAccountsViewModel.fetchAssociatedAccounts()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view's lifecycle, so each new view gets the current value, delivered
        // after onCreateView has created the list and adapter the callback uses.
        mAssociatedAccountsViewModel.associatedAccountsLiveData.observe(viewLifecycleOwner) { accounts -> onAssociatedAccountsChanged(accounts) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val gutter = resources.getDimensionPixelSize(R.dimen.gutter)
        val horizontalPadding = gutter * 2
        val verticalPadding = ViewUtils.verticalGroupingInnerPadding(requireActivity())

        // Status text
        val mStatusTextView = DefaultTextView(requireActivity())
        mStatusTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        TextViewUtils.applyScreenContentAttributes(mStatusTextView)
        // Uses only the account's firm name, unlike the success screen's site fallback; a null
        // account leaves the text null in the message.
        mStatusTextView.text = mStatusTextView.resources.getString(R.string.add_oauth_associated_accounts_message, mControllerViewModel.account?.firmName)
        mStatusTextView.setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding)
        mContentView.addView(mStatusTextView)

        // Account list
        mAccountListAdapter = PCAddOauthAssociatedAccountsListAdapter(requireActivity())
        mAccountListView = DefaultListView(requireActivity())
        mAccountListView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mAccountListView.setAdapter(mAccountListAdapter)
        mContentView.addView(mAccountListView)

        ViewUtils.addSeparatorLine(mContentView)

        // Continue Link Button
        val mButtonLayout = LinearLayout(requireActivity())
        mButtonLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mButtonLayout.gravity = Gravity.CENTER_HORIZONTAL
        val button = ButtonUtils.rectButtonWithTitle(requireActivity(), R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
        ButtonUtils.setLayoutParamMargins(button, true)
        button.setOnClickListener {
            // Continue reports the link_account string id to the controller as the action.
            mControllerViewModel.updateScreenForAction(R.string.link_account)
        }
        mButtonLayout.addView(button)
        mContentView.addView(mButtonLayout)

        return rootView
    }

    private fun onAssociatedAccountsChanged(accounts: List<Account>?) {
        // Null means nothing has been loaded yet, so the list is left unchanged.
        if (accounts == null) return

        for (account in accounts) {
            // This changes the same Account objects the view model holds, so the flag stays set
            // when the list is delivered again.
            account.balanceValidatedForDate = true
        }

        // A new default PCDateRange goes to the adapter along with the sections.
        val dateRange = PCDateRange()
        val sections: MutableMap<String, MutableList<Account>> = mutableMapOf()
        for (account in accounts) {
            // Keys are the product type's string form, so four accounts of two types give two
            // keys; mutableMapOf keeps the keys in the order each type first appears.
            sections.getOrPut(ProductType.getProductType(account).toString()) {mutableListOf()}.add(account)
        }
        mAccountListAdapter.populate(sections, dateRange)

        // Show the loading state, then recalculate the list height once the new rows are laid out.
        mAccountListView.post {
            onIsLoadingChanged(true)
            mAccountListView.post {
                ViewUtils.calculateListViewHeight(mAccountListView)
                onIsLoadingChanged(false)
            }
        }
    }

    /**
     * A display-only variant of the selector adapter that starts with a section for every product
     * type.
     */
    class PCAddOauthAssociatedAccountsListAdapter(context: Context) : AccountSelectorListAdapter(context) {

        /**
         * Every row reports itself disabled, so tapping a row does nothing.
         */
        override fun isEnabled(position: Int) = false

        override fun buildInitialSections() {
            // One empty section per ProductType in enum order, named with the same toString form
            // used as the map keys in onAssociatedAccountsChanged.
            val productTypes = ProductType.values()
            for (productType in productTypes) {
                addSection(AccountSelectorListAdapter.AccountSection(productType.toString()))
            }
        }
    }
}
