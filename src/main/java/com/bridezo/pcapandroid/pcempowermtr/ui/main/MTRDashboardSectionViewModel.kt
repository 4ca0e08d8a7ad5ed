/*
 * Extends the shared dashboard section view model with retirement data from PCMTRManager. Screen
 * loading also watches the manager's status LiveData, and it stays true while no retirement entity
 * is cached. queryAPI adds a retirement fetch to the base queries. Takeaway refreshing is derived
 * from the same status set. Funnel attributes are fetched separately on demand. The title resource
 * is chosen from the enrollment status.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.util.MTRUtils
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.PCDashboardSectionViewModel

import java.util.EnumSet

class MTRDashboardSectionViewModel : PCDashboardSectionViewModel() {

    /**
     * The singleton is looked up on every access instead of being held in a field.
     */
    private val pcmtrManager: PCMTRManager
        get() = PCMTRManager.getInstance()

    val enrollmentStatus: FunnelAttributes.EmpowerMTREnrollmentStatus
        get() = pcmtrManager.enrollmentStatus

    private val _funnelAttributes = MutableLiveData<FunnelAttributes>()
    val funnelAttributes: LiveData<FunnelAttributes>
        get() = _funnelAttributes

    private val _funnelAttributesLoading = MutableLiveData<Boolean>()
    val funnelAttributesLoading: LiveData<Boolean>
        get() = _funnelAttributesLoading

    override fun setupScreenLoadingLiveData() {
        super.setupScreenLoadingLiveData()
        // This runs after the base setup, so mScreenLoading already exists and now also
        // re-evaluates whenever the retirement status changes.
        mScreenLoading.addSource(
            pcmtrManager.myTotalRetirementStatusLiveData,
            mScreenLoadingObserver
        )
    }

    override fun onScreenLoadingChanged(dataStatuses: EnumSet<DataStatus>): Boolean {
        // Loading stays on if the base class reports loading or if the retirement entity has not
        // arrived yet.
        return super.onScreenLoadingChanged(dataStatuses) ||
                pcmtrManager.myTotalRetirementEntity == null
    }

    override fun queryAPI() {
        super.queryAPI()
        MTRUtils.getMyTotalRetirement()
    }

    fun refreshFunnelAttribute() {
        _funnelAttributesLoading.value = true
        // Clearing to null first keeps observers from showing stale attributes while the query
        // runs. After an error the value stays null.
        _funnelAttributes.value = null
        BaseProfileManager.getInstance().queryFunnelAttributes(
            object : BaseProfileManager.GetFunnelAttributesListener {
                override fun onGetFunnelAttributesComplete(funnelAttributes: FunnelAttributes?) {
                    _funnelAttributes.value = funnelAttributes
                    _funnelAttributesLoading.value = false
                }

                override fun onGetFunnelAttributesError(
                    errorCode: Int,
                    errorMsg: String?,
                    errors: MutableList<PCError>?
                ) {
                    // Only the loading flag is reset, and the error details are not exposed.
                    _funnelAttributesLoading.value = false
                }
            })
    }

    override fun setupTakeawayLiveData() {
        // Refreshing is true only when the status set contains REFRESHING. A null set maps to
        // false.
        mTakeawayRefreshing =
            Transformations.map(pcmtrManager.myTotalRetirementStatusLiveData) { dataStatuses ->
                dataStatuses?.contains(DataStatus.REFRESHING) ?: false
            }
    }

    override fun getTakeawayMessage(): String? {
        return pcmtrManager.takeawayString
    }

    fun getActions(): List<UserMessageAction> {
        // A null action list from the manager becomes an empty list.
        return pcmtrManager.actions ?: emptyList()
    }

    val mtrTitle: Int
        get() =
            if (enrollmentStatus == FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR) {
                R.string.mtr_program_name_mtr
            } else {
                R.string.mtr_program_name_online_advice
            }
}
