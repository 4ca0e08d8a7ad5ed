/*
 * Hosts the financial-planning screens in a full-size container built in code, and swaps a child
 * fragment into it whenever the view model reports a new screen. The subclass supplies the view
 * model, which is fetched in onCreate. In onCreateView the listener is registered, the model is
 * initialized and given the arguments, and deeplink handling is posted to run after the container
 * exists. Child fragments replace one another and each goes on the back stack. Back presses and
 * titles are intercepted unless the current screen is a root one, and each intercepted back press
 * pops one child fragment.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bridezo.pcapandroid.core.CanUpdateDrawerIcon
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager
import com.bridezo.pcapandroid.core.model.ActionContext
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.fragment.FragmentNavigationInterceptor
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPRetirementSavingsFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.zerostate.FPZeroDataFragment
import com.bridezo.pcapandroid.util.UriUtils

abstract class PCDashboardFragment : BaseFragment(), PCViewModel.ScreenChangeListener,
    FragmentNavigationInterceptor {
    /**
     * Set in onCreate; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: FPNavigationViewModel

    fun getScreen(): Int {
        return mViewModel.screen.toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = getNavigationViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Registered before initializeModel and readArguments, so any screen change they report
        // reaches screenChanged.
        mViewModel.setScreenChangeListener(this)
        mViewModel.initializeModel()
        // pass the fragment arguments to the view model
        readArguments()
        return setupUI()
    }

    private fun setupUI(): View {
        val containerLayout = FrameLayout(requireContext()).apply {
            // addFragment replaces into this id, so it must match R.id.fp_container.
            id = R.id.fp_container
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // handle deeplink
        containerLayout.post {
            // Posting defers this until after onCreateView has returned the container, so a
            // resulting fragment transaction has a container view to target.
            mViewModel.handleDeeplink()
        }

        return containerLayout
    }

    /**
     * Hands the fragment arguments to the view model
     */
    @Suppress("DEPRECATION")
    private fun readArguments() {
        val arguments = arguments
        mViewModel.handleArgument(arguments)
    }

    abstract fun getNavigationViewModel(): FPNavigationViewModel

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this fragment so later screen changes do not start transactions against a
        // destroyed container.
        mViewModel.removeScreenChangeListener()
    }

    /**
     * EMPTY, RETIREMENT_PLANNER and RETIREMENT_SAVING swap in a child fragment, RECOMMENDATION and
     * LINK_ACCOUNT hand off to the router, and other values change nothing but the drawer icon.
     */
    override fun screenChanged(screen: Int?) {
        when (screen) {
            FPScreen.EMPTY -> {
                val fragment = FPZeroDataFragment()
                val args = Bundle().apply {
                    // The navigation code travels as its enum ordinal under this key.
                    putInt("NAVIGATION_CODE_ORDINAL", NavigationCode.AppNavigationScreenFinancialPlanning.ordinal)
                }
                addFragment(fragment, args)
            }
            FPScreen.RETIREMENT_PLANNER -> {
                val fragment = ForecastFragment()
                val args = mViewModel.argument
                addFragment(fragment, args)
            }
            FPScreen.RETIREMENT_SAVING -> {
                val fragment = SPRetirementSavingsFragment()
                val args = mViewModel.argument
                addFragment(fragment, args)
            }
            FPScreen.RECOMMENDATION -> {
                val context: ActionContext = AppNavigationUtils.actionContextForUri(
                    UriUtils.buildNavigationUri(
                        BaseTrackingEventManager.getInstance().getTrackingEventComponent(
                            NavigationCode.AppNavigationScreenRecommendation,
                            javaClass,
                            null
                        )
                    )
                )
                // The host activity must be a TimeoutToolbarActivity; otherwise this cast throws
                // ClassCastException.
                BaseAppRouterManager.getInstance().navigateToSecondaryActionContext(requireActivity() as TimeoutToolbarActivity, context)
            }
            FPScreen.LINK_ACCOUNT -> {
                BaseAppRouterManager.getInstance().startAddAccount(this.activity)
            }
            else -> {}
        }

        // Runs after every branch, so the icon reflects isRoot for the new screen.
        updateDrawerIcon()
    }

    fun addFragment(fragment: Fragment, args: Bundle, addToBackStack: Boolean = true) {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Arguments are attached before the transaction is committed, so the fragment has them
        // when it is created.
        fragment.arguments = args
        // "replace" keeps only one fragment in the container
        transaction.replace(R.id.fp_container, fragment, fragment::class.java.simpleName)
        if (addToBackStack) {
            transaction.addToBackStack(fragment::class.java.simpleName)
        }
        transaction.commit()
    }

    fun clearFragmentBackStack() {
        val fragmentManager = childFragmentManager
        try {
            if (fragmentManager.backStackEntryCount > 0) {
                // Pops back to the first entry inclusively, so every entry goes. With three
                // stacked screens, all three are removed and the container returns to its state
                // before the first addFragment. Exceptions from the pop are swallowed.
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } catch (ignore: java.lang.Exception) {
        }
    }

    private fun updateDrawerIcon() {
        (activity as? CanUpdateDrawerIcon)?.updateDrawerIcon(isRoot())
    }

    /**
     * This one check drives three things: the drawer icon, title interception and back-press
     * interception.
     */
    override fun isRoot(): Boolean {
        // EMPTY and MAIN are roots. There the drawer icon shows as root and title and back
        // presses pass through.
        return mViewModel.screen == FPScreen.EMPTY
                || mViewModel.screen == FPScreen.MAIN
    }

    override fun shouldInterceptSetTitle(): Boolean = !isRoot()

    /**
     * Intercepts the back press while a nested FP screen is shown
     */
    override fun shouldInterceptBackPress(): Boolean  = !isRoot()

    override fun willInterceptFollowingBackPress() = false

    /**
     * The view model is told first, then one child entry is popped. popBackStack is asynchronous,
     * so the pop runs after this method returns.
     */
    override fun interceptBackPress() {
        mViewModel.onBackPressed()
        // remove the top nested fragment
        childFragmentManager.popBackStack()
    }

    override fun bypassBackPress() {}

    override fun sendMixpanelEvent() {}
}
