/*
 * Shows the failure screen of the OAuth linking flow on top of the loading fragment's layout: a
 * header line, a message naming the institution, and a centred Close button. Close sends the
 * btn_back action to the shared controller, which pops this screen and pushes DISMISS. Its
 * analytics event also reports whether the flow was abandoned, taken as the inverse of the
 * controller's isConnecting flag.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.ApplicationUtils

import java.util.HashMap

class PCAddOauthAccountErrorFragment : PCAddOauthAccountLoadingFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so it replaces the title taken from the loading viewModel.
        setTitle(resources.getString(R.string.add_oauth_error_title))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base call builds rootView and mContentView; everything below goes into mContentView,
        // so it is hidden while the loading message is showing.
        super.onCreateView(inflater, container, savedInstanceState)
        // Side padding is twice the gutter dimension.
        val gutterOutset = resources.getDimensionPixelSize(R.dimen.gutter) * 2
        val verticalGrouping = ViewUtils.verticalGroupingInnerPadding(requireActivity())
        mContentView.run {
            var textView = DefaultTextView(requireActivity()).let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                TextViewUtils.applyScreenTitleAttributes(it)
                it.text = resources.getString(R.string.add_oauth_error_header)
                it.setPadding(gutterOutset, 0, gutterOutset, 0)
                it
            }
            addView(textView)
            textView = DefaultTextView(requireActivity()).let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                TextViewUtils.applyScreenContentAttributes(it)
                // The site name is preferred, and the account's firm name is used only when no
                // site name is available.
                val fiName = mControllerViewModel.site?.name ?: mControllerViewModel.account?.firmName
                it.text = resources.getString(R.string.add_oauth_error_message, fiName)
                // Only this second line gets top padding, separating it from the header line
                // above.
                it.setPadding(gutterOutset, verticalGrouping, gutterOutset, 0)
                it
            }
            addView(textView)
            // The button sits in its own horizontal layout so that CENTER_HORIZONTAL gravity
            // centres it.
            val layout = LinearLayout(requireActivity()).let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.gravity = Gravity.CENTER_HORIZONTAL
                it
            }
            val button = ButtonUtils.rectButtonWithTitle(requireActivity(), R.string.btn_close, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true).let {
                ButtonUtils.setLayoutParamMargins(it, true)
                // Close hands control to the controller rather than finishing the fragment here.
                it.setOnClickListener { mControllerViewModel.updateScreenForAction(R.string.btn_back)}
                it
            }
            layout.addView(button)
            addView(layout)
        }
        return rootView
    }

    /**
     * Posts its own event instead of the base one, so it can add the abandoned flag.
     */
    override fun sendMixpanelEvent() {
        // The order here is the reverse of the on-screen message: the account's firm name wins,
        // then the site name, else an empty string; e.g. no account with a site named "Bank" gives
        // "Bank".
        val fiName = mControllerViewModel.account?.firmName ?: mControllerViewModel.site?.run {
            name ?: ""
        } ?: ""
        val params = HashMap<String, Any>()
        params["fi_name"] = fiName
        // abandoned is true when the controller was not connecting at the time of the failure.
        params["abandoned"] = !mControllerViewModel.isConnecting
        AnalyticsManager.postViewEvent(ApplicationUtils.getApplicationContext(), screenName(), "OAuth Link Account", null, params)
    }

    override fun screenName(): String {
        return "FI Authorization Failure"
    }
}
