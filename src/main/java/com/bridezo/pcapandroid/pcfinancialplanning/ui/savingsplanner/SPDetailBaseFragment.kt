/*
 * Base for savings planner detail screens. onCreateView gets the subclass's view model and the
 * activity-scoped navigation model, then starts observing loading state. It builds a hidden scroll
 * view holding a vertical container, plus a full-size loader on top. setupUI calls the hooks in a
 * fixed order, so subclass views stack as resource view, summary, then account list. Each time
 * loading stops with data present, updateUI runs. onResume queries again on every resume. Clicks
 * forward the view id to the navigation model.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.analytics.SPAnalyticsUtils
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.util.UIUtils

abstract class SPDetailBaseFragment : BaseFragment(), View.OnClickListener {

    lateinit var mNavigationViewModel: FPNavigationViewModel
    lateinit var mViewModel: SPDetailBaseViewModel
    private lateinit var loadingView: PCLoaderView
    lateinit var scrollView: NestedScrollView
    lateinit var rootContainer: LinearLayout
    lateinit var takeawayView: DefaultTextView
    lateinit var accountsRecyclerView: RecyclerView
    var mSmallPadding: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        mViewModel = initializeModel()
        mNavigationViewModel =
            ViewModelProvider(requireActivity()).get(FPNavigationViewModel::class.java)

        // Gutter dimension reused as the base unit for padding in this class and in subclasses.
        mSmallPadding =
            UIUtils.getDimension(activity, R.dimen.gutter)
        // Keep the loader in front until data has arrived and loading has finished
        mViewModel.isLoading().observe(viewLifecycleOwner) { isLoading ->
            val hasData = mViewModel.hasData()
            // Example: hasData true and isLoading false hides the loader and runs updateUI;
            // isLoading false with hasData false leaves the loader showing.
            if (hasData && !isLoading) {
                loadingView.displayLoader(false)
                updateUI()
            } else {
                // Raised above the scroll view and any later-added children, so content stays
                // covered while loading.
                loadingView.bringToFront()
                loadingView.displayLoader(true)
            }
        }

        // The observer is registered before setupUI creates loadingView; LiveData only delivers to
        // a lifecycle owner once it is started, which happens after this view is returned.
        return setupUI()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen refetches, and the observer shows the
        // loader again while loading is true.
        mViewModel.queryAPI()
    }

    fun setupUI(): View {
        setTitle(mViewModel.getTitle())
        context!!.let { context ->
            scrollView = NestedScrollView(context).apply {
                // Stays hidden until the first updateUI, so an empty layout never flashes before
                // data arrives.
                visibility = View.GONE
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                this@SPDetailBaseFragment.rootView.addView(this)
            }
            rootContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                gravity = Gravity.CENTER_HORIZONTAL
                scrollView.addView(this)
            }
            // Added to rootView after the scroll view, so it is drawn over it and fills the whole
            // parent.
            loadingView = PCLoaderView(context, false)
            loadingView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            rootView.addView(loadingView)
        }
        setupHeader()
        setupResourceView()
        setupSummary()
        setupAccountList()
        return rootView
    }

    abstract fun setupResourceView()

    open fun setupSummary() {
        // Starts hidden; updateUI shows it only when the summary is non-empty.
        takeawayView = DefaultTextView(context).apply {
            setPadding(mSmallPadding, mSmallPadding * 2, mSmallPadding, 0)
            visibility = View.GONE
            rootContainer.addView(this)
        }
    }

    /**
     * Subclasses that add views before calling super place those views above the list, since
     * children are appended in order.
     */
    open fun setupAccountList() {
        context!!.let { context ->
            accountsRecyclerView = RecyclerView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(PCDividerItemDecoration())
                visibility = View.GONE
                rootContainer.addView(this)
            }
        }
    }

    /**
     * Empty; it is called first in setupUI and adds nothing.
     */
    fun setupHeader() {}

    abstract fun initializeModel(): SPDetailBaseViewModel

    override fun onClick(view: View) {
        mNavigationViewModel.updateScreenForAction(view.id)
    }

    /**
     * Overrides must call super, because this is where the scroll view first becomes visible.
     */
    @CallSuper
    open fun updateUI() {
        setTitle(mViewModel.getTitle())
        scrollView.visibility = View.VISIBLE
        val takeAway = mViewModel.getSummary()

        // Both null and "" hide the takeaway view.
        if (takeAway.isNullOrEmpty()) {
            takeawayView.visibility = View.GONE
        } else {
            takeawayView.text = mViewModel.getSummary()
            takeawayView.visibility = View.VISIBLE
        }
    }

    /**
     * Reports the screen view using the navigation model's current screen.
     */
    override fun sendEventTracking() {
        val activity = requireActivity()
        val screen = mNavigationViewModel.getScreen()
        SPAnalyticsUtils.sendSPViewMixpanelEvent(activity, screen)
    }
}
