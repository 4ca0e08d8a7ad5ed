/*
 * Hosts the opt-in terms view, fills it from string resources once the view exists, and records
 * acceptance on the server. The view model comes from the activity's ViewModelProvider, so it
 * lives at activity scope. Tapping agree shows a loader and sends two preferences, both true,
 * through BaseProfileManager. On success the loader hides and AddAccountActivity is told; on error
 * a generic dialog appears. A PENDING_NAVIGATION broadcast, observed for the view's lifetime,
 * sends the web view to a stored URI and then clears it.
 */
package com.bridezo.pcapandroid.core.ui.addaccount.addaccountoptinterms

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity
import com.bridezo.pcapandroid.core.ui.contentview.PCContentViewFragment
import com.bridezo.pcapandroid.core.ui.contentview.PCContentViewModel
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils
import com.bridezo.pcapandroid.util.broadcast.PCObserver

class AddAccountOptInTermsFragment : PCContentViewFragment(), AddAccountOptInTermsContentViewDelegate {
    override fun createViewModel(): PCContentViewModel {
        return ViewModelProvider(requireActivity()).get(AddAccountOptInTermsViewModel::class.java)
    }

    override fun createContentView() {
        contentView = AddAccountOptInTermsContentView(requireContext()).also { view ->
            view.setDelegate(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView.apply {
            setExplanation(StringUtils.getResourceString(R.string.add_account_optin_explanation))
            setSummary(StringUtils.getResourceString(R.string.add_account_optin_terms_and_conditions))
            enableActions(true)
        }

        PCBroadcastUtils.observe(viewLifecycleOwner, "PENDING_NAVIGATION", object : PCObserver<Intent>() {
            override fun onChanged(t: Intent?) {
                // The broadcast intent is ignored and the URI is read from AppNavigationManager.
                // Clearing it after use stops a later broadcast from repeating the same
                // navigation.
                if (AppNavigationManager.getInstance().hasPendingNavigation()) {
                    (contentView as? AddAccountOptInTermsContentView)?.navigateToUrl(AppNavigationManager.getInstance().pendingNavigation.uri.toString())
                    AppNavigationManager.getInstance().clearPendingNavigation()
                }
            }
        })
    }

    fun onBackPressed(): Boolean {
        // Returns false when the content view is some other type or the web view has no page to go
        // back to, which leaves the back press to the caller.
        return (contentView as? AddAccountOptInTermsContentView)?.goBack() ?: false
    }

    override fun actionButtonTapped() {
        displayLoader(true)

        // Both consents are sent as true together, and no path here sends false.
        val preferences = mapOf(
            "optedToAggregation" to true,
            "empowerCrossSellConsent" to true
        )

        BaseProfileManager.getInstance().updateUIPreferences(
            preferences,
            object : BaseProfileManager.UIPreferenceRequestListener {
                // Only an AddAccountActivity host is told the terms were accepted. Under any other
                // activity the loader hides and nothing else happens.
                override fun onUIPreferenceRequestComplete() {
                    displayLoader(false)
                    (activity as? AddAccountActivity)?.onTermsAccepted()
                }

                override fun onUIPreferenceRequestError(errorCode: Int, message: String?, errors: List<PCError?>?) {
                    displayLoader(false)
                    // Shows the server message as given; errorCode and errors are not used.
                    AlertUtils.displayGenericErrorDialog(activity, message, false)
                }
            }
        )
    }
}
