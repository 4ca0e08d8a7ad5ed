/*
 * Runs the whole enrollment flow inside this fragment's own child fragment manager, keeping each
 * step's back stack inside it. On each step change it builds that step's fragment and passes the
 * calling feature and sponsor key as arguments. It then swaps the fragment into the container and
 * pushes a back stack entry tagged with the fragment's class name plus the sponsor key. The
 * navigation view model is scoped to the activity, so other fragments of that activity share it.
 * On completion the fragment requests a retirement status refresh and then notifies the optional
 * delegate read from its arguments.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcempowermtr.ui.PCEmpowerMTRNavigationDelegate
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.EnrollmentStep
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerIncomeSourcesFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollProfileFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollSavingSpendingFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollSpouseInfoFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment

// Class to use when the caller wants to maintain all the backstack inside and interacting with the arguments.
class PCEmpowerMTREnrollmentChildFragment : PCEmpowerMTREnrollmentFragment() {
    private var empowerMTRNavigationDelegate: PCEmpowerMTRNavigationDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate is read from the arguments under its own class's simple name; if it is
        // missing or of another type it stays null, and completion then only refreshes the status.
        empowerMTRNavigationDelegate = arguments?.getSerializable(PCEmpowerMTRNavigationDelegate::class.java.simpleName) as? PCEmpowerMTRNavigationDelegate
    }

    override fun getNavigationViewModel(): MTRNavigationViewModel {
        return ViewModelProvider(requireActivity()).get(MTRNavigationViewModel::class.java)
    }

    override fun updateFragment(enrollmentStep: EnrollmentStep, sponsorKey: String?) {
        val fragment = getFragment(enrollmentStep, sponsorKey)
        // Appending the sponsor key gives the same step for different sponsors distinct tags; a
        // null key adds nothing.
        val fragmentTag = fragment::class.java.simpleName + (sponsorKey ?: "")

        // This new Bundle replaces any arguments set by the fragment's factory, so every step
        // receives only these two keys.
        fragment.arguments = Bundle().apply {
            putString("ARG_CALLING_FEATURE", callingFeature)
            putString("ARG_SPONSOR_KEY", sponsorKey)
        }

        // Adding each replacement to the back stack lets Back return to the previous enrollment
        // step within this child manager.
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, fragmentTag)
            .addToBackStack(fragmentTag)
            .commit()
    }

    private fun getFragment(enrollmentStep: EnrollmentStep, sponsorKey: String?): Fragment = when(enrollmentStep) {
        EnrollmentStep.PERSONAL_INFO -> PCEmpowerMTREnrollProfileFragment()
        EnrollmentStep.SPOUSE_INFO -> PCEmpowerMTREnrollSpouseInfoFragment()
        EnrollmentStep.SAVING_SPENDING -> PCEmpowerMTREnrollSavingSpendingFragment()
        EnrollmentStep.INCOME_SOURCES -> PCEmpowerIncomeSourcesFragment()
        EnrollmentStep.PLAN_SELECTOR -> PCEmpowerMTRPlanSelectionFragment()
        // Only the allocation step receives the sponsor key through its factory; all other steps
        // use plain constructors.
        EnrollmentStep.ALLOCATION ->  PCEmpowerMTREnrollAssetAllocationFragment.newInstance(sponsorKey)
        EnrollmentStep.AGREEMENT -> PCEmpowerMTREnrollmentAdvisoryFragment()
        EnrollmentStep.CONFIRMATION -> PCEmpowerMTREnrollmentConfirmationFragment()
    }

    override fun onEnrollmentCompleted() {
        // The status refresh is requested before the delegate is told that enrollment is complete.
        PCMTRManager.getInstance().requestMyTotalRetirementStatusRefresh()
        empowerMTRNavigationDelegate?.enrollmentCompleted()
    }
}
