/*
 * Runs a multi-step enrollment flow inside one fragment. It adds a full-size container, and each
 * step event from the activity-scoped view model swaps the matching form fragment into that
 * container on the child back stack and sets the toolbar icon. Dismissal and completion also
 * arrive as one-shot view-model events; completion clears the first-time forecast flag and routes
 * onward by the calling feature. The back button is intercepted and stepped through the view
 * model. Arguments carrying a valid calling feature must be set before the view is created.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager
import com.bridezo.pcapandroid.pcfinancialplanning.ui.MTRScreen
import com.bridezo.pcapandroid.pcfinancialplanning.ui.PCEmpowerICNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditPromptsControllerViewModel
import com.bridezo.pcapandroid.util.DrawableUtils

open class PCEmpowerMTREnrollmentFragment : BaseFragment() {

    private lateinit var viewModel: PCEmpowerMTREnrollmentViewModel

    private lateinit var navigationViewModel: PCViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Scoped to the activity, so the same instance outlives this view and is returned to
        // anything else fetching it from that activity; init gets the online-advice flag and the
        // calling feature.
        viewModel = ViewModelProvider(requireActivity()).get(PCEmpowerMTREnrollmentViewModel::class.java).apply {
            init(
                this@PCEmpowerMTREnrollmentFragment.isOnlineAdvice,
                callingFeature
            )
        }
        navigationViewModel = getNavigationViewModel()

        // The container id is the target of every replace in updateFragment, so it must be
        // attached to rootView before any step event is handled.
        FrameLayout(requireContext()).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = R.id.fragment_container
            this@PCEmpowerMTREnrollmentFragment.rootView.addView(this)
        }

        // Each event yields its content once through contentIfNotHandled, so a recreated view does
        // not replay a step already shown; the pair holds the step and an optional tag suffix.
        viewModel.currentStep.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { stepInfo ->
                updateFragment(stepInfo.first, stepInfo.second)
                updateActionBarButton(stepInfo.first)
            }
        }

        viewModel.dismiss.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                this.activity?.finish()
            }
        }

        viewModel.enrollmentCompleted.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                ForecastManager.getInstance().setShowfirstTimeForecastExperience(false)
                // Routing compares enum names: IC pushes the first-use finish screen by ordinal,
                // MTR pushes the MTR main screen, and RP notifies the activity only if it
                // implements ScreenChangeListener. The hook below runs in every case.
                if (callingFeature == CallingFeature.IC.name) {
                    navigationViewModel.pushScreen(
                        ForecastEditPromptsControllerViewModel.ForecastEditPromptsScreen.FIRST_USE_FINISH.ordinal,
                        true
                    )
                } else if (callingFeature == CallingFeature.MTR.name) {
                    navigationViewModel.pushScreen(MTRScreen.MTR_MAIN, true)
                } else if (callingFeature == CallingFeature.RP.name) {
                    (activity as? PCViewModel.ScreenChangeListener)?.screenChanged(
                        ForecastEditPromptsControllerViewModel.ForecastEditPromptsScreen.FIRST_USE_FINISH.ordinal
                    )
                }
                onEnrollmentCompleted()
            }
        }

        // Bound to viewLifecycleOwner, so it is removed with the view; while enabled it consumes
        // every back press.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // peekContent reads the current step without marking it handled. On the first step
                // this fragment is popped from its parent manager. On confirmation the completion
                // hook runs before stepping back.
                if (viewModel.currentStep.value?.peekContent()?.first == EnrollmentStep.PERSONAL_INFO) {
                    fragmentManager?.popBackStack()
                } else if (viewModel.currentStep.value?.peekContent()?.first == EnrollmentStep.CONFIRMATION) {
                    onEnrollmentCompleted()
                    viewModel.goBackToPreviousStep()
                } else {
                    viewModel.goBackToPreviousStep()
                }
            }
        })

        return rootView
    }

    open fun getNavigationViewModel(): PCViewModel {
        return ViewModelProvider(requireActivity()).get(PCEmpowerICNavigationViewModel::class.java)
    }

    /**
     * Example: SPOUSE_INFO with suffix "2" yields tag "PCEmpowerMTREnrollSpouseInfoFragment2",
     * used as both fragment tag and back stack name. For CONFIRMATION getFragment returns null, so
     * nothing is replaced and only the toolbar icon changes.
     */
    open fun updateFragment(enrollmentStep: EnrollmentStep, suffix: String?) {
        var fragment = getFragment(enrollmentStep)
        fragment?.let {
            // The calling feature is passed to the step fragment only for IC or RP.
            if (viewModel.callingFeatureIsICOrRP()) {
                val arguments = Bundle()
                arguments.putString(ARG_CALLING_FEATURE, callingFeature)
                it.arguments = arguments
            }
            val fragmenTag = fragment!!::class.java.simpleName + (suffix ?: "")
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, fragmenTag)
                .addToBackStack(fragmenTag)
                .commit()
        }
    }

    private fun getFragment(enrollmentStep: EnrollmentStep): BaseEnrollmentFormFragment? {
        return when (enrollmentStep) {
            EnrollmentStep.PERSONAL_INFO -> PCEmpowerMTREnrollProfileFragment()
            EnrollmentStep.SPOUSE_INFO -> PCEmpowerMTREnrollSpouseInfoFragment()
            EnrollmentStep.SAVING_SPENDING -> PCEmpowerMTREnrollSavingSpendingFragment()
            EnrollmentStep.INCOME_SOURCES -> PCEmpowerIncomeSourcesFragment()
            else -> null
        }
    }

    private fun updateActionBarButton(enrollmentStep: EnrollmentStep) {
        // Confirmation shows a close icon and every other step a back arrow, both tinted with the
        // toolbar color.
        val drawableId = if (enrollmentStep == EnrollmentStep.CONFIRMATION) {
            R.drawable.ic_action_close
        } else {
            R.drawable.ic_action_back
        }
        actionBar?.setHomeAsUpIndicator(
            DrawableUtils.setDrawableColor(
                requireContext(),
                drawableId,
                PCColors.toolbarTintColor()
            )
        )
    }

    private val isOnlineAdvice: Boolean
        /**
         * False when the fragment has no arguments bundle.
         */
        private get() = if (arguments == null) false else requireArguments().getBoolean(ARG_IS_ONLINE_ADVICE)


    val callingFeature: String
        get() {
            // A missing bundle or key becomes the string "null", which valueOf rejects with
            // IllegalArgumentException. The value must exactly equal MTR, IC or RP.
            return CallingFeature.valueOf(arguments?.getString(ARG_CALLING_FEATURE).toString()).name
        }

    /**
     * Empty hook for subclasses, called on the completion event and on back from the confirmation
     * step.
     */
    open fun onEnrollmentCompleted() {

    }

    companion object {
        private const val ARG_IS_ONLINE_ADVICE = "ARG_IS_ONLINE_ADVICE"
        const val ARG_CALLING_FEATURE = "ARG_CALLING_FEATURE"

        /**
         * Builds the bundle that getInstance attaches. callingFeature must be a CallingFeature
         * name for callingFeature to resolve.
         */
        @JvmStatic
        fun getFragmentArguments(isOnlineAdvice: Boolean, callingFeature: String): Bundle {
            val args = Bundle()
            args.putBoolean(ARG_IS_ONLINE_ADVICE, isOnlineAdvice)
            args.putString(ARG_CALLING_FEATURE, callingFeature)
            return args
        }

        @JvmStatic
        fun getInstance(isOnlineAdvice: Boolean, callingFeature: String): PCEmpowerMTREnrollmentFragment {
            val fragment = PCEmpowerMTREnrollmentFragment()
            fragment.arguments = getFragmentArguments(isOnlineAdvice, callingFeature)
            return fragment
        }

        /**
         * Stored in arguments as strings and compared by name.
         */
        enum class CallingFeature {
            MTR, IC, RP
        }
    }
}
