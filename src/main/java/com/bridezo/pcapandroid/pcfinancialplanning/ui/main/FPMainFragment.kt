/*
 * Builds the financial planning dashboard by adding three section frames to the base dashboard's
 * RelativeLayout, each hosting a child fragment whose clicks come back to this fragment. The
 * frames are stacked with BELOW rules: education planning under the view with id
 * fp_retirement_savings, emergency fund under education planning, and debt paydown under emergency
 * fund. addItemViews reads the lateinit frames, so createComponents must run first or the property
 * access throws. The takeaway header is shown or hidden from the section view model's message.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EPEducationPlanningSectionFragment

class FPMainFragment : PCDashboardSectionFragment() {
    private lateinit var fEmergencyFund: FrameLayout
    private lateinit var fDebtPaydown: FrameLayout
    private lateinit var fEducationPlanning: FrameLayout

    /**
     * Both view models are scoped to the activity, so fragments of the same activity get the same
     * instances.
     */
    override fun createNavigationViewModel(): FPNavigationViewModel {
        return ViewModelProvider(requireActivity()).get(FPNavigationViewModel::class.java);
    }

    override fun createSectionViewModel(): PCDashboardSectionViewModel {
            return ViewModelProvider(requireActivity()).get(FPDashboardSectionViewModel::class.java)
    }

    private fun createEmergencyFundComponent() {
        fEmergencyFund = FrameLayout(requireContext()).apply {
            id = R.id.fp_emergency_fund
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                // Anchors this frame under the education planning frame, so both must be in the
                // same RelativeLayout for the rule to resolve.
                addRule(RelativeLayout.BELOW, R.id.fp_education_planning)
            }
        }
        val sectionFragment = SPEmergencyFundSectionFragment().apply {
            setClickListener(this@FPMainFragment)
        }
        // The frame's id is set above because replace() places the child fragment into the
        // container with that id.
        childFragmentManager.beginTransaction().replace(fEmergencyFund.id, sectionFragment, "javaClass").commit()
    }


    private fun createEducationPlannerComponent() {
        fEducationPlanning = FrameLayout(requireContext()).apply {
            id = R.id.fp_education_planning
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                // The emergency fund frame anchors to this id, so changing it here breaks the
                // stacking order below.
                addRule(RelativeLayout.BELOW, R.id.fp_retirement_savings)
            }
        }
        val sectionFragment = EPEducationPlanningSectionFragment().apply {
            setClickListener(this@FPMainFragment)
        }
        childFragmentManager.beginTransaction().replace(fEducationPlanning.id, sectionFragment, "javaClass").commit()
    }

    private fun createDebtPaydownComponent() {
        fDebtPaydown = FrameLayout(requireContext()).apply {
            id = R.id.fp_debt_paydown
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.BELOW, R.id.fp_emergency_fund)
            }
        }
        val sectionFragment = SPDebtPaydownSectionFragment().apply {
            setClickListener(this@FPMainFragment)
        }
        childFragmentManager.beginTransaction().replace(fDebtPaydown.id, sectionFragment, "javaClass").commit()
    }

    /**
     * Frames are built in stacking order, and each must be created before addItemViews attaches
     * it.
     */
    override fun createComponents() {
        super.createComponents()
        createEducationPlannerComponent()
        createEmergencyFundComponent()
        createDebtPaydownComponent()
    }

    override fun addItemViews(relativeLayout: RelativeLayout) {
        super.addItemViews(relativeLayout)
        relativeLayout.addView(fEducationPlanning)
        relativeLayout.addView(fEmergencyFund)
        relativeLayout.addView(fDebtPaydown)
    }

    override fun updateTakeaway() {
        val takeawayMessage = mViewModel.takeawayMessage
        // TextUtils.isEmpty treats null and "" alike, so a missing message collapses the header
        // with GONE and it takes no space.
        if ( !TextUtils.isEmpty(takeawayMessage)) {
            fHeader.text = takeawayMessage
            fHeaderLayout.visibility = View.VISIBLE
        } else {
            fHeaderLayout.visibility = View.GONE
        }
    }

}
