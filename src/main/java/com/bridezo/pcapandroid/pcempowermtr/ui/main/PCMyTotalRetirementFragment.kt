/*
 * Hosts the retirement screens as child fragments of a dashboard fragment and swaps them whenever
 * the activity-scoped navigation view model reports a new screen code. A navigation delegate is
 * read from the arguments in onCreate and forwarded to the main, enrollment and unenroll screens.
 * Back handling runs through shouldInterceptBackPress, isRoot and interceptBackPress, which either
 * pop the child back stack or finish the activity. In-plan enrollment is handed to the delegate
 * instead of opening the child enrollment form.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.main

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcempowermtr.ui.PCEmpowerMTRNavigationDelegate
import com.bridezo.pcapandroid.pcempowermtr.ui.PCMTRUnEnrollFormFragment
import com.bridezo.pcapandroid.pcempowermtr.ui.enrollment.PCEmpowerMTREnrollmentChildFragment
import com.bridezo.pcapandroid.pcempowermtr.ui.implementadvice.PCImplementAdviceFragment
import com.bridezo.pcapandroid.pcempowermtr.ui.splash.PCEmpowerMTRSplashFragment
import com.bridezo.pcapandroid.pcempowermtr.ui.strategy.PCMTRAllocationSetFragment
import com.bridezo.pcapandroid.pcempowermtr.ui.strategy.PCMTRFundAllocationFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.MTRScreen
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment.Companion.CallingFeature
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.PCDashboardFragment
import com.bridezo.pcapandroid.util.DrawableUtils

class PCMyTotalRetirementFragment : PCDashboardFragment() {
    /**
     * Stays null when the arguments carry no delegate or carry a value of another type, and every
     * use below checks for that.
     */
    private var mEmpowerMTRNavigationDelegate: PCEmpowerMTRNavigationDelegate? = null
    /**
     * The argument key is the delegate's simple class name, so each screen that reads the delegate
     * must use this same key.
     */
    private val mEmpowerMTRNavigationDelegateArgName = PCEmpowerMTRNavigationDelegate::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast turns a serializable of the wrong type into null rather than throwing.
        arguments?.getSerializable(mEmpowerMTRNavigationDelegateArgName)?.let { data ->
            mEmpowerMTRNavigationDelegate = data as? PCEmpowerMTRNavigationDelegate
        }
    }

    override fun getNavigationViewModel(): FPNavigationViewModel {
        // Scoping to the activity means fragments in the same activity share one view model and
        // therefore one screen state.
        return ViewModelProvider(requireActivity()).get(MTRNavigationViewModel::class.java)
    }

    override fun screenChanged(screen: Int?) {
        super.screenChanged(screen)

        when (screen){
            MTRScreen.MTR_MAIN -> {
                // The main screen clears the child back stack first, so it becomes the bottom
                // entry that isRoot treats as a root.
                val args = Bundle().apply {
                    putSerializable(mEmpowerMTRNavigationDelegateArgName, mEmpowerMTRNavigationDelegate)
                }
                this.clearFragmentBackStack()
                this.addFragment(MTRMainFragment(), args, false)
            }

            // These screens stack on top of the current child, so back pops them one at a time.
            MTRScreen.MTR_ALLOCATION_SET ->  this.addFragment(PCMTRAllocationSetFragment(), Bundle())

            MTRScreen.MTR_FUND_ALLOCATION ->  this.addFragment(PCMTRFundAllocationFragment(), Bundle())

            // The MTR entry passes fromPost false and the OA entry passes true.
            MTRScreen.MTR_ENROLLMENT_MTR -> goToEnrollment(false)

            MTRScreen.MTR_ENROLLMENT_OA -> goToEnrollment(true)

            MTRScreen.MTR_SPLASH -> {
                // On the splash screen the key holds a Boolean for in-plan enrollment, not the
                // delegate, and it is left out when there is no delegate.
                val args = Bundle().apply {
                    mEmpowerMTRNavigationDelegate?.let {
                        putBoolean(mEmpowerMTRNavigationDelegateArgName, it.isInPlanEnrollment())
                    }
                }
                this.clearFragmentBackStack()
                this.addFragment(PCEmpowerMTRSplashFragment(), args)
            }
            MTRScreen.MTR_UNENROLL -> {
                val args = Bundle().apply {
                    putSerializable(PCEmpowerMTRNavigationDelegate::class.java.simpleName, mEmpowerMTRNavigationDelegate)
                }
                (activity as TimeoutToolbarActivity).addFragment(PCMTRUnEnrollFormFragment(), args, true, PCMTRUnEnrollFormFragment::class.java.simpleName)
            }

            // This code comes from MTRNavigationViewModel rather than MTRScreen, and codes
            // matching no branch add no fragment.
            MTRNavigationViewModel.MTR_IMPLEMENT_ADVICE -> this.addFragment(PCImplementAdviceFragment(), Bundle())
        }
    }

    override fun shouldInterceptBackPress(): Boolean {
        Log.d("PCMTRFragment", "shouldInterceptBackPress: ${mViewModel?.screen}")
        // The two enrollment screens handle back themselves. A null screen is intercepted,
        // because null differs from both.
        return mViewModel?.screen != MTRScreen.MTR_ENROLLMENT_MTR && mViewModel?.screen != MTRScreen.MTR_ENROLLMENT_OA
    }

    override fun isRoot(): Boolean {
        Log.d("PCMTRFragment", "isRoot: ${mViewModel?.screen}")
        // Back on the splash or the main screen closes the activity instead of popping.
        return mViewModel?.screen == MTRScreen.MTR_SPLASH || mViewModel?.screen == MTRScreen.MTR_MAIN
    }

    override fun interceptBackPress() {
        Log.d("PCMTRFragment", "interceptBackPress: ${mViewModel?.screen}")
        if(isRoot()){
            Log.d("PCMTRFragment", "interceptBackPress isRoot")
            val fm = activity?.supportFragmentManager
            fm?.let {
                val fragmentList = fm.fragments
                if (fragmentList.isNotEmpty()) {
                    // Only the last fragment in the activity's manager is checked.
                    val fragment = fragmentList[fragmentList.size - 1]

                    if (fragment is PCViewModel.ScreenChangeListener)
                        // The completion is reported only when the top fragment is on the main
                        // screen, the view model flag is set and a delegate exists.
                        if ((fragment as PCMyTotalRetirementFragment).getScreen() == MTRScreen.MTR_MAIN && (mViewModel as MTRNavigationViewModel).enrollmentCompleted && mEmpowerMTRNavigationDelegate != null) {
                            (mViewModel as MTRNavigationViewModel).enrollmentCompleted = false
                            mEmpowerMTRNavigationDelegate?.enrollmentCompleted()
                        }
                }
            }
            // The activity finishes on a root screen whether or not the completion was reported.
            activity?.finish()
        }else {
            Log.d("PCMTRFragment", "interceptBackPress not isRoot")
            // The view model is told about the back press before the child stack is popped.
            mViewModel?.onBackPressed()
            childFragmentManager.popBackStack()
        }
    }

    private fun goToEnrollment(fromPost: Boolean) {
        // With a delegate in in-plan enrollment, the enrollment is handed to the delegate and this
        // activity closes.
        if (mEmpowerMTRNavigationDelegate != null && mEmpowerMTRNavigationDelegate!!.isInPlanEnrollment()) {
            Log.d("PCMTRActivity", "screenChanged selectEmpowerInPlanEnrollment")

            mEmpowerMTRNavigationDelegate!!.selectEmpowerInPlanEnrollment()
            activity?.finish()
        } else {
            // The up indicator becomes a tinted close icon while the enrollment form is open.
            actionBar?.setHomeAsUpIndicator(DrawableUtils.setDrawableColor(requireContext(), R.drawable.ic_action_close, PCColors.toolbarTintColor()))
            val args = PCEmpowerMTREnrollmentFragment.getFragmentArguments(fromPost, CallingFeature.MTR.name).apply {
                putSerializable(mEmpowerMTRNavigationDelegateArgName, mEmpowerMTRNavigationDelegate)
            }
            this.addFragment(PCEmpowerMTREnrollmentChildFragment(), args)
        }
    }

    override fun navigationCodeForScreen(): NavigationCode {
        // The same navigation code is returned whichever child screen is showing.
        return NavigationCode.AppNavigationScreenMTRMain
    }
}
