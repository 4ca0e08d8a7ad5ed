/*
 * Base for the enrollment form screens. It reuses the person edit form and binds to a view model
 * held by the activity, so every step shares one instance. Only the primary footer button starts a
 * submit, and a successful submit moves that shared model to the next step. The options menu is
 * left empty.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonFragment
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView

open class BaseEnrollmentFormFragment : PCEditPersonFragment() {

    private lateinit var sharedViewModel: PCEmpowerMTREnrollmentViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity rather than the fragment, so all step fragments get the same
        // instance. It is set here, so it must exist before onSubmitSuccess can run.
        sharedViewModel = ViewModelProvider(requireActivity()).get(PCEmpowerMTREnrollmentViewModel::class.java)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun updateGroupListFooterData() {
        super.updateGroupListFooterData()

        footerView.updateButtonStyle(true, false)
    }

    override fun didClickPromptListGroupFooterViewButton(buttonId: Int) {
        if (buttonId == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal)
            onSubmit()
    }

    override fun onSubmitSuccess() {
        sharedViewModel.goToNextStep()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        //NO-OP
    }
}
