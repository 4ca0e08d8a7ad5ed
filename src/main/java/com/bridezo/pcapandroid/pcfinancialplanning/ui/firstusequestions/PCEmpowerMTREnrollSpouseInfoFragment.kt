/*
 * Shows the spouse information enrollment step with its title, backed by
 * PCEmpowerMTREnrollSpouseInfoViewModel, which is initialised with the calling feature name from
 * the fragment arguments.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.R

/**
 * @suppress
 */
internal class PCEmpowerMTREnrollSpouseInfoFragment: BaseEnrollmentFormFragment() {

  override fun createViewModel(): PCFormFieldListCoordinatorViewModel {
    val viewModelProvider = ViewModelProvider(this)
    val viewModel = viewModelProvider.get(PCEmpowerMTREnrollSpouseInfoViewModel::class.java)
    // If the provider hands back an existing instance for this fragment, init runs again and
    // rebuilds its lists.
    viewModel.init(getCallingFeature())
    return viewModel
  }

  /**
   * Needs an exact CallingFeature name; a missing argument becomes "null" and makes valueOf throw.
   */
  private fun getCallingFeature()= PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.valueOf(arguments?.getString("ARG_CALLING_FEATURE").toString()).name

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view= super.onCreateView(inflater, container, savedInstanceState)

    setTitle(R.string.empower_mtr_enrollment_spouse_information_title)

    return view
  }
}
