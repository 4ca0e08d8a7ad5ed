/*
 * Builds the enrollment advisory screen in code: a hidden scroll view, a centered spinner, and a
 * vertical column of sponsor account lists, takeaway text, an agree button and a disclaimer. Two
 * activity-scoped view models drive it. The advisory one supplies the UI model, the loading state,
 * error messages and a success event. The parent enrollment one supplies the online-advice flag
 * and the selected account ids, and moves the flow forward. The one download a plan-document link
 * can start is kept on the fragment so that onDestroy can cancel it.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.FileDownloader
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.core.util.WebUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.model.EnrollmentAdvisoryUiModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentViewModel
import com.bridezo.pcapandroid.util.Event

class PCEmpowerMTREnrollmentAdvisoryFragment : BaseFragment() {
    /**
     * Reassigned on every link tap from whatever the opened link returns, so only the most recent
     * result is cancelled in onDestroy.
     */
    private var downloader: FileDownloader? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        setTitle(R.string.empower_mtr_enrollment_agreement_title)
        
        val gutter = inflater.context.resources.getDimensionPixelSize(R.dimen.gutter)
        // Both view models come from the activity's provider, so they are shared with any other
        // fragment of the same activity rather than tied to this fragment.
        val viewModel = ViewModelProvider(requireActivity()).get(PCEmpowerMTREnrollmentAdvisoryViewModel::class.java)
        val parentViewModel = ViewModelProvider(requireActivity()).get(PCEmpowerMTREnrollmentViewModel::class.java)
        
        // Read once when the view is created; the click handler below reuses this captured value.
        val isOnlineAdvice = parentViewModel.isOnlineAdvice
        
        val rootView = NestedScrollView(inflater.context).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // Stays hidden until updateAdvisory runs for the first UI model, so no empty layout
            // shows while loading.
            visibility = View.GONE
        }
        // this.rootView is the base fragment's container; it holds both the scroll view and the
        // spinner, and this method returns it.
        this.rootView.addView(rootView)
        
        val loadingSpinner = PCProgressBar(context).apply {
            // The size is in raw pixels, not density-independent units; the rule centers the
            // spinner over the content.
            layoutParams = RelativeLayout.LayoutParams(150, 150).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            
            // Starts idle; the loading observer turns the animation on and off.
            animate(false)
            
            this@PCEmpowerMTREnrollmentAdvisoryFragment.rootView.addView(this)
        }
        
        val wrapperView = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            
            rootView.addView(this)
        }
        
        // Added before the takeaway text, so the lists render above it; updateAdvisory empties and
        // refills this container.
        val accountListsContainerView = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            
            wrapperView.addView(this)
        }
        
        val takeawayTextView = DefaultTextView(inflater.context).apply {
            setPadding(gutter, 0, gutter, 0)
            isClickable = true
            // LinkMovementMethod makes the link spans in the text tappable; the disclaimer below
            // is set up the same way.
            movementMethod = LinkMovementMethod.getInstance()
            
            wrapperView.addView(this)
        }
        
        // Starts with the agree label; updateAdvisory replaces it with the UI model's ctaLabel.
        val ctaButton = ButtonUtils.rectButtonWithTitle(inflater.context, R.string.btn_agree, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true).apply {
            ButtonUtils.setLayoutParamMargins(this, true)
            
            setOnClickListener {
                // The result returns through enrollmentSuccess or errorMessage, both observed
                // below.
                viewModel.updateEnrollmentStatus(isOnlineAdvice, parentViewModel.selectedAccountIds)
            }
            
            wrapperView.addView(this)
        }
        
        val disclaimerTextView = DefaultTextView(inflater.context).apply {
            setPadding(gutter, 0, gutter, gutter * 2)
            TextViewUtils.applyInputFooterAttributes(this)
            isClickable = true
            movementMethod = LinkMovementMethod.getInstance()
            
            wrapperView.addView(this)
        }
        
        viewModel.advisoryUiModel.observe(viewLifecycleOwner,
            PCEmpowerMTREnrollmentAdvisoryObserver(rootView, accountListsContainerView, takeawayTextView, ctaButton,
                disclaimerTextView, inflater, this))
        
        // While loading, the spinner shows and the button is disabled, so the agreement cannot be
        // submitted again until loading ends.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            loadingSpinner.animate(isLoading)
            
            loadingSpinner.visibility = if (isLoading) View.VISIBLE else View.GONE
            
            ctaButton.isEnabled = !isLoading
        }
        
        // getContentIfNotHandled yields the message only the first time, so re-observing after the
        // view is recreated does not show the dialog again. Dismissing the dialog finishes the
        // whole activity.
        viewModel.errorMessage.observe(viewLifecycleOwner) { event: Event<String> ->
            event.getContentIfNotHandled()?.let { errorMessage ->
                AlertUtils.displayGenericErrorDialog(requireActivity(), null, errorMessage) { _, _ ->
                    requireActivity().finish()
                }
            }
        }
        
        // This is the same one-shot handling, so the parent advances at most once per success
        // event.
        viewModel.enrollmentSuccess.observe(viewLifecycleOwner) { event: Event<Unit> ->
            event.getContentIfNotHandled()?.let {
                parentViewModel.goToNextStep()
            }
        }

        return this.rootView
    }
    
    companion object {
        /**
         * Body of the advisory observer (PCEmpowerMTREnrollmentAdvisoryObserver): rebuilds the
         * sponsor account lists and fills the texts from the UI model.
         */
        @JvmStatic
        fun updateAdvisory(rootView: NestedScrollView, accountListsContainerView: LinearLayout, takeawayTextView: DefaultTextView,
                           ctaButton: Button, disclaimerTextView: DefaultTextView, inflater: LayoutInflater,
                           fragment: PCEmpowerMTREnrollmentAdvisoryFragment, uiModel: EnrollmentAdvisoryUiModel) {
            rootView.visibility = View.VISIBLE
            // Clearing first makes each emission replace the lists. For example, a second model
            // with two sponsor lists leaves two list views and two spaces, not four of each.
            accountListsContainerView.removeAllViews()
            
            uiModel.accountLists.forEach { accountList: EnrollmentAdvisoryUiModel.SponsorAccountListData ->
                val sponsorAccountsListView = SponsorAccountListView(inflater.context).apply {
                    setOnLinkClickedListener { textView: View, url: String, linkText: String ->
                        // Plan documents are downloaded and shown as PDF; other links open as web pages
                        fragment.downloader = if (url.contains("servlet/ep/getPlanDocument")) {
                            WebUtils.downloadAndShowDocument(textView.context, url, linkText, FileDownloader.eFILE_TYPE.PDF)
                        } else {
                            WebUtils.openWebPageLink(textView.context, url, linkText, null, false)
                        }
                    }
                    
                    setData(accountList.sponsorName, rowData = accountList.accounts, footer = accountList.footer)
                    
                    accountListsContainerView.addView(this)
                }
    
                // A space follows every list, including the last one, which separates the final
                // list from the takeaway text.
                Space(fragment.context).apply { 
                    layoutParams = LinearLayout.LayoutParams(0, ViewUtils.verticalGroupingOuterPadding(fragment.context))
    
                    accountListsContainerView.addView(this)
                }
            }
            
            takeawayTextView.text = uiModel.takeawaysText
            
            ctaButton.text = uiModel.ctaLabel
            
            disclaimerTextView.text = uiModel.disclaimerText
        }
    }

    override fun onDestroy() {
        // This cancels the last tracked download or page handle, if there is one, before the base
        // class tears down.
        downloader?.cancel(true)
        
        super.onDestroy()
    }
}
