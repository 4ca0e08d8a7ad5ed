/*
 * Personal info step of enrollment. It builds its form model with the calling feature and reacts
 * when editing of the marital status part ends. When the view model reports a change for the new
 * status, the form is notified and redrawn. Submitting and advancing come from the base class.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.R

class PCEmpowerMTREnrollProfileFragment : BaseEnrollmentFormFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setTitle(R.string.empower_mtr_enrollment_personal_info_title)

        return view
    }

    override fun createViewModel(): PCFormFieldListCoordinatorViewModel {
        val vm = ViewModelProvider(this).get(PCEmpowerMTREnrollProfileViewModel::class.java)
        vm.init(callingFeature)
        return vm
    }

    override fun didEndEditing(formEditPromptView: FormEditPromptView, promptPartId: String) {
        super.didEndEditing(formEditPromptView, promptPartId)
        // Only the marital status part gets extra handling; edits to other parts end with the base
        // behavior alone.
        if (promptPartId == "maritalStatus") {
            val maritalStatusPart = formEditPromptView.prompt.parts.firstOrNull {
                it.id == promptPartId
            } ?: return
            val maritalStatus = maritalStatusPart.value ?: return
            val vm = (this.viewModel as PCEmpowerMTREnrollProfileViewModel)
            // The form is redrawn only when onMaritalStatusChanged returns true. A missing part or
            // value returns early with just the base handling done.
            if (vm.onMaritalStatusChanged(maritalStatus)) {
                vm.notifyFormFieldChanged()
                forceRefresh()
            }
        }
    }

    private val callingFeature: String
        get() {
            // A missing argument falls back to MTR. valueOf checks the name, so an unknown string
            // throws instead of passing through.
            val calling = arguments?.getString("ARG_CALLING_FEATURE")
                ?: PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.MTR.name
            return PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.valueOf(calling).name
        }
}
