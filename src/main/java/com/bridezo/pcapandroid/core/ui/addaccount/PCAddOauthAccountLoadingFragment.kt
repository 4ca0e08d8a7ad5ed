/*
 * Base screen for the OAuth linking flow: builds a scrolling column holding the institution
 * header, an animated loading message and a content area that subclasses fill, and wires it to a
 * loading viewModel for this screen and the controller viewModel shared across the activity.
 * onCreate obtains both viewModels, links them and starts observing loading and error LiveData,
 * which drive onIsLoadingChanged and onErrorMessageChanged. Subclasses add views to mContentView
 * after super.onCreateView and can supply a different loading viewModel or screen name.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout

import androidx.annotation.CallSuper
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderView
import com.bridezo.pcapandroid.core.ui.widget.PCLoadingMessageView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.util.ApplicationUtils

import java.util.HashMap

open class PCAddOauthAccountLoadingFragment : BaseFragment() {

    private lateinit var mScrollView: NestedScrollView
    private lateinit var mContainerView: LinearLayout
    private lateinit var mAccountHeaderView: PCAccountHeaderView
    private lateinit var mLoadingMessageView: PCLoadingMessageView
    /**
     * Filled by subclasses after super.onCreateView and hidden while loading.
     */
    lateinit var mContentView: LinearLayout
    lateinit var mControllerViewModel: PCAddOauthAccountControllerViewModel
    private lateinit var mOauthAccountLoadingViewModel: PCAddOauthAccountLoadingViewModel

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel shared through the hosting activity
        mControllerViewModel = ViewModelProvider(requireActivity()).get(PCAddOauthAccountControllerViewModel::class.java)

        // subclasses may supply their own loading viewModel
        val viewModel = createLoadingViewModel()
        mOauthAccountLoadingViewModel = viewModel
        // The link must be made here, before any loading viewModel method that reads
        // controllerViewModel, such as getConsent.
        mOauthAccountLoadingViewModel.controllerViewModel = mControllerViewModel

        // With the fragment as owner, values are delivered only once it is started, by which point
        // onCreateView has built the views these callbacks touch.
        mOauthAccountLoadingViewModel.isLoadingLiveData.observe(this, {this.onIsLoadingChanged(it)})
        // Null messages are skipped, so clearing an error opens no dialog.
        mOauthAccountLoadingViewModel.errorMessageLiveData.observe(this, { it?.let { this.onErrorMessageChanged(it) } })
        setTitle(mOauthAccountLoadingViewModel.getTitle())
    }

    open fun createLoadingViewModel(): PCAddOauthAccountLoadingViewModel {
        // The default instance is scoped to this fragment, so it is kept across configuration
        // changes but not shared with other screens.
        return ViewModelProvider(this).get(PCAddOauthAccountLoadingViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mAccountHeaderView = PCAccountHeaderView(requireActivity()).let {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // The site takes precedence over the account; with neither set, the header gets no
            // account info.
            mControllerViewModel.site?.let { site ->
                it.setAccountInfo(site.name, site.logoPath, site.isManual, site.homeUrl)
            } ?: mControllerViewModel.account?.let { account ->
                it.setAccountInfo(account.firmName, account.logoPath, account.isManual, account.homeUrl)
            }
            it
        }

        mLoadingMessageView = PCLoadingMessageView(requireActivity()).let {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // Stays still until the loading LiveData reports true.
            it.animate(false)
            it
        }

        mContentView = LinearLayout(requireActivity()).let {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it
        }

        mContainerView = LinearLayout(requireActivity()).let {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.orientation = LinearLayout.VERTICAL
            it.addView(mAccountHeaderView)
            it.addView(mLoadingMessageView)
            it.addView(mContentView)
            it
        }

        mScrollView = NestedScrollView(requireActivity()).let {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            it.addView(mContainerView)
            it
        }

        // rootView comes from BaseFragment's onCreateView called above, and the whole column
        // scrolls inside it.
        rootView.addView(mScrollView)
        return rootView
    }

    open fun onIsLoadingChanged(isLoading: Boolean) {
        // The message is re-read on every change, so the viewModel can alter it between loads.
        mLoadingMessageView.setMessage(mOauthAccountLoadingViewModel.loadingMessage)
        mLoadingMessageView.animate(isLoading)
        // GONE rather than INVISIBLE, so while loading only the header and the message take up
        // space.
        mContentView.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    open fun onErrorMessageChanged(errorMessage: String) {
        // Clearing the message on dismissal stops LiveData from re-delivering the same error and
        // reopening the dialog when the fragment is observed again.
        AlertUtils.displayGenericErrorDialog(requireActivity(), null, errorMessage) { dialogInterface: DialogInterface?, i: Int ->
            mOauthAccountLoadingViewModel.clearErrorMessage()
        }
    }

    open fun screenName() : String?  {
        // An empty name makes sendMixpanelEvent fall back to BaseFragment's event.
        return ""
    }

    @CallSuper
    override fun sendMixpanelEvent() {
        val screenName = screenName()

        // TextUtils.isEmpty treats null and an empty string alike, so both take the fallback
        // branch.
        if (!TextUtils.isEmpty(screenName)) {
            // The account's firm name wins, then the site name, else an empty string; e.g. no
            // account and no site gives "".
            val fiName = mControllerViewModel.account?.firmName ?: mControllerViewModel.site?.run {
                name ?: ""
            } ?: ""
            val params = HashMap<String, Any>()
            params["fi_name"] = fiName
            AnalyticsManager.postViewEvent(ApplicationUtils.getApplicationContext(), screenName, "OAuth Link Account", null, params)
        } else {
            super.sendMixpanelEvent()
        }
    }
}
