/*
 * Edit-person form backed by PCProfileSavingsViewModel, which is created and initialized when the
 * base class asks for a view model. Each sublist header is a bold subtitle text view whose text
 * comes from getSavingSublistHeaderForDCCustomer. The last header built is kept so its text can be
 * refreshed whenever live data changes.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonFragment
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.TextViewUtils

class PCProfileSavingsFragment : PCEditPersonFragment() {
    /**
     * Holds only the most recently created header and stays null until one is built, in which case
     * the refresh in onLiveDataChanged is skipped.
     */
    private var headerView: DefaultTextView? = null
    /**
     * Assigned in createViewModel; the header builder and onLiveDataChanged read it, so both
     * depend on createViewModel having run first.
     */
    private lateinit var mProfileSavingsViewModel: PCProfileSavingsViewModel

    override fun createViewModel(): PCFormFieldListCoordinatorViewModel {
        mProfileSavingsViewModel = ViewModelProvider(this)[PCProfileSavingsViewModel::class.java].apply {
            init()
        }
        return mProfileSavingsViewModel
    }
     override fun createSubListHeaderView(model: PCFormFieldListViewModel?): View {
        return DefaultTextView(context).apply {
            // The gutter size is used for padding on all four sides.
            resources.getDimensionPixelSize(R.dimen.gutter).also {
                TextViewUtils.applyDefaultTextColor(this)
                setPadding(it, it, it, it)
                TextViewUtils.applyScreenSubtitleAttributes(this)
                setBold(true)
            }
            text = mProfileSavingsViewModel.getSavingSublistHeaderForDCCustomer()
            headerView = this
        }
    }

    override fun onLiveDataChanged() {
        super.onLiveDataChanged()
        headerView?.text = mProfileSavingsViewModel.getSavingSublistHeaderForDCCustomer()
    }
}
