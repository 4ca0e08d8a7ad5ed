/*
 * Serves as the abstract base for investment checkup screens, building the whole view tree in
 * code: a frame that holds a scroll view with a vertical content column, and a centred progress
 * bar drawn on top. Subclasses fill the column through setupUI, and the base then appends an
 * actions container below their content. Data comes from the InvestmentCheckupManager singleton.
 * Fragments whose isMonitoring returns true observe "INVESTMENT_CHECKUP_DID_UPDATE" between
 * onResume and onPause, and each update stores the checkup, calls populateUI and hides the loader.
 * The options menu offers FAQ and disclaimer entries, or important information, depending on
 * PCCoreUtils.isPC and the profile's funnel attributes.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.TextViewActivity
import com.bridezo.pcapandroid.core.ui.TextViewActivityDialog
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager
import com.bridezo.pcapandroid.delegate.delegate.PCHelpCenterConstantsDelegate
import com.bridezo.pcapandroid.delegate.delegate.PCHelpCenterDelegate
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.manager.InvestmentCheckupManager
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckup
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils
import com.bridezo.pcapandroid.util.broadcast.PCObserver

abstract class ICBaseFragment: BaseFragment() {
    /**
     * Assigned only from the manager, in onResume or in the update receiver, and always just
     * before populateUI, so populateUI overrides can read it; reading it before the first
     * assignment throws.
     */
    lateinit var investmentCheckup: InvestmentCheckup
    /**
     * Holds only the most recently built ICActionView; addActionViews overwrites it for each
     * action it shows.
     */
    private var actionView: ICActionView? = null
    /**
     * Assigned once in onCreateView and read-only outside this class, like the other views below.
     */
    lateinit var contentView: LinearLayout
        private set
    lateinit var actionsContainer: LinearLayout
        private set
    lateinit var rootContainer: FrameLayout
        private set
    lateinit var scrollView: NestedScrollView
        private set
    lateinit var progressBar: PCProgressBar
        private set
    /**
     * Lazy because resources are only available once the fragment is attached; the first read
     * happens during onCreateView or setupUI.
     */
    val smallPadding: Int by lazy { resources.getDimensionPixelSize(R.dimen.gutter) }
    val contentPadding: Int by lazy { ViewUtils.verticalGroupingInnerPadding(context) }
    /** Delayed tutorial steps are posted here, and what is still pending is dropped with the view. */
    protected val tutorialHandler = Handler()
    /**
     * Each update replaces the stored checkup, repaints through populateUI and hides the loader
     * whether or not the loader was shown.
     */
    val investmentCheckupReceiver = object : PCObserver<Intent>() {
        override fun onChanged(data: Intent?) {
            // A non-monitoring fragment registers this observer only in fetchInvestmentCheckup, so
            // it removes itself after the first update, making that fetch a one-shot request;
            // monitoring fragments keep it until onPause.
            if (!isMonitoring()) {
                PCBroadcastUtils.removeObserver("INVESTMENT_CHECKUP_DID_UPDATE", this)
            }
            investmentCheckup = InvestmentCheckupManager.getInstance().investmentCheckup
            populateUI()
            hideLoader()
        }
    }
    /**
     * Only monitoring fragments register here, and onPause undoes exactly that registration and
     * monitoring.
     */
    override fun onResume() {
        super.onResume()
        if (isMonitoring()) {
            // Monitor investmentCheckup data and result of investmentCheckup fetch
            if (!InvestmentCheckupManager.getInstance().isMonitored) {
                showLoader()
            }
            // Registered before monitoring starts, so the update a cached checkup sends at once is not missed.
            PCBroadcastUtils.observe(this, "INVESTMENT_CHECKUP_DID_UPDATE", investmentCheckupReceiver)
            InvestmentCheckupManager.getInstance().startMonitoring(true)
        }
        // Refresh data
        val status = InvestmentCheckupManager.getInstance().investmentCheckupStatus
        // A refetch is triggered only when the status contains NEEDS_REFRESH and the fragment is
        // monitoring, so non-monitoring fragments never fetch from here.
        if (status.contains(DataStatus.NEEDS_REFRESH) && isMonitoring()) {
            showLoader()
            InvestmentCheckupManager.getInstance().fetchInvestmentCheckup()
        }

        // Use cached data if exists
        if (InvestmentCheckupManager.getInstance().investmentCheckup != null) {
            investmentCheckup = InvestmentCheckupManager.getInstance().investmentCheckup
            populateUI()
        }
    }

    /**
     * Lets a non-monitoring fragment request one fetch; the receiver removes itself after the
     * resulting update.
     */
    fun fetchInvestmentCheckup() {
        showLoader()
        PCBroadcastUtils.observe(this, "INVESTMENT_CHECKUP_DID_UPDATE", investmentCheckupReceiver)
        InvestmentCheckupManager.getInstance().fetchInvestmentCheckup()
    }

    override fun onPause() {
        super.onPause()
        if (isMonitoring()) {
            InvestmentCheckupManager.getInstance().startMonitoring(false)
            PCBroadcastUtils.removeObserver("INVESTMENT_CHECKUP_DID_UPDATE", investmentCheckupReceiver)
        }
    }

    /**
     * Drops pending tutorial steps before the views are torn down, so a delayed step cannot run
     * against a destroyed layout.
     */
    override fun onDestroyView() {
        tutorialHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * The order of steps matters. The scroll view is added before the progress bar so the bar
     * draws above it, and setupUI runs before actionsContainer is appended so the actions always
     * end up below subclass content.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootContainer = FrameLayout(context!!)
        rootContainer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        actionsContainer = LinearLayout(context!!)
        // Zero height with weight 1 lets the actions container take whatever vertical space the
        // content column has left over.
        val actionsContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        actionsContainerParams.topMargin = contentPadding
        actionsContainer.layoutParams = actionsContainerParams
        actionsContainer.orientation = LinearLayout.VERTICAL
        actionsContainer.gravity = Gravity.TOP

        contentView = LinearLayout(context!!)
        contentView.orientation = LinearLayout.VERTICAL

        scrollView = NestedScrollView(context!!)
        scrollView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Stretches the content column to at least the viewport height, which gives the weighted
        // actions container leftover space to fill.
        scrollView.isFillViewport = true
        scrollView.addView(contentView)

        progressBar = PCProgressBar(context)
        // A fixed 150 by 150 pixel square centred over the frame.
        val progressParams = FrameLayout.LayoutParams(150, 150, Gravity.CENTER)
        progressBar.layoutParams = progressParams
        progressBar.animate(false)

        rootContainer.addView(scrollView)
        setupUI()
        contentView.addView(actionsContainer)

        rootContainer.addView(progressBar)
        return rootContainer
    }

    abstract fun setupUI()

    /**
     * Returning null makes addActionViews clear the container and leave it transparent.
     */
    open fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction>? {
        return null
    }

    open fun populateUI() {
        addActionViews(getActions())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The order values put FAQ before the disclaimer. Important information reuses the
        // disclaimer's order, but the two are never added together.
        if (PCCoreUtils.isPC()) {
            menu.add(Menu.NONE,
                             R.id.menu_faq,
                             Menu.CATEGORY_CONTAINER + 1,
                             R.string.menu_faq).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            menu.add(Menu.NONE,
                             R.id.menu_disclaimer,
                             Menu.CATEGORY_CONTAINER + 2,
                             R.string.disclaimer).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            val funnelAttributes = BaseProfileManager.getInstance().funnelAttributes
            // In the non-PC case nothing is added unless funnel attributes exist and mark a
            // non-enrolled user.
            if (funnelAttributes != null && funnelAttributes.isNonEnrolledUser) {
                menu.add(Menu.NONE,
                        R.id.menu_important_information,
                        Menu.CATEGORY_CONTAINER + 2,
                        R.string.important_infromation).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    /**
     * Each handled item logs an analytics event, opens its screen and returns true to consume the
     * selection; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_faq) {
            //DO FAQ
            AnalyticsManager.getInstance().clickFAQ(activity!!.applicationContext, analyticsComponent(), null)
            var categoryId: Long = PCModuleDelegateManager.getInstance().getDelegate(PCHelpCenterConstantsDelegate::class.java).getInvestmentCheckupCategoryId()
            PCModuleDelegateManager.getInstance().getDelegate(PCHelpCenterDelegate::class.java).loadHelpCenterCategory(getActivity(), categoryId)
            return true
        } else if (item.itemId == R.id.menu_disclaimer) {
            AnalyticsManager.clickDisclaimer(activity!!.applicationContext, analyticsComponent(), null)
            // Tablets get the dialog-style activity; other devices get the full-screen one.
            var disclaimerIntent = Intent(context, if (DeviceUtils.isTablet(context)) TextViewActivityDialog::class.java else TextViewActivity::class.java)
            // The title and text extras are string resource ids, not strings.
            disclaimerIntent.putExtra(Intent.EXTRA_TITLE, R.string.disclaimer)
            disclaimerIntent.putExtra(Intent.EXTRA_TEXT, R.string.ic_disclaimer)
            startActivity(disclaimerIntent)
            return true
        } else if (item.itemId == R.id.menu_important_information) {
            // Logs the same disclaimer-click event as the disclaimer item before opening the
            // important information text.
            AnalyticsManager.clickDisclaimer(activity!!.applicationContext, analyticsComponent(), null)
            var infoIntent = Intent(context, if (DeviceUtils.isTablet(context)) TextViewActivityDialog::class.java else TextViewActivity::class.java)
            infoIntent.putExtra(Intent.EXTRA_TITLE, R.string.important_infromation)
            infoIntent.putExtra(Intent.EXTRA_TEXT, R.string.ic_important_information)
            startActivity(infoIntent)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun setUIElementsEnabled(enabled: Boolean) {
        super.setUIElementsEnabled(enabled)
        // Hiding the scroll view entirely while disabled leaves only the progress bar visible
        // during loading.
        scrollView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun showLoader() {
        setUIElementsEnabled(false)
        progressBar.animate(true)
    }

    fun hideLoader() {
        setUIElementsEnabled(true)
        progressBar.animate(false)
    }

    /**
     * Rebuilds the container from scratch on every call. The section background is set only when
     * at least one action has a non-empty title or summary. If none has either, nothing is added
     * even for a non-empty list: two actions with empty titles and summaries give a transparent,
     * empty container. Actions whose uri maps to AppNavigationScreenNone are skipped.
     */
    fun addActionViews(actions: List<InvestmentCheckupSection.InvestmentCheckupAction>?) {
        actionsContainer.removeAllViews()

        val actionsWithContent : Boolean = actions?.any { it.title.isNotEmpty() || it.summary.isNotEmpty()} ?: false
        actionsContainer.setBackgroundColor(if (actionsWithContent) PCColors.tableSectionHeaderBackgroundColor() else Color.TRANSPARENT )

        if (actionsWithContent) {
            actions?.forEachIndexed { index, action ->
                val code = AppNavigationUtils.navigationCodeForUri(action.uri)
                if (code != NavigationCode.AppNavigationScreenNone) {
                    actionView = ICActionView(context!!, action, analyticsSubComponent())
                    // childCount is the number of actions already added, so skipped actions do not
                    // count. Every action after the first shown gets a zero top margin on its summary.
                    if (actionsContainer.childCount > 0) {
                        actionView?.actionSummary?.let {
                            (actionView?.actionSummary?.layoutParams as LinearLayout.LayoutParams).topMargin = 0
                            actionView?.actionSummary?.layoutParams = (actionView?.actionSummary?.layoutParams as LinearLayout.LayoutParams)
                        }
                    }
                    actionsContainer.addView(actionView)
                }
            }
        }
    }

    /**
     * False by default: the fragment then neither observes nor fetches in onResume and only paints
     * cached data, unless fetchInvestmentCheckup is called.
     */
    open fun isMonitoring(): Boolean {
        return false
    }

    open fun analyticsComponent(): String? {
        return "Investment Checkup"
    }

    /**
     * Passed to each ICActionView; null unless a subclass overrides it.
     */
    open fun analyticsSubComponent(): String? {
        return null
    }
}
