/*
 * Shows the saving and spending enrollment step, backed by
 * PCEmpowerMTREnrollSavingSpendingViewModel, which is initialised with the calling feature taken
 * from the fragment arguments. When the base fragment asks for a sublist header, a bold text view
 * is built and kept in headerView. Each live data change then rewrites that view with an asterisk
 * and an embedded info icon linked to the annual savings informational text. The amount remaining
 * footer is collapsed, and the group footer is stretched to full width.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

/**
 * @suppress
 */
internal class PCEmpowerMTREnrollSavingSpendingFragment: BaseEnrollmentFormFragment() {

  /**
   * Lazy, so the resource is read only when a header is first refreshed.
   */
  private val informationalText: String by lazy { StringUtils.getResourceString(R.string.form_info_annualsavings) }

  override fun createViewModel(): PCFormFieldListCoordinatorViewModel= ViewModelProvider(this).get(PCEmpowerMTREnrollSavingSpendingViewModel::class.java)
    .apply { init(getCallingFeature()) }

  override fun createSubListHeaderView(vm: PCFormFieldListViewModel): View? {
    // Lists that are not sublists get null, so only sublists get a header view.
    return vm.takeIf { it.isSubList }?.run {
      return@run DefaultTextView(context).also {textView->
        val gutter = textView.resources.getDimensionPixelSize(R.dimen.gutter)
        TextViewUtils.applyDefaultTextColor(textView)
        textView.setPadding(gutter, gutter, gutter, gutter)
        textView.setExtraSmallTextSize()
        textView.setBold(true)
        textView.text= (viewModel as PCEmpowerMTREnrollSavingSpendingViewModel).getSavingSublistHeaderForDCCustomer()
        // Kept so onLiveDataChanged can redraw the text; a later sublist header replaces this
        // reference.
        headerView= textView
      }
    }
  }

  /**
   * The argument must hold an exact CallingFeature name; a missing argument becomes the string
   * "null", and valueOf then throws IllegalArgumentException.
   */
  private fun getCallingFeature()= PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.valueOf(arguments?.getString("ARG_CALLING_FEATURE").toString()).name

  override fun updateGroupListFooterData() {
    super.updateGroupListFooterData()

    footerView.also {
      it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      it.setBackgroundColor(PCColors.defaultBackgroundColor())
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view= super.onCreateView(inflater, container, savedInstanceState)

    setTitle(R.string.empower_mtr_enrollment_saving_and_spending_title)

    return view
  }

  override fun createAmountRemainingFooterView(groupId: Int): DefaultTextView {
    return super.createAmountRemainingFooterView(groupId).also {
      // A height of zero hides the view while the base class still receives the created instance.
      it.height= 0
    }
  }

  private var headerView: DefaultTextView? = null

  /**
   * Runs after each base refresh and changes nothing until a sublist header has been created.
   */
  override fun onLiveDataChanged() {
    super.onLiveDataChanged()

    (viewModel as PCEmpowerMTREnrollSavingSpendingViewModel).getSavingSublistHeaderForDCCustomer().also { s ->
      (if (s.contains('*')) s else "$s *").also { sublistHeader ->
        headerView?.also {
          // An asterisk is appended only when the header has none, so "Savings" becomes "Savings
          // *" and "Savings*" stays as it is; LinkMovementMethod lets clickable spans in the text
          // receive taps.
          it.text = StringUtils.getStringWithEmbeddedInfoIcon(it.context, sublistHeader, informationalText)
          it.isClickable = true
          it.movementMethod = LinkMovementMethod.getInstance()
        }
      }
    }
  }
}
