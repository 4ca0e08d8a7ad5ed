/*
 * Drives an account un-enrollment form. It loads per-sponsor enrollment status for display,
 * submits chosen account ids for un-enrollment, and exposes the results to observers through
 * LiveData. Each remote call sets loading to true before it starts and back to false on every
 * completion or error path. A successful un-enrollment is chained through a funnel attribute
 * query, and navigation is signalled only after that query succeeds. Failures from either remote
 * call or from the funnel query surface as an error event carrying the server message, which may
 * be null.
 */
package com.bridezo.pcapandroid.pcempowermtr

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.pcempowermtr.util.MTRUtils
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrollmentStatusBySponsorEntity
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.PCUpdateEnrollmentStatusEntity
import com.bridezo.pcapandroid.util.Event

class PCMTRUnEnrollFormViewModel : ViewModel() {
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _enrollmentStatus = MutableLiveData<Map<String, List<EnrollmentStatusBySponsorEntity.UserAccountEnrollment>>>()
    internal val enrollmentStatus: LiveData<Map<String, List<EnrollmentStatusBySponsorEntity.UserAccountEnrollment>>> = _enrollmentStatus

    private val _unEnrollmentStatus = MutableLiveData<PCUpdateEnrollmentStatusEntity>()
    private val unEnrollmentEnrollmentStatus: LiveData<PCUpdateEnrollmentStatusEntity> = _unEnrollmentStatus

    private val _navigate = MutableLiveData<Event<Boolean>>()
    internal val navigate: LiveData<Event<Boolean>> = _navigate

    private val _errorStatus = MutableLiveData<Event<String?>>()
    internal val errorStatus: LiveData<Event<String?>> = _errorStatus

    /**
     * Resolved through getInstance on every access rather than held in a field.
     */
    val pCMTRManager: PCMTRManager
        get() = PCMTRManager.getInstance()

    var selectedAccountIds: List<Long> = emptyList()

    /**
     * Completion runs in three stages: record the returned status, query funnel attributes, then
     * signal navigation. A result of any other type skips the first stage but can still reach
     * navigation.
     */
    fun unEnrollAccounts(userAccountIds: List<Long>) {
        _loading.postValue(true)

        pCMTRManager.unEnrollUserAccountIds(userAccountIds, object : RemoteCallListener {
            override fun onRemoteCallComplete(result: Any?) {
                // update pcempowermtr status monitor entity
                if (result is PCUpdateEnrollmentStatusEntity) {
                    // Only a PCUpdateEnrollmentStatusEntity result updates the stored account
                    // status and requests the retirement status refresh.
                    MTRUtils.setUserAccountStatus(result)
                    pCMTRManager.requestMyTotalRetirementStatusRefresh()
                }
                // Shared success ending, in which loading is cleared before the navigation event
                // is set.
                val onComplete = {
                    _loading.postValue(false)
                    _navigate.value = Event(true)
                }
                BaseProfileManager.getInstance().queryFunnelAttributes(object : BaseProfileManager.GetFunnelAttributesListener {
                    override fun onGetFunnelAttributesComplete(attributes: FunnelAttributes?) { onComplete() }
                    // A funnel query failure ends in an error event instead of navigation, even
                    // though the un-enrollment call itself completed.
                    override fun onGetFunnelAttributesError(errorCode: Int, message: String?, errors: MutableList<PCError>?) {
                        _loading.postValue(false)
                        _errorStatus.value = Event(message)
                    }
                })
            }
            override fun onRemoteCallError(errorCode: Int, message: String?, errors: MutableList<PCError>?) {
                _loading.postValue(false)
                _errorStatus.value = Event(message)
            }
        })
    }

    /**
     * With the default null, null is forwarded to the manager unchanged as the account filter.
     */
    fun getEnrollmentStatusBySponsor(accountIds: List<Long>? = null) {
        _loading.postValue(true)
        pCMTRManager.getEnrollmentStatusBySponsor(accountIds, object: RemoteCallListener {
            override fun onRemoteCallComplete(result: Any?) {
                _loading.postValue(false)
                result.also { entity ->
                    if (entity is EnrollmentStatusBySponsorEntity) {
                        // The entity's spData map replaces any earlier value in one assignment.
                        _enrollmentStatus.value = entity.spData
                    } else {
                        // Any other result type is only logged at debug level. enrollmentStatus
                        // keeps its old value and no error event is raised, so observers only see
                        // loading turn off.
                        IllegalStateException("getEnrollmentStatusBySponsor returns an invalid entity!").let {
                            Log.d(this@PCMTRUnEnrollFormViewModel::class.java.simpleName, it.toString())
                        }
                    }
                }
            }
            override fun onRemoteCallError(errorCode: Int, message: String?, errors: MutableList<PCError>?) {
                _loading.postValue(false)
                _errorStatus.value = Event(message)
            }
        })
    }
}
